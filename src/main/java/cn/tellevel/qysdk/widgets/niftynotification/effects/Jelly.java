/*
 * Builds a bouncy entrance that grows the view from 30% size to full size through uneven scale
 * keyframes while fading it in, and an exit that only fades.
 */
package cn.tellevel.qysdk.widgets.niftynotification.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Jelly extends BaseEffect {

	@Override
	protected void setInAnimation(View target) {
		// The scaleX and scaleY keyframes differ in their middle steps, so the view stretches one
		// way and then the other before settling at 1.
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "scaleX", 0.3f,0.5f,0.9f,0.8f,0.9f,1).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleY", 0.3f,0.5f,0.8f,0.9f,0.8f,1).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0,1).setDuration(mDuration*3/2))
				 ;
	}

	@Override
	protected void setOutAnimation(View target) {
		// The exit lasts two thirds of mDuration, so 600 ms gives 400 ms.
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "alpha", 1,0).setDuration(mDuration*2/3))
				;
	}
	@Override
	protected long getAnimDuration(long mDuration) {
		return mDuration;
	}

}
