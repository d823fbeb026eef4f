/*
 * Checks LwVideoFloatMenu on a plain Robolectric activity: callShowFloat attaches its videoLay
 * window, touch events move it, callHideFloat detaches it, and its JavaScript bridge shows a
 * toast. After each step the main looper is idled, so anything posted to the main thread has run
 * before the check.
 */
package cn.tellevel.qysdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.tellevel.quyousdk.DemoDriver;
import cn.tellevel.quyousdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LwVideoFloatMenuTest extends SdkTestBase {

    /** Built on an activity, it shows its window, follows a drag, hides, and its bridge toasts. */
    @Test
    public void showsDragsHidesAndToasts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LwVideoFloatMenu menu = new LwVideoFloatMenu(activity, "http://127.0.0.1/video.mp4");
        // DemoDriver.value reads the menu's private videoLay field by name, giving the view the
        // menu adds to the window manager.
        View window = (View) DemoDriver.value(menu, "videoLay");
        menu.callShowFloat();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.isAttachedToWindow());
        long now = SystemClock.uptimeMillis();
        // A down and three moves, all at (200, 300); the window ends centred on the touch point.
        // For example, a width of 100 gives x = 200 - 50 = 150.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE}) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 200, 300, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(200 - window.getWidth() / 2, lp.x);
        assertEquals(300 - window.getHeight() / 2, lp.y);
        menu.callHideFloat();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isAttachedToWindow());
        // The bridge is an inner class, so it is created through the menu instance it belongs to.
        menu.new AndroidJavascript().toast("视频");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频", ShadowToast.getTextOfLatestToast());
    }
}
