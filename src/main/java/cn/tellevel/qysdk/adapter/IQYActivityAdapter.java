/*
 * Declares hooks named after Android Application and Activity lifecycle callbacks.
 * DefActivityAdapter's version initializes the config in init, restores the user in onCreate and
 * onResume, and ties polling to onResume, onPause and onDestroy.
 */
package cn.tellevel.qysdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface IQYActivityAdapter {
    void init(Activity activity, Object... obj);

    void onInitApplication(Context context);

    void attachBaseContext(Context context);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onCreate(Activity activity, boolean isEmulator);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onPause(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

}
