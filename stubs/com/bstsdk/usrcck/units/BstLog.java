// Stand-in for the channel SDK's log switch: when enabled, the stand-in SDK writes its calls to
// android.util.Log.
package com.bstsdk.usrcck.units;

import android.util.Log;

/**
 * Channel SDK logging, off until enable() is called.
 */
public class BstLog {
    private static final String TAG = "BstSDK";
    private static boolean enabled = false;

    /**
     * Turns the channel SDK's log on.
     */
    public static void enable() {
        enabled = true;
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
