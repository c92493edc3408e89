/*
 * A posted task that asks the activity to refresh its action bar logo.
 */
package com.lanbetor.music;

final class BrowsingRefreshRunnable implements Runnable {
	
	final BrowsingActivity activity;
	
	BrowsingRefreshRunnable(final BrowsingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.updateActionBarLogo();
	}
	
}
