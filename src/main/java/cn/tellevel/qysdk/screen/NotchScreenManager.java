/*
 * A singleton that lets an Activity's window draw under the display cutout.
 */
package cn.tellevel.qysdk.screen;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 刘海屏适配
 */
public class NotchScreenManager {
    private static NotchScreenManager notchScreenManager;

    public static synchronized NotchScreenManager getInstance() {
        if (notchScreenManager == null) {
            notchScreenManager = new NotchScreenManager();
        }
        return notchScreenManager;
    }

    /**
     * Lets the activity's window draw into the cutout on the short edges (API 28+).
     */
    public void setDisplayInNotch(Activity activity) {
        // Below Android 9 the cutout mode does not exist, so the call does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The changed params take effect only once they are written back with setAttributes.
            activity.getWindow().setAttributes(lp);
        }
    }
}
