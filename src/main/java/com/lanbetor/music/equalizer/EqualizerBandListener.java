/*
 * Turns knob drags into equalizer band levels on the activity, and treats any value within
 * levelStep of midLevel as the flat middle. onStartTracking resets the per-drag fields.
 * onProgressChanged applies user moves and onStopTracking applies the final value, so the fields
 * only hold state for one drag at a time.
 */
package com.lanbetor.music.equalizer;

import com.lanbetor.music.widgets.KnobView;

final class EqualizerBandListener implements com.lanbetor.music.widgets.KnobChangeListener {
	private int lastValue;
	private boolean textUpdated;
	private boolean highlighted;
	final EqualizerActivity activity;

	public EqualizerBandListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStartTracking(final KnobView knob) {
		textUpdated = false;
		lastValue = knob.getValue();
		// highlighted starts true when the knob already sits outside the middle zone, so the first
		// move back into it deselects the band button and vibrates.
		highlighted = Math.abs(activity.midLevel - lastValue) > activity.levelStep;
	}

	@Override
	public final void onStopTracking(final KnobView knob) {
		final int value = knob.getValue();
		applyLevel(knob, value);
		// snap back to the middle when released close to it
		if (Math.abs(activity.midLevel - lastValue) <= activity.levelStep)
			knob.setValue(activity.midLevel);
	}

	@Override
	public final void onProgressChanged(final KnobView knob, final int progress, final boolean fromUser) {
		if (fromUser)
			applyLevel(knob, progress);
	}

	private void applyLevel(final KnobView knob, final int value) {
		if (value == lastValue)
			return;
		// The band tag also indexes bandButtons, so it must be a Short within that array's
		// range.
		final short tag = (Short)knob.getBand();

		if (Math.abs(activity.midLevel - value) <= activity.levelStep) {
			// Knob values are offsets above minLevel. For example, with minLevel -1500 and
			// midLevel 1500 the level sent for the middle zone is 0.
			activity.equalizer.setBandLevel(tag, (short)(activity.minLevel + activity.midLevel));
			if (highlighted) {
				if (activity.bandButtons[tag] != null)
					activity.bandButtons[tag].setSelected(false);
				activity.vibrator.vibrate(20);
				highlighted = false;
			}
		} else {
			activity.equalizer.setBandLevel(tag, (short)(activity.minLevel + value));
			if (!highlighted) {
				if (activity.bandButtons[tag] != null)
					activity.bandButtons[tag].setSelected(true);
				highlighted = true;
			}
		}
		// The preset label is read back from the equalizer only on the first applied change of
		// each drag.
		if (!textUpdated) {
			activity.presetLabel.setText(activity.equalizer.getCurrentPresetName());
			textUpdated = true;
		}
		// Storing the value turns repeats into no-ops, and onStopTracking uses it for the snap
		// check.
		lastValue = value;
	}
}
