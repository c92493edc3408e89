package com.lanbetor.music.equalizer;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Wrapper for the android.media.audiofx.BassBoost class
 */
public final class BassBoostEffect extends AbstractAudioEffect {
    private static Method releaseMethod, setEnabledMethod, setStrengthMethod;
    private static Constructor ctorBassBoost;

    static {
        // Any failure here, including the class being absent on the running platform, leaves the
        // constructor null so no instance is ever created; methods resolved before the failure
        // stay set.
        try {
            //Reflectively fetch the bass boost class
            Class<?> bassBoostClass = Class.forName("android.media.audiofx.BassBoost");
            ctorBassBoost = bassBoostClass.getDeclaredConstructor(int.class, int.class);
            setEnabledMethod = bassBoostClass.getMethod("setEnabled", boolean.class);
            setStrengthMethod = bassBoostClass.getDeclaredMethod("setStrength", short.class);
            releaseMethod = bassBoostClass.getMethod("release");
        } catch (Throwable e) {
            Log.e("BassBoost", "Failed to init bass boost: ", e);
            ctorBassBoost = null;
        }
    }

    /**
     * Wrapped android.media.audiofx.BassBoost instance, created on first enable.
     */
    private Object bassBoost;

    /** Audio session ID (for BassBoost) */
    private final int session;

    /** Whether the bass boost is enabled */
    private boolean enabled;

    /** The current bassboost strength */
    private short strength;

    /**
     * Creates a new Bassboost wrapper for the audio session. If the preset
     * can't be restored, the effect starts disabled at zero strength.
     * 
     * @param session
     *            Audio session ID
     */
    public BassBoostEffect(int session, String preset) {
        // Assigned before restore so that an instance created while restoring binds to this
        // session.
        this.session = session;

        if (!restore(preset)) {
            setStrength((short) 0);
            setEnabled(false);
        }
    }

    @Override
    public final void setStrength(short str) {
        if (setStrengthMethod != null) {
            // The value is kept only when the method was resolved, so getStrength stays at 0 where
            // the effect is unavailable.
            strength = str;
            if (bassBoost != null) {
                try {
                    setStrengthMethod.invoke(bassBoost, strength);
                } catch (Exception e) {
                    Log.e("BassBoost", "setStrength(..) failed: ", e);
                }
            }
        }
    }

    @Override
    public final void setEnabled(boolean state) {
        if (setEnabledMethod != null) {
            enabled = state;

            // If it needs to be enabled (and not already active)
            if (enabled && ctorBassBoost != null && bassBoost == null) {
                // Created lazily on the first enable, at priority 0 on this session. Disabling
                // keeps the instance, so re-enabling reuses it.
                try {
                    // BassBoost(priority, audioSession)
                    bassBoost = ctorBassBoost.newInstance(0, session);
                } catch (Exception e) {
                    Log.e("BassBoost", "Failed to create bass boost: ", e);
                }
                // Runs even when creation failed, and then only stores the value. Strength is
                // pushed before the enable call below, so a new instance starts at the stored
                // level.
                setStrength(strength); // Apply the stored strength to the new instance
            }

            if (bassBoost != null) {
                try {
                    setEnabledMethod.invoke(bassBoost, enabled);
                } catch (Exception e) {
                    Log.e("BassBoost", "setEnabled(..) failed: ", e);
                }
            }
        }
    }

    @Override
    public final short getStrength() {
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
        // The reference is dropped even when the release call throws, so the next enable builds a
        // fresh instance.
        if (releaseMethod != null && bassBoost != null) {
            try {
                releaseMethod.invoke(bassBoost);
            } catch (Exception e) {
                Log.e("BassBoost", "release() failed: ", e);
            }
            bassBoost = null;
        }
    }

    @Override
    public final String getName() {
        return "BassBoost";
    }
}
