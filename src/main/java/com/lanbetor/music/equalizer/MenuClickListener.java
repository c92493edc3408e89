/*
 * Shows PresetMenuFragment, styled with the activity's skinHelper, through the activity's support
 * fragment manager each time the bound view is clicked.
 */
package com.lanbetor.music.equalizer;

import android.view.View;

/**
 * Opens the equalizer menu (reset, edit, save).
 */
final class MenuClickListener implements View.OnClickListener {
	final EqualizerActivity activity;

	MenuClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		PresetMenuFragment.newInstance(activity.skinHelper).show(activity.getSupportFragmentManager(), "PresetMenuFragment");
	}
}
