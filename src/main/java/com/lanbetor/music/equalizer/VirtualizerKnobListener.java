package com.lanbetor.music.equalizer;

import com.lanbetor.music.widgets.KnobChangeListener;
import com.lanbetor.music.widgets.KnobView;

/**
 * Slider for the virtualizer (held in activity.virtualizer), strength 0-1000. As with the rotary
 * knob, below 10 the effect is disabled with a 20 ms vibration and above 10 it is enabled.
 */
final class VirtualizerKnobListener implements KnobChangeListener {
	final EqualizerActivity activity;

	VirtualizerKnobListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final KnobView knob, final int value, final boolean fromUser) {
		if (fromUser)
			apply(value);
	}

	@Override
	public final void onStartTracking(final KnobView knob) {
	}

	@Override
	public final void onStopTracking(final KnobView knob) {
		apply(knob.getValue());
	}

	private void apply(final int value) {
		final AudioEffect effect = activity.virtualizer;
		effect.setStrength((short) value);
		if (value < 10 && effect.isEnabled()) {
			effect.setEnabled(false);
			activity.vibrator.vibrate(20);
		} else if (value > 10 && !effect.isEnabled()) {
			effect.setEnabled(true);
		}
	}
}
