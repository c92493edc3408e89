package com.lanbetor.music.equalizer;

import android.view.View;

/**
 * A tap on a band button puts that band back to the middle level. The button's tag is its band as
 * a Short.
 */
final class BandButtonClickListener implements View.OnClickListener {
	final EqualizerActivity activity;

	BandButtonClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final short band = (Short) v.getTag();
		activity.equalizer.setBandLevel(band, (short) (activity.minLevel + activity.midLevel));
		if (activity.bandSliders[band] != null)
			activity.bandSliders[band].setValue(activity.midLevel);
		v.setSelected(false);
		activity.presetLabel.setText(activity.equalizer.getCurrentPresetName());
	}
}
