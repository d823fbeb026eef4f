package cn.tellevel.qysdk.widgets.niftynotification.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * An in/out animation pair for the notification view. Subclasses fill getAnimatorSet() in
 * setInAnimation / setOutAnimation; in() and out() start a fresh set each time.
 */
public abstract class BaseEffect {

    /**
     * Read by subclasses, some in field initialisers, so it starts at a usable default.
     */
    protected long mDuration = 700;

    /**
     * Starts non-null so getAnimatorSet() is usable even before the first in() or out().
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    protected abstract void setInAnimation(View target);

    protected abstract void setOutAnimation(View target);

    /**
     * How long the in-animation runs for the given duration.
     */
    protected abstract long getAnimDuration(long duration);

    protected AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getInDuration() {
        // NiftyNotificationView waits this long plus the display time before calling out().
        return getAnimDuration(mDuration);
    }

    public void in(View target) {
        // A new set is made on every run, so listeners an earlier out() added never fire for this
        // run.
        mAnimatorSet = new AnimatorSet();
        setInAnimation(target);
        mAnimatorSet.start();
    }

    /**
     * Runs the out-animation, then end.
     */
    public void out(View target, Runnable end) {
        mAnimatorSet = new AnimatorSet();
        setOutAnimation(target);
        // Added after setOutAnimation has filled the set and before start().
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet also reports an end when it is cancelled, so end still runs in that
                // case.
                end.run();
            }
        });
        mAnimatorSet.start();
    }
}
