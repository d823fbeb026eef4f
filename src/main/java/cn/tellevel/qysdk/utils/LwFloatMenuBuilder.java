/*
 * Holds the settings for the floating ball and hands them to LwFloatMenu. Each setter returns the
 * builder, so calls can be chained. build() passes the builder itself to the LwFloatMenu
 * constructor, which reads the values back through the getters. Several getters return fixed
 * values that no setter can change.
 */
package cn.tellevel.qysdk.utils;

import android.app.Activity;

/**
 * 悬浮球配置, read by the LwFloatMenu constructor. Values without a setter are fixed defaults.
 */
public class LwFloatMenuBuilder {
    /**
     * The activity the menu is built for. It is set once here and only handed out by
     * getmActivity().
     */
    private final Activity mActivity;
    //悬浮球图标
    private int logoRes;
    //初始位置距顶部的距离 dp
    private int defOffsetY = 70;
    //闲置时的透明度
    private float viewAlpha = 1.0f;
    //拖动时是否旋转
    private boolean rotateLogo = false;

    public LwFloatMenuBuilder(Activity activity) {
        this.mActivity = activity;
    }

    public LwFloatMenuBuilder setLogoRes(int drawableRes) {
        this.logoRes = drawableRes;
        return this;
    }

    public LwFloatMenuBuilder setDefOffsetY(int dp) {
        this.defOffsetY = dp;
        return this;
    }

    public LwFloatMenuBuilder setViewAlpha(float alpha) {
        this.viewAlpha = alpha;
        return this;
    }

    public LwFloatMenuBuilder setRotateLogo(boolean rotate) {
        this.rotateLogo = rotate;
        return this;
    }

    /**
     * Each call constructs a new LwFloatMenu from this builder's values at the time of the call.
     */
    public LwFloatMenu build() {
        return new LwFloatMenu(this);
    }

    public Activity getmActivity() {
        return mActivity;
    }

    //默认停靠在左侧
    public int getDefPositionShow() {
        return LwFloatMenu.SHOW_LEFT;
    }

    public int getDefOffsetY() {
        return defOffsetY;
    }

    public float getViewAlpha() {
        return viewAlpha;
    }

    public boolean isRotateLogo() {
        return rotateLogo;
    }

    //拖动时手指位于图标中心
    public boolean isCenterInLogo() {
        return true;
    }

    //闲置6秒后贴边半隐藏
    public int getMillisInFuture() {
        return 6;
    }

    //贴边时藏入屏幕外的宽度 dp; 0 means half the logo
    public int getHideLogoSize() {
        return 0;
    }

    //悬浮球图标宽度 dp
    public int getLogoWdith() {
        return 50;
    }

    /**
     * This is 0 unless setLogoRes was called, because that is the int field's default.
     */
    public int getLogoRes() {
        return logoRes;
    }
}
