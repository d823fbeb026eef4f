// Stand-in for the channel SDK's callback interface: the game passes one to BstSDKManager.init and
// the SDK reports init, login, recharge and account events through it.
package com.bstsdk.usrcck.units;

/**
 * Channel SDK events, delivered on the main thread.
 */
public interface GCallback {
    void sdk_init_success();

    void sdk_init_fail();

    void sdk_login_success(String userId);

    void sdk_login_fail(int code, String msg);

    void sdk_recharge_success(String s);

    void sdk_recharge_fail(int code, String msg);

    void sdk_logout();

    void js_create_order_success_callback(String s);

    void close_sdk_rechargewindow();

    /**
     * The user asked the SDK to switch account; the game answers with SdkChangeAccount.
     */
    void relogin();

    void exit_app();

    void hide_sdk_loginwindow();

    void show_sdk_webview();

    void show_sdk_webview_width(int width);

    void show_float_view(String s);
}
