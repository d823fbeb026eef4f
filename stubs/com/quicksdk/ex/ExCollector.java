// Stand-in for the QuickSDK host's error collector: the stand-in writes each reported error to
// android.util.Log.
package com.quicksdk.ex;

import android.util.Log;

/**
 * Collects errors the adapter catches.
 */
public class ExCollector {
    private static final String TAG = "ExCollector";

    public static void reportError(Exception e, ExNode node) {
        Log.e(TAG, "error at " + node, e);
    }
}
