package com.lanbetor.music;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Animates the now-playing bar's bottom margin from 0 down to minus `nowPlayingHeight`, writing
 * the shared layout params back on each frame.
 */
final class ShowSlideAnimation extends Animation {
	final SlideAnimationRunnable parent;
	final LinearLayout.LayoutParams params;
	
	 ShowSlideAnimation(SlideAnimationRunnable parent, LinearLayout.LayoutParams params) {
		super();
		this.parent = parent;
		this.params = params;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// The product is truncated before negation. A height of 120 at time 0.25 gives -30, and
		// the end gives -120.
		params.bottomMargin = -(int) (parent.browser.nowPlayingHeight * interpolatedTime);
		parent.browser.nowPlayingBar.setLayoutParams(params);
	}
}
