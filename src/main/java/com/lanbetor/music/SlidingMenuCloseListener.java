/*
 * Tells the sliding-menu controller that the menu closed, and dismisses the menu tutorial showcase
 * if one is showing.
 */
package com.lanbetor.music;

final class SlidingMenuCloseListener implements
		com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener {

	final BrowsingActivity activity;

	SlidingMenuCloseListener(BrowsingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClose() {
		activity.slidingMenuController.onClosed();
		if (activity.menuStepShowcase != null) {
			activity.dismissTutorial(activity.menuStepShowcase);
			// Clearing the field ensures the same showcase is dismissed at most once.
			activity.menuStepShowcase = null;
		}
	}
}
