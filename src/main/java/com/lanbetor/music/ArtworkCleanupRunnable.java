package com.lanbetor.music;

import com.lanbetor.music.artwork.ArtworkCache2;

final class ArtworkCleanupRunnable implements Runnable {
	
	final BrowsingActivity browser;
	
	public ArtworkCleanupRunnable(BrowsingActivity browser) {
		this.browser = browser;
	}

	@Override
	public final void run() {
		
		//Enhance: do we need to reload artwork for current track ?
		ArtworkCache2.clearCache();
		// The bar is redrawn only after the cache has been emptied.
		browser.updateNowPlayingBar();	
	}
}
