package com.lanbetor.music.equalizer;

/**
 * An equalizer with bands, an optional preamp and named presets. Built-in presets come with the
 * effect; user presets are saved, renamed and deleted, and travel in the settings string of
 * getState().
 */
public interface EqualizerEffect {
    /** Minimum and maximum band level, in millibels. */
    public short[] getBandLevelRange();

    public short getNumberOfBands();

    public short getBandLevel(short band);

    public void setBandLevel(short band, short level);

    /** Centre frequency of the band, in milliHertz. */
    public int getCenterFreq(short band);

    public boolean hasPreamp();

    /** Preamp level 0-1000, 500 is no gain. */
    public short getPreampLevel();

    public void setPreampLevel(short level);

    public boolean isEnabled();

    public void setEnabled(boolean enabled);

    /** Name of the preset last loaded or saved, or "Custom" once a level has been changed. */
    public String getCurrentPresetName();

    /** The name offered when the current levels are saved as a new preset. */
    public String getDefaultPresetName();

    /** Built-in presets first, then the user presets. */
    public String[] getPresetNames();

    /** The user presets, which can be renamed and deleted. */
    public String[] getEditablePresetNames();

    public boolean isValidPresetName(String name);

    /**
     * Loads the preset with that name; null resets the equalizer to its first state: flat,
     * disabled and without user presets.
     */
    public void loadPreset(String name);

    /** Saves the current levels under that name, replacing a user preset of that name. */
    public void savePreset(String name);

    public void renamePreset(String oldName, String newName);

    public void deletePreset(String name);

    /** The state as saved in the settings; the constructors restore it. */
    public String getState();

    public void release();
}
