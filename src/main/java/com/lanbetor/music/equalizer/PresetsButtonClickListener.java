package com.lanbetor.music.equalizer;

import android.view.View;

/**
 * Listener of the preamp reset button (EqualizerIds.presetsButtonId, eq_preamp_reset): puts the
 * preamp back to its middle, 500.
 */
final class PresetsButtonClickListener implements View.OnClickListener {
	final EqualizerActivity activity;

	PresetsButtonClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		activity.equalizer.setPreampLevel((short) 500);
		if (activity.preampSlider != null)
			activity.preampSlider.setValue(activity.equalizer.getPreampLevel());
		activity.presetLabel.setText(activity.equalizer.getCurrentPresetName());
	}
}
