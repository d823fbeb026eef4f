package cn.tellevel.qysdk.widgets.badgeview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * Plain badge view: keeps its corner and leaves the layout when hidden.
 */
public class QBadgeView extends View implements Badge {

    /**
     * Starts at the top end corner; setBadgeGravity replaces the whole value, not single flags.
     */
    private int mBadgeGravity = Gravity.END | Gravity.TOP;

    public QBadgeView(Context context) {
        super(context);
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mBadgeGravity = gravity;
        return this;
    }

    /**
     * Hides at once; no hide animation is drawn, so animate is not used.
     */
    @Override
    public void hide(boolean animate) {
        // GONE rather than INVISIBLE, so the badge no longer takes up space.
        setVisibility(View.GONE);
    }
}
