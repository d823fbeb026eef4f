package cn.tellevel.qysdk.widgets.niftynotification.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideIn extends BaseEffect {

    @Override
    protected void setInAnimation(View target) {
        // The view is not laid out yet when it is shown, so its fixed layout height gives the
        // distance: it comes down from just above the top edge.
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "translationY", -target.getLayoutParams().height, 0).setDuration(mDuration));
    }

    @Override
    protected void setOutAnimation(View target) {
        // Goes back up by the same height it came down.
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "translationY", 0, -target.getLayoutParams().height).setDuration(mDuration));
    }

    @Override
    protected long getAnimDuration(long mDuration) {
        // The in-animation is a single animator of mDuration, so its length is the duration
        // itself.
        return mDuration;
    }
}
