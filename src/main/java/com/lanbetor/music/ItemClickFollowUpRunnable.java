/*
 * Runs after a menu pick on the activity's handler: it refreshes the action bar logo, then toggles
 * the sliding menu.
 */
package com.lanbetor.music;

final class ItemClickFollowUpRunnable implements Runnable {

	final BrowsingItemClickListener owner;

	ItemClickFollowUpRunnable(BrowsingItemClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.updateActionBarLogo();
		owner.activity.slidingMenu.toggle();
	}
}
