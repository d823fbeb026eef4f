// Stand-in for the channel SDK's entry point: sign-in and billing. It signs in the account it holds
// (given by a run or test with setAccount), answers every recharge as unpaid unless a test has
// called setPaid(true), and fails init only when a run or test has called setInitFail(true).
// Results go to the GCallback given to init, posted on the main thread; sendUiEvent sends what the
// channel's own UI would (its logout and switch-account buttons).
package com.bstsdk.usrcck;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bstsdk.usrcck.model.GameRoleData;
import com.bstsdk.usrcck.model.OrderInfo;
import com.bstsdk.usrcck.units.BstLog;
import com.bstsdk.usrcck.units.GCallback;

/**
 * Channel SDK singleton.
 */
public class BstSDKManager {
    private static final BstSDKManager INSTANCE = new BstSDKManager();

    /** The channel account the stand-in signs in; null or "" means there is none. */
    private static String account;
    private static boolean initFail = false;
    private static boolean paid = false;

    private GCallback callback;
    private OrderInfo order;
    private String timestamp;
    private String sign;

    public static BstSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the channel account that SdkShowLogin signs in; null or "" leaves none.
     */
    public static void setAccount(String uid) {
        account = uid;
    }

    /**
     * Makes init answer sdk_init_fail (true) or sdk_init_success (false).
     */
    public static void setInitFail(boolean fail) {
        initFail = fail;
    }

    /**
     * Makes recharges answer sdk_recharge_success (true) or sdk_recharge_fail (false).
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Does what the channel's own UI does when the user presses its logout ("logout": sdk_logout)
     * or switch-account ("relogin": relogin) button.
     */
    public static void sendUiEvent(String event) {
        BstLog.d("ui " + event);
        final GCallback callback = INSTANCE.callback;
        if ("logout".equals(event)) {
            INSTANCE.post(callback::sdk_logout);
        } else if ("relogin".equals(event)) {
            INSTANCE.post(callback::relogin);
        } else {
            throw new IllegalArgumentException("no channel UI event " + event);
        }
    }

    public void onCreate(Activity activity) {
        BstLog.d("onCreate");
    }

    /**
     * Keeps the callback for every later result and answers the init.
     */
    public void init(Activity activity, GCallback callback) {
        BstLog.d("init");
        this.callback = callback;
        post(() -> {
            if (initFail) {
                callback.sdk_init_fail();
            } else {
                callback.sdk_init_success();
            }
        });
    }

    /**
     * Signs in the held account, or reports a login failure when there is none.
     */
    public void SdkShowLogin() {
        BstLog.d("SdkShowLogin");
        final String uid = account;
        post(() -> {
            if (uid != null && !uid.isEmpty()) {
                callback.sdk_login_success(uid);
            } else {
                callback.sdk_login_fail(-1, "登录失败：没有可登录的账号");
            }
        });
    }

    /**
     * Leaves the current account and shows the sign-in again.
     */
    public void SdkChangeAccount() {
        BstLog.d("SdkChangeAccount");
        SdkShowLogin();
    }

    public void SdkUploadGameRoleInfo(GameRoleData data) {
        BstLog.d("SdkUploadGameRoleInfo");
    }

    /**
     * Keeps what it was given and answers the recharge: unpaid unless setPaid(true) was called.
     */
    public void SdkShowRecharge(GameRoleData role, OrderInfo order, String timestamp, String sign) {
        BstLog.d("SdkShowRecharge cporder=" + order.getCpOrderID() + " amount=" + order.getAmount()
                + " timestamp=" + timestamp + " sign=" + sign + (paid ? " paid" : " unpaid"));
        this.order = order;
        this.timestamp = timestamp;
        this.sign = sign;
        final boolean isPaid = paid;
        post(() -> {
            if (isPaid) {
                callback.sdk_recharge_success(order.getCpOrderID());
            } else {
                callback.sdk_recharge_fail(-1, "未支付");
            }
        });
    }

    /** The order last given to SdkShowRecharge. */
    public OrderInfo getOrder() {
        return order;
    }

    /** The timestamp last given to SdkShowRecharge. */
    public String getTimestamp() {
        return timestamp;
    }

    /** The signature last given to SdkShowRecharge. */
    public String getSign() {
        return sign;
    }

    public void onPause() {
        BstLog.d("onPause");
    }

    public void onResume() {
        BstLog.d("onResume");
    }

    public void onStart() {
        BstLog.d("onStart");
    }

    public void onRestart() {
        BstLog.d("onRestart");
    }

    public void onStop() {
        BstLog.d("onStop");
    }

    public void onDestroy() {
        BstLog.d("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        BstLog.d("onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BstLog.d("onActivityResult " + requestCode + " " + resultCode);
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
