package cn.tellevel.qysdk.widgets.niftynotification.view;

import android.view.View;

/**
 * Static setters for view properties the effects change.
 */
public class ViewHelper {

    /**
     * Pivot is in pixels from the view's left edge; scale and rotation turn about this point.
     */
    public static void setPivotX(View view, float pivotX) {
        view.setPivotX(pivotX);
    }

    public static void setPivotY(View view, float pivotY) {
        view.setPivotY(pivotY);
    }
}
