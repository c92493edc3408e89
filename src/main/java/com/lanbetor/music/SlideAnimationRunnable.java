package com.lanbetor.music;

import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * Starts the now-playing bar slide. It uses `HideSlideAnimation` or `ShowSlideAnimation` by
 * `slideDirection`, runs for the short animation time, and has a `SlideAnimationListener` that
 * hides the bar afterwards when needed.
 */
final class SlideAnimationRunnable implements Runnable {
	
	final BrowsingActivity browser;
	
	public SlideAnimationRunnable(BrowsingActivity browser) {
		this.browser = browser;
	}

	@Override
	public final void run() {
		
		// The cast requires the bar's layout params to be `LinearLayout` params; both animations
		// mutate this same object.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) browser.nowPlayingBar.getLayoutParams();
		
		 Animation animation;
		 // Only -1 selects the hide animation; any other value selects show.
		 if (browser.slideDirection == -1) {
			 animation = new HideSlideAnimation(this, params);
		 } else {
			 animation = new ShowSlideAnimation(this, params);
		 }
		 
		animation.setDuration(browser.shortAnimTime);
		animation.setAnimationListener(new SlideAnimationListener(this));
		
		browser.nowPlayingBar.startAnimation(animation);
	}
}
