/*
 * Calls `renameNamedItem` with the title, artist and id fixed at construction, then reloads the
 * adapter's menu items so the list shows the change.
 */
package com.lanbetor.music;

final class PlayTitleArtistIdRunnable implements Runnable {
	
	final BrowsingActivity browser;
	final String title;
	final String artist;
	final long id;
	
	public PlayTitleArtistIdRunnable(BrowsingActivity browser, String title, String artist, long id) {
		this.browser = browser;
		this.title = title;
		this.artist = artist;
		this.id = id;
	}

	@Override
	public final void run() {		
		browser.contentRegistry.renameNamedItem(title, artist, id);
		browser.adapter.reloadMenuItems();					
	}
}
