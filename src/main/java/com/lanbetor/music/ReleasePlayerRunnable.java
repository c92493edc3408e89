/*
 * Releases the player through `MusicUtils`; the stored browser is not used.
 */
package com.lanbetor.music;

final class ReleasePlayerRunnable implements Runnable {
	
	final BrowsingActivity browser;
	
	public ReleasePlayerRunnable(BrowsingActivity browser) {
		this.browser = browser;
	}

	@Override
	public final void run() {
		MusicUtils.releasePlayer();
	}

}
