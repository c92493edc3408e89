/*
 * Invalidates registry items by name and id, given in the last two `invalidateItems` slots with -1
 * or null before them, then reloads the menu items.
 */
package com.lanbetor.music;

final class PlayNameIdRunnable implements Runnable {
	
	final BrowsingActivity browser;
	final String name;
	final long id;
	
	public PlayNameIdRunnable(BrowsingActivity browser, String name, long id) {
		this.browser = browser;
		this.name = name;
		this.id = id;
	}

	@Override
	public final void run() {
		browser.contentRegistry.invalidateItems(-1, -1, null, -1, name, id);
		browser.adapter.reloadMenuItems();			
	}
}
