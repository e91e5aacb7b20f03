/*
 * Starts one of three fixed view animations chosen by number and attaches the caller's listener; a
 * new animation is created on each call and runs on the given view.
 */
package com.solmelor.common;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * The SDK's numbered animations: 0 window out, 2 loading spinner, 3 window in (the numbers
 * StaticParameter uses); any other number starts nothing.
 */
public class AnimationExecuter {

	public static void execute(Context context, int anim, View view, AnimSimpleListener listener) {
		Animation animation;
		switch (anim) {
		case 0:
			// Fades from opaque to transparent; fillAfter is not set, so the view shows again when
			// the fade ends.
			animation = new AlphaAnimation(1f, 0f);
			animation.setDuration(300);
			break;
		case 2:
			// Spins once per second about the view's centre and repeats forever; the linear
			// interpolator keeps the speed even.
			animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(1000);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setInterpolator(new LinearInterpolator());
			break;
		case 3:
			// Grows from half size to full size about the centre.
			animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(300);
			break;
		default:
			// Unknown numbers return before the listener is attached, so none of its callbacks
			// ever fire.
			return;
		}
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	/** An AnimationListener whose callers override only what they need. */
	public static class AnimSimpleListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
