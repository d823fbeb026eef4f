package cn.tellevel.qysdk.utils;

import android.util.Log;

/**
 * SDK日志: e() always prints, d() only in debug mode (sdk_debug=1 in qy_game.ini).
 */
public class FLogUtils {
    private static final String TAG = "YQSDK";
    private static FLogUtils fLogUtils;
    /**
     * Off until debug(true) is called. Only d() checks it.
     */
    private boolean debug = false;

    public static synchronized FLogUtils getInstance() {
        if (fLogUtils == null) {
            fLogUtils = new FLogUtils();
        }
        return fLogUtils;
    }

    // String.valueOf: callers pass exception messages, which may be null, and Log rejects null.
    public void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Logs under the caller's tag instead of YQSDK.
     */
    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void d(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public void debug(boolean enable) {
        debug = enable;
    }

    public boolean isDebug() {
        return debug;
    }
}
