/*
 * Animates the now-playing bar's bottom margin from minus `nowPlayingHeight` up to 0, writing the
 * shared layout params back to the bar on each frame.
 */
package com.lanbetor.music;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

final class HideSlideAnimation extends Animation {
	final SlideAnimationRunnable parent;
	final LinearLayout.LayoutParams params;
	
	 HideSlideAnimation(SlideAnimationRunnable parent, LinearLayout.LayoutParams params) {
		super();
		this.parent = parent;
		this.params = params;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// With a height of 120 and `interpolatedTime` 0.25 the margin is 30 - 120 = -90, and it
		// reaches 0 at the end.
		params.bottomMargin = (int) (parent.browser.nowPlayingHeight * interpolatedTime) - parent.browser.nowPlayingHeight;
		parent.browser.nowPlayingBar.setLayoutParams(params);
	}
}
