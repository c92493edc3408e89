package com.lanbetor.music.equalizer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.util.Log;

import com.lanbetor.music.R;

/**
 * The platform's preset reverb (android.media.audiofx.PresetReverb). It is an auxiliary effect on
 * the output mix (session 0); a player is sent through it with attach(). Presets are
 * PresetReverb.PRESET_NONE (0) to PRESET_PLATE (6), named by R.array.enveffect_presets.
 * <p>
 * Settings are stored as "PresetReverb;preset=N".
 */
public final class NativeReverbEffect implements EqualizerPreset {

	private final PresetReverb reverb;

	private final String[] presetNames;

	private short preset;

	/**
	 * @param state settings string from getState(), or null for no reverb
	 */
	public NativeReverbEffect(Context context, String state) {
		presetNames = context.getResources().getStringArray(R.array.enveffect_presets);
		reverb = new PresetReverb(0, 0);
		short restored = PresetReverb.PRESET_NONE;
		if (state != null) {
			int i = state.indexOf("preset=");
			if (i != -1) {
				try {
					restored = Short.parseShort(state.substring(i + 7));
				} catch (NumberFormatException e) {
					restored = PresetReverb.PRESET_NONE;
				}
			}
		}
		usePreset(restored);
	}

	@Override
	public final String[] getPresetNames() {
		return presetNames;
	}

	@Override
	public final int getCurrentPreset() {
		return preset;
	}

	@Override
	public final boolean usePreset(short p) {
		try {
			reverb.setPreset(p);
		} catch (RuntimeException e) {
			Log.e("PresetReverb", "setPreset(..) failed: ", e);
			return false;
		}
		preset = p;
		return true;
	}

	@Override
	public final String getCurrentPresetName() {
		return presetNames[preset];
	}

	@Override
	public final void setEnabled(boolean enabled) {
		reverb.setEnabled(enabled);
	}

	@Override
	public final short getStrength() {
		return preset;
	}

	@Override
	public final String getState() {
		return "PresetReverb;preset=" + preset;
	}

	@Override
	public final void release() {
		reverb.release();
	}

	@Override
	public final void attach(MediaPlayer player) {
		player.attachAuxEffect(reverb.getId());
		player.setAuxEffectSendLevel(1.0f);
	}
}
