/*
 * Invalidates registry items by id in the second `invalidateItems` slot, with -1 or null
 * elsewhere, then reloads the menu items.
 */
package com.lanbetor.music;

final class PlayIdRunnable2 implements Runnable {
	
	final BrowsingActivity browser;
	final long id;
	
	public PlayIdRunnable2(BrowsingActivity browser, long id) {
		this.browser = browser;
		this.id = id;
	}

	@Override
	public final void run() {
		browser.contentRegistry.invalidateItems(-1, id, null, -1, null, -1);
		browser.adapter.reloadMenuItems();					
	}
}
