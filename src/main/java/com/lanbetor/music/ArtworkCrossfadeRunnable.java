/*
 * Fades two artwork views over the browser's medium animation time, `outgoing` down to alpha 0.2
 * and `incoming` down to 0, using one `ViewPropertyAnimator` each. Only the `incoming` fade gets a
 * `CrossfadeAnimationListener`, which hides that view and releases `callback` when the fade ends.
 */
package com.lanbetor.music;

import android.widget.ImageView;

import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.lanbetor.music.artwork.RefCountedBitmap;

final class ArtworkCrossfadeRunnable implements Runnable {
	
	final BrowsingActivity browser;
	final ImageView outgoing;
	final ImageView incoming;
	final RefCountedBitmap callback;
	
	public ArtworkCrossfadeRunnable(BrowsingActivity browser, ImageView outgoing, ImageView incoming, RefCountedBitmap callback) {
		this.browser = browser;
		this.outgoing = outgoing;
		this.incoming = incoming;
		this.callback = callback;
	}

	@Override
	public final void run() {
		
		com.nineoldandroids.view.ViewPropertyAnimator.animate(outgoing)
				.alpha(0.2f)
				.setDuration(browser.mediumAnimTime)
				.setListener((AnimatorListener) null);
		
		com.nineoldandroids.view.ViewPropertyAnimator.animate(incoming)
				.alpha(0.0f)
				.setDuration(browser.mediumAnimTime)
				.setListener(new CrossfadeAnimationListener(this));
	}
}
