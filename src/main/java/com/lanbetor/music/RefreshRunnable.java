/*
 * Reloads the adapter's menu items through the parent's browser; `UpdateActionBarRunnable` posts
 * it 600 ms after running without query text.
 */
package com.lanbetor.music;

final class RefreshRunnable implements Runnable {
	
	final UpdateActionBarRunnable parent;
	
	public RefreshRunnable(UpdateActionBarRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.browser.adapter.reloadMenuItems();
	}
}
