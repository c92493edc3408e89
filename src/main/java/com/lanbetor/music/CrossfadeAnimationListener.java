/*
 * Finishes the crossfade built by `ArtworkCrossfadeRunnable`; only the end callback acts, and it
 * uses the parent's fields.
 */
package com.lanbetor.music;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

final class CrossfadeAnimationListener implements AnimatorListener {
	
	final ArtworkCrossfadeRunnable parent;
	
	public CrossfadeAnimationListener(ArtworkCrossfadeRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void onAnimationStart(Animator animator) {
	}
	
	@Override
	public final void onAnimationCancel(Animator animator) {
	}
	
	@Override
	public final void onAnimationRepeat(Animator animator) {
	}

	// animation finished: hide and release the incoming image
	@Override
	public final void onAnimationEnd(Animator animator) {
		parent.incoming.setVisibility(View.GONE);
		// The bitmap is detached from the view before the reference count is dropped.
		parent.incoming.setImageBitmap(null);
		// `callback` is null when the crossfade was built without a ref-counted bitmap, so there
		// is nothing to release.
		if (parent.callback != null) {
			parent.callback.release();
		}
	}
}
