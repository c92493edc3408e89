/*
 * Removes the registry's named entry for the stored name and id, then reloads the adapter's menu
 * items so the list drops it.
 */
package com.lanbetor.music;

final class PlayNameIdAltRunnable implements Runnable {
	
	final BrowsingActivity browser;
	final String name;
	final long id;
	
	public PlayNameIdAltRunnable(BrowsingActivity browser, String name, long id) {
		this.browser = browser;
		this.name = name;
		this.id = id;
	}

	@Override
	public final void run() {
		browser.contentRegistry.removeNamedItem(name, id);
		browser.adapter.reloadMenuItems();										
	}
}
