/*
 * When the sliding menu opens, it leaves menu edit mode, focuses search for a top-level media
 * list, stops the current fragment's progress and tells the controller the menu opened.
 */
package com.lanbetor.music;

import android.widget.ImageButton;

import com.lanbetor.music.track.MediaListFragment;

final class SlidingMenuOpenListener implements
		com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener {

	final BrowsingActivity activity;
	final ImageButton button;
	
	SlidingMenuOpenListener(BrowsingActivity activity, ImageButton button) {
		this.activity = activity;
		this.button = button;
	}
	
	@Override
	public void onOpen() {
		// Edit mode is turned off in three places together: the flag, the toggle button's selected
		// state and the adapter.
		if (activity.menuEditMode) {
			activity.menuEditMode = false;
			button.setSelected(false);
			activity.adapter.setEditMode(false);
		}
		// The search field is expanded only for a MediaListFragment that is not on the back stack.
		if (activity.currentFragment instanceof MediaListFragment) {
			if (!activity.backStacked) {
				activity.searchView.setIconified(false);
			}
		}
		activity.currentFragment.skipProgress();
		activity.slidingMenuController.onOpened();
	}
}
