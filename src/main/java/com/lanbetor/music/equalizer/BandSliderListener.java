/*
 * Drives the equalizer preamp from a 0 to 1000 knob. Values within 30 of 500 snap to exactly 500,
 * with one vibration on entering that zone. State is reset in onStartTracking, updated on each
 * user move, and settled again in onStopTracking.
 */
package com.lanbetor.music.equalizer;

import com.lanbetor.music.widgets.KnobChangeListener;
import com.lanbetor.music.widgets.KnobView;

final class BandSliderListener implements KnobChangeListener {

	private boolean atCenter;

	private int lastLevel;

	private boolean snapped;

	final EqualizerActivity activity;

	public BandSliderListener(EqualizerActivity activity1) {
		activity = activity1;
	}

	@Override
	public final void onProgressChanged(KnobView slider, int i, boolean fromUser) {
		if (fromUser && i != lastLevel) {
			// values close to the middle snap to it
			if (Math.abs(500 - i) <= 30) {
				activity.equalizer.setPreampLevel((short) 500);
				if (!atCenter) {
					activity.vibrator.vibrate(20L);
					atCenter = true;
				}
			} else {
				activity.equalizer.setPreampLevel((short) i);
				atCenter = false;
			}
			lastLevel = i;
			// The preset label is refreshed only on the first change of a drag; onStopTracking
			// refreshes it again at the end.
			if (!snapped) {
				activity.presetLabel.setText(activity.equalizer.getCurrentPresetName());
				snapped = true;
			}
		}
	}

	@Override
	public final void onStartTracking(KnobView slider) {
		lastLevel = slider.getValue();
		snapped = false;
		atCenter = Math.abs(500 - lastLevel) <= 30;
	}

	@Override
	public final void onStopTracking(KnobView slider) {
		int i = slider.getValue();
		if (i != lastLevel) {
			if (Math.abs(500 - i) <= 30) {
				activity.equalizer.setPreampLevel((short) 500);
				if (!atCenter) {
					activity.vibrator.vibrate(20L);
					atCenter = true;
				}
			} else {
				activity.equalizer.setPreampLevel((short) i);
				atCenter = false;
			}
			activity.presetLabel.setText(activity.equalizer.getCurrentPresetName());
		}
	}

}
