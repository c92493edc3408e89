package com.lanbetor.music.equalizer;

/**
 * Abstract definition of available effects
 */
public interface AudioEffect {
    /**
     * Returns the effect's state as a string, in the form saved to the
     * settings.
     * 
     * @return The current state of the effect
     */
    public String getState();

    /**
     * Sets the effect strength
     * 
     * @param strength
     *            0-1000 will be passed.
     */
    public void setStrength(short strength);

    /**
     * Whether the effect should be enabled.
     * 
     * @param state
     *            Whether the effect should be enabled.
     */
    public void setEnabled(boolean state);

    /**
     * Returns the effect's strength parameter
     * 
     * @return The current strength of the effect as a 0-1000 value.
     */
    public short getStrength();

    /**
     * Loads a particular effect from a preset. Format is
     * implementation-dependent.
     * 
     * @param state
     *            A state to restore the effect from
     */
    public void setPreset(String state);

    /**
     * Whether the effect is enabled or not.
     * 
     * @return Whether the effect is enabled or not.
     */
    public boolean isEnabled();

    /**
     * This must be called to release the effect to ensure that the underlying
     * audio effect is released. Any calls to other methods after this is
     * invoked are undefined.
     */
    public void release();

    /**
     * Returns the name of the effect such as Virtualizer, BassBoost, etc.
     * 
     * @return The name of the effect
     */
    public String getName();
}
