package com.lanbetor.music.equalizer;

import android.media.audiofx.Equalizer;

/**
 * The platform equalizer (android.media.audiofx.Equalizer) on the playback service's audio
 * session. It has no preamp; its built-in presets are the platform's.
 */
public final class NativeEqualizerEffect extends AbstractEqualizerEffect {

	private final Equalizer equalizer;

	private final short bands;

	private final short[] levelRange;

	private final String[] presetNames;

	/**
	 * @param session audio session of the player
	 * @param state settings string from getState(), or null
	 */
	public NativeEqualizerEffect(int session, String state) {
		equalizer = new Equalizer(0, session);
		bands = equalizer.getNumberOfBands();
		levelRange = equalizer.getBandLevelRange();
		short presets = equalizer.getNumberOfPresets();
		presetNames = new String[presets];
		for (short i = 0; i < presets; i++)
			presetNames[i] = equalizer.getPresetName(i);
		restore(state);
	}

	@Override
	public final short[] getBandLevelRange() {
		return levelRange;
	}

	@Override
	public final short getNumberOfBands() {
		return bands;
	}

	@Override
	public final int getCenterFreq(short band) {
		return equalizer.getCenterFreq(band);
	}

	@Override
	public final boolean hasPreamp() {
		return false;
	}

	@Override
	protected final void applyBandLevel(short band, short level) {
		equalizer.setBandLevel(band, level);
	}

	@Override
	protected final void applyPreampLevel(short level) {
		// no preamp on the platform equalizer
	}

	@Override
	protected final void applyEnabled(boolean enabled) {
		equalizer.setEnabled(enabled);
	}

	@Override
	protected final String[] getBuiltInPresetNames() {
		return presetNames;
	}

	@Override
	protected final short[] useBuiltInPreset(int i) {
		equalizer.usePreset((short) i);
		short[] levels = new short[bands];
		for (short band = 0; band < bands; band++)
			levels[band] = equalizer.getBandLevel(band);
		return levels;
	}

	@Override
	public final void release() {
		equalizer.release();
	}
}
