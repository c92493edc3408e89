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
		// A tutorial still showing at close is dismissed once; nulling the field prevents a second
		// dismissal.
		if (activity.tutorialBuilder != null) {
			activity.dismissTutorial(activity.tutorialBuilder);
			activity.tutorialBuilder = null;
		}
	}
}
