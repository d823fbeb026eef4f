package cn.tellevel.qysdk.widgets.badgeview;

/**
 * A small mark shown over another view, e.g. on the floating ball.
 */
public interface Badge {

    /**
     * Corner the badge sits in, as Gravity flags such as Gravity.END | Gravity.TOP.
     */
    Badge setBadgeGravity(int gravity);

    /**
     * animate requests an animated hide; an implementation may ignore it.
     */
    void hide(boolean animate);
}
