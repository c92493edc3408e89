package com.lanbetor.music.equalizer;

import android.media.MediaPlayer;

/**
 * An effect chosen from a list of presets, such as the environmental reverb. Preset 0 is "none".
 */
public interface EqualizerPreset {
    public String[] getPresetNames();

    public int getCurrentPreset();

    /** Returns false when the effect refused the preset. */
    public boolean usePreset(short preset);

    public String getCurrentPresetName();

    public void setEnabled(boolean enabled);

    /** The current preset number: 0 means the effect is off. */
    public short getStrength();

    /** The state as saved in the settings. */
    public String getState();

    public void release();

    /** Sends the player's output through this effect; call after setDataSource. */
    public void attach(MediaPlayer player);
}
