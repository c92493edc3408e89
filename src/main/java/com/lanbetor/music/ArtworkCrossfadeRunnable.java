package com.lanbetor.music;

import android.widget.ImageView;

import com.d.a.b;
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
		
		// The outgoing view gets 0.2f with no listener. The incoming view gets 0.0f and a listener
		// that hides it and releases its bitmap at the end. Both use mediumAnimTime.
		com.d.c.b.a(outgoing)
				.b(0.2f)
				.a(browser.mediumAnimTime)
				.a((b) null);
		
		com.d.c.b.a(incoming)
				.b(0.0f)
				.a(browser.mediumAnimTime)
				.a(new CrossfadeAnimationListener(this));
	}
}
