package com.lanbetor.music;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Only the end callback acts. When a slide finishes while `showNowPlaying` is false, the bar
 * becomes GONE; otherwise it stays visible at its final margin.
 */
final class SlideAnimationListener implements AnimationListener {
	
	final SlideAnimationRunnable parent;
	
	public SlideAnimationListener(SlideAnimationRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (!parent.browser.showNowPlaying) {
			parent.browser.nowPlayingBar.setVisibility(View.GONE);
		}
	}
}
