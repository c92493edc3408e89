package com.lanbetor.music;

import android.view.View;

import com.d.a.a;
import com.d.a.b;

final class CrossfadeAnimationListener implements b {
	
	final ArtworkCrossfadeRunnable parent;
	
	public CrossfadeAnimationListener(ArtworkCrossfadeRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void b(a animator) {
	}
	
	@Override
	public final void c(a animator) {
	}
	
	@Override
	public final void d(a animator) {
	}

	// animation finished: hide and release the incoming image
	@Override
	public final void a(a animator) {
		parent.incoming.setVisibility(View.GONE);
		// Clear the image before releasing, so the view no longer holds the bitmap.
		parent.incoming.setImageBitmap(null);
		// callback is null when no ref-counted bitmap was passed in.
		if (parent.callback != null) {
			parent.callback.release();
		}
	}
}
