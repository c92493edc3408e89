/*
 * Invalidates registry items by id in the first `invalidateItems` slot, with -1 or null in every
 * other slot, then reloads the menu items.
 */
package com.lanbetor.music;

final class PlayIdRunnable implements Runnable {
	
	final BrowsingActivity browser;
	final long id;
	
	public PlayIdRunnable(BrowsingActivity browser, long id) {
		this.browser = browser;
		this.id = id;
	}

	@Override
	public final void run() {
		browser.contentRegistry.invalidateItems(id, -1, null, -1, null, -1);
		browser.adapter.reloadMenuItems();					
	}
}
