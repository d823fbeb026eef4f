/*
 * Default channel flow built on the SDK's own dialogs and the QuYouSdkConfig and QuYouSdk
 * singletons. initSuccess may show notice and update dialogs, builds the float menu and stores it
 * in the config, then reports success to the game's init listener. login and pay each keep one
 * dialog at a time, dismissing the previous one before showing a new one. loginOut and exit ask
 * for confirmation first, then clear the held user, stop polling, reset the saved roleId and
 * report to the game's listener.
 */
package cn.tellevel.qysdk.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.bean.GameRoleBean;
import cn.tellevel.qysdk.bean.OrderBean;
import cn.tellevel.qysdk.dialogs.InitDialog;
import cn.tellevel.qysdk.dialogs.LoginDialog;
import cn.tellevel.qysdk.dialogs.PayDialog;
import cn.tellevel.qysdk.dialogs.UpdateDialog;
import cn.tellevel.qysdk.listener.AdsListener;
import cn.tellevel.qysdk.utils.FLogUtils;
import cn.tellevel.qysdk.utils.LwCommonUtils;
import cn.tellevel.qysdk.utils.LwFloatMenuBuilder;
import cn.tellevel.qysdk.utils.LwResUtils;

public class DefIQYChannelAdapter implements IQYChannelAdapter {
    /**
     * Kept so a repeated login call can dismiss the dialog it replaces; payDialog plays the same
     * role for pay.
     */
    private LoginDialog loginDialog;
    private PayDialog payDialog;

    public DefIQYChannelAdapter() {
    }

    @Override
    public void initSuccess(Activity activity) {
        // The notice dialog shows only when the config flag equals exactly 1; any other value
        // skips it.
        if (QuYouSdkConfig.getInstance().getIsNotice() == 1) {
            InitDialog initDialog = new InitDialog(activity);
            initDialog.show();
        }

        // Shown whenever an update URL is set, so the notice and update dialogs can both open in
        // the same call.
        if (!TextUtils.isEmpty(QuYouSdkConfig.getInstance().getUpdateUrl())) {
            new UpdateDialog(activity).show();
        }

        // Stored in the config so loginOut, exit and DefActivityAdapter.onDestroy can reach it
        // later; it is built before the game's onSuccess callback runs.
        QuYouSdkConfig.getInstance().setLwFloatMenu(new LwFloatMenuBuilder(activity)
                .setLogoRes(LwResUtils.getDrawableRes("lw_logo"))
                .setDefOffsetY(50).setViewAlpha(0.6f)
                .setRotateLogo(true).build());
        QuYouSdk.getInstance().getInitListener().onSuccess();
        FLogUtils.getInstance().d("初始化成功!");
        // Clears the roleId saved under the "data" store, as loginOut and exit also do.
        LwCommonUtils.putString("data", "roleId", "");
        // Installs an AdsListener whose six callbacks are all empty.
        QuYouSdk.getInstance().setAdsListener(new AdsListener() {
            @Override
            public void onInit() {

            }

            @Override
            public void onRegisterSuccess() {

            }

            @Override
            public void onLoginSuccess() {

            }

            @Override
            public void onPaySuccess(String orderId) {

            }

            @Override
            public void onCreateGameRole(GameRoleBean roleBean) {

            }

            @Override
            public void onPayFailed(boolean isCancel, String errorMsg) {

            }
        });
    }

    @Override
    public void login(Activity activity) {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        loginDialog = new LoginDialog(activity);
        loginDialog.show();
    }

    @Override
    public void loginOut(Activity activity) {


        // Nothing changes until the user confirms; the cancel button just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("注销")
                .setMessage("是否退出当前账号?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If any step throws, for instance callHideFloat when no float menu was
                        // built, the remaining steps are skipped, earlier ones are not undone, and
                        // the logout listener's onFailed receives the exception message.
                        try {
                            // 立即清除UserBean，防止继续使用已注销的账号
                            QuYouSdkConfig.getInstance().setUserBean(null);
                            // 隐藏浮窗
                            QuYouSdkConfig.getInstance().getLwFloatMenu().callHideFloat();
                            // 清除切号URL
                            QuYouSdkConfig.getInstance().setSwitchAccountUrl("");
                            // 注销成功回调游戏
                            QuYouSdk.getInstance().getLogoutListener().onSuccess();

                            // 停止API轮询
                            QuYouSdk.getInstance().stopPolling();

                            // Resets the saved roleId, then login shows a fresh LoginDialog,
                            // dismissing any that is still open.
                            LwCommonUtils.putString("data", "roleId", "");
                            // 重新打开登录界面
                            login(activity);

                        } catch (Exception e) {
                            QuYouSdk.getInstance().getLogoutListener().onFailed(e.getMessage());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Account switching does nothing in this adapter.
     */
    @Override
    public void setSwitchUser(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {

        new AlertDialog.Builder(activity)
                .setTitle("退出")
                .setMessage("是否退出游戏?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The float menu is null if init never built it.
                        if (QuYouSdkConfig.getInstance().getLwFloatMenu() != null) {
                            QuYouSdkConfig.getInstance().getLwFloatMenu().destroyFloat();
                        }
                        QuYouSdkConfig.getInstance().setUserBean(null);
                        // 游戏退出时停止轮询
                        QuYouSdk.getInstance().stopPolling();

                        QuYouSdk.getInstance().getExitListener().onSuccess();
                        LwCommonUtils.putString("data", "roleId", "");
                    }
                })
                .setNegativeButton("取消", null)
                .show();

    }

    @Override
    public void pay(Activity activity, OrderBean orderBean, GameRoleBean roleBean) {
        // Only one PayDialog is kept: an open one is dismissed before the new one gets the order
        // and role data.
        if (payDialog != null) {
            payDialog.dismiss();
        }
        payDialog = new PayDialog(activity);
        payDialog.setData(orderBean, roleBean);
        payDialog.show();
    }

    /**
     * Role updates are ignored in this adapter.
     */
    @Override
    public void updateGameRole(Activity activity, GameRoleBean gameRoleBean) {
    }


}
