/*
 * Passes the slide offset to the sliding-menu controller and sets whether the controller is
 * active.
 */
package com.lanbetor.music;

final class SlidingMenuSlideListener implements
		com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnSlideListener {

	final BrowsingActivity activity;

	SlidingMenuSlideListener(BrowsingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSlide(float offset) {
		// A positive offset always activates the controller. At zero or below, it stays active
		// only when nothing is back-stacked and showMenu is set.
		if (offset > 0.0f) {
			activity.slidingMenuController.setActive(true);
			activity.slidingMenuController.setOffset(offset);
		} else {
			activity.slidingMenuController.setOffset(offset);
			activity.slidingMenuController
					.setActive(!activity.backStacked
							&& activity.showMenu);
		}
	}
}
