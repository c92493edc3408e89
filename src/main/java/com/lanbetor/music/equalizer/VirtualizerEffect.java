/*
 * Wraps the platform Virtualizer through reflection, so the class still loads where that API is
 * absent. Class-load code looks up the constructor and methods once, and all instances share them.
 * Each instance keeps its own strength and enabled flag. It creates the underlying effect for its
 * session only when first enabled. Strength set before then is only stored, and release drops the
 * instance so that a later enable creates a fresh one.
 */
package com.lanbetor.music.equalizer;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Wrapper for the android.media.audiofx.Virtualizer class
 */
public final class VirtualizerEffect extends AbstractAudioEffect {
    /**
     * Each handle stays null if the lookup fails before reaching it, and every method checks its
     * own handle before use.
     */
    private static Method releaseMethod, setEnabledMethod, setStrengthMethod;
    private static Constructor ctorVirtualizer;

    static {
        try {
            Class<?> virtualizerClass = Class.forName("android.media.audiofx.Virtualizer");
            ctorVirtualizer = virtualizerClass.getDeclaredConstructor(int.class, int.class);
            setEnabledMethod = virtualizerClass.getMethod("setEnabled", boolean.class);
            setStrengthMethod = virtualizerClass.getDeclaredMethod("setStrength", short.class);
            releaseMethod = virtualizerClass.getMethod("release");
        } catch (Throwable e) {
            Log.e("Virtualizer", "Failed to init virtualizer: ", e);
            // Clearing the constructor blocks creation of the underlying effect, while handles
            // already found stay set.
            ctorVirtualizer = null;
        }
    }

    /**
     * Wrapped android.media.audiofx.Virtualizer instance, created on first enable.
     */
    private Object virtualizer;

    /** Audio session ID (for Virtualizer) */
    private final int session;

    /** Whether the virtualizer is enabled */
    private boolean enabled;

    /** The current virtualizer strength */
    private short strength;

    /**
     * Creates a new Virtualizer wrapper for the specified audio session. If
     * the preset can't be restored, the effect starts disabled at zero
     * strength.
     * 
     * @param session
     *            The audio session ID
     */
    public VirtualizerEffect(int session, String preset) {
        this.session = session;

        // When the preset is not restored, zero strength and the disabled state are applied
        // through the regular setters.
        if (!restore(preset)) {
            setStrength((short) 0);
            setEnabled(false);
        }
    }

    @Override
    public final void setStrength(short str) {
        if (setStrengthMethod != null) {
            // The value is kept even while no instance exists, so getStrength still reports it.
            strength = str;
            if (virtualizer != null) {
                try {
                    setStrengthMethod.invoke(virtualizer, strength);
                } catch (Exception e) {
                    Log.e("Virtualizer", "setStrength(..) failed: ", e);
                }
            }
        }
    }

    @Override
    public final void setEnabled(boolean state) {
        if (setEnabledMethod != null) {
            enabled = state;

            // If it needs to be enabled (and not already active)
            if (enabled && ctorVirtualizer != null && virtualizer == null) {
                // A failed creation is only logged and leaves the instance null, so the call below
                // is skipped.
                try {
                    // Virtualizer(priority, audioSession)
                    virtualizer = ctorVirtualizer.newInstance(0, session);
                } catch (Exception e) {
                    Log.e("Virtualizer", "Failed to create virtualizer: ", e);
                }
            }

            if (virtualizer != null) {
                try {
                    // Disabling never creates an instance; it only reaches one that already
                    // exists.
                    setEnabledMethod.invoke(virtualizer, state);
                } catch (Exception e) {
                    Log.e("Virtualizer", "setEnabled(..) failed: ", e);
                }
            }
        }
    }

    @Override
    public final short getStrength() {
        // Returns the stored value, not one read back from the platform effect.
        return strength;
    }

    @Override
    public final void setPreset(String preset) {
        //NOP
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final void release() {
        if (releaseMethod != null && virtualizer != null) {
            try {
                releaseMethod.invoke(virtualizer);
            } catch (Exception e) {
                Log.e("Virtualizer", "release() failed: ", e);
            }
            // Cleared even when release throws, so a later setEnabled(true) builds a new instance
            // for the same session.
            virtualizer = null;
        }
    }

    @Override
    public final String getName() {
        return "Virtualizer";
    }
}
