package com.lanbetor.music;

import android.view.View;

/**
 * Flips menuEditMode and keeps the clicked view's selected state and the adapter's selectability
 * equal to it.
 */
final class SelectToggleListener implements View.OnClickListener {
	
	final BrowsingActivity activity;
	
	SelectToggleListener(final BrowsingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.menuEditMode) {
			activity.menuEditMode = true;
			v.setSelected(true);
			activity.adapter.setEditMode(true);
		} else {
			activity.menuEditMode = false;
			v.setSelected(false);
			activity.adapter.setEditMode(false);
		}
	}
	
}
