package com.lanbetor.music.equalizer;

import android.view.View;

/**
 * Opens the list of editable presets (id 3), as the menu's edit entry does.
 */
final class EditClickListener implements View.OnClickListener {
	final EqualizerActivity activity;

	EditClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		PresetSelectDialogFragment.newInstance(activity.skinHelper, 3).show(activity.getSupportFragmentManager(), "EditChangePresetFragment_Edit");
	}
}
