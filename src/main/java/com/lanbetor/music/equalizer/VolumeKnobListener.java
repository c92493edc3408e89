/*
 * Passes the knob value straight to activity.volumeBoost as its strength, cast to short. It does
 * this while the user drags and again when tracking stops, and ignores changes the user did not
 * make.
 */
package com.lanbetor.music.equalizer;

import com.lanbetor.music.widgets.KnobChangeListener;
import com.lanbetor.music.widgets.KnobView;

/**
 * Slider for the music stream volume, 0-1000.
 */
final class VolumeKnobListener implements KnobChangeListener {
	final EqualizerActivity activity;

	VolumeKnobListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final KnobView knob, final int value, final boolean fromUser) {
		if (fromUser)
			activity.volumeBoost.setStrength((short) value);
	}

	@Override
	public final void onStartTracking(final KnobView knob) {
	}

	@Override
	public final void onStopTracking(final KnobView knob) {
		activity.volumeBoost.setStrength((short) knob.getValue());
	}
}
