/*
 * Ties host Activity lifecycle events to SDK state held in the QuYouSdkConfig and QuYouSdk
 * singletons. init initializes the config with the activity. onCreate and onResume reload the
 * UserBean from SharedPreferences only when none is held, so a user already in memory is never
 * overwritten. startPolling is called on every onResume, and stopPolling in onPause and onDestroy,
 * so each return to the foreground restarts polling. onDestroy also tears down the float menu if
 * one exists, and the remaining hooks only log.
 */
package cn.tellevel.qysdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.bean.UserBean;
import cn.tellevel.qysdk.utils.FLogUtils;

public class DefActivityAdapter implements IQYActivityAdapter {

    @Override
    public void init(Activity activity, Object... obj) {
        QuYouSdkConfig.getInstance().init(activity);
        FLogUtils.getInstance().e("init");

    }

    @Override
    public void onInitApplication(Context context) {
        FLogUtils.getInstance().e("onInitApplication");
    }

    @Override
    public void attachBaseContext(Context context) {
        FLogUtils.getInstance().e("attachBaseContext");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        FLogUtils.getInstance().e("onActivityResult");
    }

    @Override
    public void onCreate(Activity activity, boolean isEmulator) {
        // 从SharedPreferences恢复UserBean
        FLogUtils.getInstance().e("onCreate");
        // Skipped when a user is already held, so a login made in this process is not replaced by
        // the stored copy; a null from the restore leaves the config without a user.
        if (QuYouSdkConfig.getInstance().getUserBean() == null) {
            UserBean userBean = QuYouSdkConfig.getInstance().restoreUserBeanFromSP();
            if (userBean != null) {
                QuYouSdkConfig.getInstance().setUserBean(userBean);
                FLogUtils.getInstance().e("UserBean已从SharedPreferences恢复");
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        QuYouSdk.getInstance().stopPolling();
        if (QuYouSdkConfig.getInstance().getLwFloatMenu() != null) {
            QuYouSdkConfig.getInstance().getLwFloatMenu().destroyFloat();
        }
        FLogUtils.getInstance().e("onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        FLogUtils.getInstance().e("onNewIntent");
    }

    @Override
    public void onPause(Activity activity) {
        FLogUtils.getInstance().e("onPause");
        // A finishing or destroyed activity is left to onDestroy, which calls stopPolling without
        // any condition.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // 暂停时停止轮询，onResume中重新开始
            QuYouSdk.getInstance().stopPolling();
        }
    }

    @Override
    public void onStart(Activity activity) {
        FLogUtils.getInstance().e("onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        FLogUtils.getInstance().e("onRestart");
    }

    @Override
    public void onResume(Activity activity) {
        FLogUtils.getInstance().e("onResume");
        // Same restore as onCreate without the log line, done before startPolling on each resume.
        if (QuYouSdkConfig.getInstance().getUserBean() == null) {
            UserBean userBean = QuYouSdkConfig.getInstance().restoreUserBeanFromSP();
            if (userBean != null) {
                QuYouSdkConfig.getInstance().setUserBean(userBean);
            }
        }
        QuYouSdk.getInstance().startPolling();

    }

    @Override
    public void onStop(Activity activity) {
        FLogUtils.getInstance().e("onStop");
    }

}
