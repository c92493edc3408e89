package com.lanbetor.music;

final class SlidingMenuSlideListener implements
		com.jeremyfeinstein.slidingmenu.lib.n {

	final BrowsingActivity activity;

	SlidingMenuSlideListener(BrowsingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(float offset) {
		// While the menu slides open it is always shown. At zero or below, visibility falls back
		// to not back-stacked and showMenu.
		if (offset > 0.0f) {
			activity.slidingMenuController.setMenuVisible(true);
			activity.slidingMenuController.setMenuOffset(offset);
		} else {
			activity.slidingMenuController.setMenuOffset(offset);
			activity.slidingMenuController
					.setMenuVisible(!activity.backStacked
							&& activity.showMenu);
		}
	}
}
