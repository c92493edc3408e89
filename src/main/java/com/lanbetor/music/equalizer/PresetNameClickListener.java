package com.lanbetor.music.equalizer;

import android.view.View;

/**
 * A tap on the preset name opens the list of all presets; id 0 loads the one picked.
 */
final class PresetNameClickListener implements View.OnClickListener {
	final EqualizerActivity activity;

	PresetNameClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		PresetSelectDialogFragment.newInstance(activity.skinHelper, 0).show(activity.getSupportFragmentManager(), "EditChangePresetFragment_Change");
	}
}
