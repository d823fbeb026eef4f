/*
 * Forwards host Activity lifecycle callbacks to the BstSDKManager singleton and ties QuYouSdk
 * polling to the foreground, starting it in onResume and stopping it in onPause. init passes the
 * Activity to QuYouSdkConfig, and attachBaseContext, onCreate and onInitApplication do nothing
 * here.
 */
package cn.tellevel.union.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.adapter.IQYActivityAdapter;

import com.bstsdk.usrcck.BstSDKManager;

public class UnionActivityAdapter implements IQYActivityAdapter {
    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void init(Activity activity, Object... params) {
        // Only the Activity is used for configuration; any extra params are ignored.
        QuYouSdkConfig.getInstance().init(activity);
    }

    @Override
    public void onCreate(Activity activity, boolean savedInstanceState) {

    }

    @Override
    public void onInitApplication(Context ctx) {

    }

    @Override
    public void onPause(Activity activity) {
        // The Bst SDK is paused before polling stops, and onResume runs the same two steps in
        // reverse order.
        BstSDKManager.getInstance().onPause();
        QuYouSdk.getInstance().stopPolling();
    }

    @Override
    public void onDestroy(Activity activity) {
        BstSDKManager.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        BstSDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The Activity argument is dropped; only the request code, result code and data reach the
        // Bst SDK.
        BstSDKManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onStart(Activity activity) {
        BstSDKManager.getInstance().onStart();
    }

    @Override
    public void onRestart(Activity activity) {
        BstSDKManager.getInstance().onRestart();
    }

    @Override
    public void onResume(Activity activity) {
        BstSDKManager.getInstance().onResume();
        QuYouSdk.getInstance().startPolling();
    }

    @Override
    public void onStop(Activity activity) {
        BstSDKManager.getInstance().onStop();
    }

}
