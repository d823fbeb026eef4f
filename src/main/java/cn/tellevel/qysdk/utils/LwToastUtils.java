package cn.tellevel.qysdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.tellevel.qysdk.QuYouSdk;

/**
 * Toast提示, callable from any thread (the JS bridge calls it off the main thread).
 */
public class LwToastUtils {
    private static LwToastUtils lwToastUtils;

    /**
     * Synchronized so two threads calling init at once still get the one instance.
     */
    public static synchronized LwToastUtils init() {
        if (lwToastUtils == null) {
            lwToastUtils = new LwToastUtils();
        }
        return lwToastUtils;
    }

    public void show(final String msg) {
        // Posting to the main looper is what allows any thread; the toast appears later, not
        // before show returns.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(QuYouSdk.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
