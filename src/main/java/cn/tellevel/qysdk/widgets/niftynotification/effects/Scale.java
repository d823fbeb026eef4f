/*
 * Builds a drop-and-grow entrance. The view slides down from half its height above, scales up from
 * 30% with a brief vertical overshoot to 1.1, and fades in, while the exit reverses this by rising
 * and shrinking to zero.
 */
package cn.tellevel.qysdk.widgets.niftynotification.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Scale extends BaseEffect {

	@Override
	protected void setInAnimation(View target) {
		// Height/2 uses int division before widening to float, so a 101 px view starts 50 px up
		// and a view with zero height does not move.
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "translationY", -target.getHeight()/2,0).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleX", 0.3f,0.5f,1).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleY", 0.3f,0.5f,1,1.1f,1).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0,1).setDuration(mDuration*3/2))
				 ;
	}

	@Override
	protected void setOutAnimation(View target) {
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "translationY", 0,-target.getHeight()/2).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleX", 1,0.5f,0).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleY", 1,0.5f,0).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 1,0).setDuration(mDuration*3/2))
				;
	}
	@Override
	protected long getAnimDuration(long mDuration) {
		return mDuration;
	}

}
