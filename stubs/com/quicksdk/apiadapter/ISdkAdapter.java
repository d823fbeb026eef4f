// Stand-in for the QuickSDK host's channel SDK adapter interface: init, exit and version queries.
package com.quicksdk.apiadapter;

import android.app.Activity;

/**
 * Channel SDK adapter the host calls.
 */
public interface ISdkAdapter {
    void init(Activity activity);

    void exit(Activity activity);

    boolean isShowExitDialog();

    String getSdkSubVersion();

    String getChannelSdkVersion();

    void checkUpdate(Activity activity);
}
