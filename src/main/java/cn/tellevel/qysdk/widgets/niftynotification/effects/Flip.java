/*
 * Builds a vertical flip for a notification view. It swings in from edge-on about its top edge
 * while fading in, and swings back out while fading out, with the fade lasting 1.5 times as long
 * as the rotation.
 */
package cn.tellevel.qysdk.widgets.niftynotification.effects;

import android.animation.ObjectAnimator;
import android.view.View;

import cn.tellevel.qysdk.widgets.niftynotification.view.ViewHelper;

public class Flip extends BaseEffect {
	
	/**
	 * Both take mDuration's value once, when the object is constructed.
	 */
	long inDuration = mDuration;
	long outDuration = mDuration;
	
	@Override
	protected void setInAnimation(View target) {
		ViewHelper.setPivotX(target, target.getWidth() / 2);
		ViewHelper.setPivotY(target, 0);
		
		// Example: an inDuration of 700 gives a 700 ms rotation from -90 to 0 and a 1050 ms fade.
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "rotationX", -90,0).setDuration(inDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0,1).setDuration(inDuration*3/2)
		) ;
	}

	@Override
	protected void setOutAnimation(View target) {
		ViewHelper.setPivotX(target, target.getWidth() / 2);
		ViewHelper.setPivotY(target, 0);
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "rotationX", 0,-90).setDuration(outDuration),
				ObjectAnimator.ofFloat(target, "alpha", 1,0).setDuration(outDuration*3/2)
		)
				;
	}
	@Override
	protected long getAnimDuration(long mDuration) {
		return mDuration;
	}

}
