/*
 * Sets window system-gesture exclusion rectangles so the activity, on Android 10 and later,
 * receives edge swipes instead of the system back gesture. It returns early on a null activity, an
 * older API level or a null decor view. It re-posts itself until the decor view has a measured
 * size.
 */
package cn.tellevel.qysdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class EdgeSwipeUtils {

    /**
     * 禁用 Android 10+ 的边缘滑动返回手势
     * @param activity 要设置的 Activity
     * @param excludeFullScreen true: 完全禁用所有侧面; false: 仅禁用边缘（默认宽度 50px）
     */
    public static void disableEdgeSwipeBack(Activity activity, boolean excludeFullScreen) {
        if (activity == null) {
            Log.d("EdgeSwipeUtils", "Activity is null, skip.");
            return;
        }

        // 检查 API 级别 >= 29
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.d("EdgeSwipeUtils", "API level < Q, skip.");
            return;
        }

        // 获取 decorView 
        View decorView = activity.getWindow().getDecorView();
        if (decorView == null) {
            Log.d("EdgeSwipeUtils", "DecorView is null, skip.");
            return;
        }

        // 确保 decorView 已测量尺寸 
        if (decorView.getWidth() == 0 || decorView.getHeight() == 0) {
            Log.d("EdgeSwipeUtils", "DecorView not initialized, retry later.");
            // 稍后重试
            decorView.post(() -> disableEdgeSwipeBack(activity, excludeFullScreen));
            return;
        }

        // 生成排除矩形列表 
        List<Rect> exclusionRects = new ArrayList<>();
        if (excludeFullScreen) {
            // 方案1: 完全禁用所有侧面手势（左、右边缘均禁用）
            exclusionRects.add(new Rect(0, 0, decorView.getWidth(), decorView.getHeight()));
            Log.d("EdgeSwipeUtils", "Excluding entire screen.");
        } else {
            // 方案2: 仅禁用左、右边缘（保留顶部和底部手势）
            int edgeWidth = 50; // 可根据需求调整像素宽度
            exclusionRects.add(new Rect(0, 0, edgeWidth, decorView.getHeight())); // 左边缘
            // On a 1080 px wide view, the right rectangle spans 1030 to 1080. edgeWidth is in raw
            // pixels, not dp.
            exclusionRects.add(new Rect(decorView.getWidth() - edgeWidth, 0, 
                                        decorView.getWidth(), decorView.getHeight())); // 右边缘
            Log.d("EdgeSwipeUtils", "Excluding left and right edges (width: " + edgeWidth + "px).");
        }

        // 设置排除矩形 
        try {
            // Failures are only logged. The new list replaces any exclusion rectangles previously
            // set on this window.
            activity.getWindow().setSystemGestureExclusionRects(exclusionRects);
            Log.d("EdgeSwipeUtils", "System gesture exclusion rects set successfully.");
        } catch (Exception e) {
            Log.e("EdgeSwipeUtils", "Failed to set exclusion rects: " + e.getMessage());
        }
    }

}
