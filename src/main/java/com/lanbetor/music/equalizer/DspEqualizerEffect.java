package com.lanbetor.music.equalizer;

import com.lanbetor.music.soundpack.SoundPackService;

/**
 * The sound pack's ten-band equalizer with preamp: octave bands from 31 Hz to 16 kHz, levels of
 * -15 to +15 dB, no built-in presets. The pack's binder interface (SoundPackService) has no
 * equalizer transaction, so the levels are kept and saved in the settings but not sent to the
 * pack.
 */
public final class DspEqualizerEffect extends AbstractEqualizerEffect {

	/** Centre frequencies in milliHertz. */
	private static final int[] CENTER_FREQS = {
			31000, 62000, 125000, 250000, 500000, 1000000, 2000000, 4000000, 8000000, 16000000 };

	private static final short[] LEVEL_RANGE = { -1500, 1500 };

	/**
	 * @param service the bound sound pack
	 * @param state settings string from getState(), or null
	 */
	public DspEqualizerEffect(SoundPackService service, String state) {
		restore(state);
	}

	@Override
	public final short[] getBandLevelRange() {
		return LEVEL_RANGE.clone();
	}

	@Override
	public final short getNumberOfBands() {
		return (short) CENTER_FREQS.length;
	}

	@Override
	public final int getCenterFreq(short band) {
		return CENTER_FREQS[band];
	}

	@Override
	public final boolean hasPreamp() {
		return true;
	}

	@Override
	protected final void applyBandLevel(short band, short level) {
		// nothing to send: see the class comment
	}

	@Override
	protected final void applyPreampLevel(short level) {
	}

	@Override
	protected final void applyEnabled(boolean enabled) {
	}

	@Override
	protected final String[] getBuiltInPresetNames() {
		return new String[0];
	}

	@Override
	protected final short[] useBuiltInPreset(int i) {
		return new short[0];
	}

	@Override
	public final void release() {
	}
}
