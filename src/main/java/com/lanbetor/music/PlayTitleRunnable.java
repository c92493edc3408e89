/*
 * Invalidates registry items by name in the third `invalidateItems` slot, with -1 or null
 * elsewhere, then reloads the menu items.
 */
package com.lanbetor.music;

final class PlayTitleRunnable implements Runnable {
	
	final BrowsingActivity browser;
	final String name;
	
	public PlayTitleRunnable(BrowsingActivity browser, String name) {
		this.browser = browser;
		this.name = name;
	}

	@Override
	public final void run() {
		browser.contentRegistry.invalidateItems(-1, -1, name, -1, null, -1);
		browser.adapter.reloadMenuItems();		
	}
}
