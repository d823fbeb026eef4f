/*
 * Builds a coloured text bar from a Configuration and runs it over a RelativeLayout. The
 * constructor assembles the view tree and gets a fresh effect. show() adds the bar to the parent
 * and plays the in-animation. It then schedules the out-animation, whose end removes the bar. The
 * order is build, then an optional setOnClickListener, then show once. Until the out-animation
 * ends the bar still has a parent, so adding it again would fail.
 */
package cn.tellevel.qysdk.widgets.niftynotification;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tellevel.qysdk.widgets.niftynotification.effects.BaseEffect;

/**
 * A one-line-or-more text bar at the top of a parent layout: it comes in with its effect, stays
 * for the display duration, goes out with the effect and is removed.
 */
public class NiftyNotificationView {

    private final RelativeLayout mParent;
    private final Configuration mConfig;
    private final BaseEffect mEffect;
    private final FrameLayout mView;

    private NiftyNotificationView(Activity activity, String text, Effects effect, RelativeLayout parent, Configuration config) {
        mParent = parent;
        mConfig = config;
        // This is a new effect instance, so the animator sets it keeps belong to this notification
        // only.
        mEffect = effect.getAnimator();
        // This is set before show, so both the animations and getInDuration use the configured
        // duration.
        mEffect.setDuration(config.animDuration);

        TextView textView = new TextView(activity);
        // Converts dp to pixels. For example, 10 dp at density 2 gives 20 px of padding on each
        // side.
        int padding = dp(activity, config.textPadding);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        textView.setTextColor(Color.parseColor(config.textColor));
        textView.setMaxLines(config.textLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(config.textGravity);

        mView = new FrameLayout(activity);
        mView.setBackgroundColor(Color.parseColor(config.backgroundColor));
        mView.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The height is fixed in pixels here. SlideIn reads it before layout to know how far to
        // move the bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp(activity, config.viewHeight));
        // Pins the bar to the top edge of the parent.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mView.setLayoutParams(params);
    }

    public static NiftyNotificationView build(Activity activity, String text, Effects effect, RelativeLayout parent, Configuration config) {
        return new NiftyNotificationView(activity, text, effect, parent, config);
    }

    /**
     * Called when the notification is tapped.
     */
    public NiftyNotificationView setOnClickListener(View.OnClickListener listener) {
        // The listener is set on the whole bar, so a tap anywhere on it fires.
        mView.setOnClickListener(listener);
        return this;
    }

    public void show() {
        mParent.addView(mView);
        mEffect.in(mView);
        // The out-animation starts after the in-animation time plus the display time. For example,
        // SlideIn at 700 ms with a display time of 1500 ms starts going out 2200 ms after show().
        // The bar is removed only when the out-animation ends.
        mView.postDelayed(() -> mEffect.out(mView, () -> mParent.removeView(mView)),
                mEffect.getInDuration() + mConfig.dispalyDuration);
    }

    private static int dp(Activity activity, int value) {
        // applyDimension returns a float, and the cast drops the fraction. For example, 25 dp at
        // density 1.5 gives 37.5, which becomes 37.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
