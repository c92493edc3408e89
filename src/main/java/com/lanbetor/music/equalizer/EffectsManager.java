package com.lanbetor.music.equalizer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.lanbetor.music.MediaPlaybackService;
import com.lanbetor.music.R;
import com.lanbetor.music.soundpack.SoundPackService;
import com.lanbetor.music.settings.PlayerSettings;

public final class EffectsManager {
    /** Equalizer */
    private static EqualizerEffect eqEffect;
    
    /** Reverb */
    private static EqualizerPreset reverbEffect;
    
    /** DSP or software effects */
    private static AudioEffect virtualizerEffect, bassBoostEffect;
    
    private static boolean dspMode;
    
    private static SoundPackService dspService;
   
    /**
     * Retrieves the state of the installed sound pack.
     * 
     * @param context
     * @return 1 - compatible version of the package (version code 12 or later),
     * 2 - incompatible version of the package, 0 - not installed or without services
     */
    public static int getSoundPackStatus(Context context) {
        // Only one branch can run, so the OR just sets 1 or 2. A missing package leaves 0.
        int ret = 0;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tbig.lanbetor.soundpack", PackageManager.GET_SERVICES);
            // Version code 12 is the boundary: 12 and above counts as compatible, anything below
            // is reported as the wrong version.
            if (packageInfo != null && packageInfo.services != null && packageInfo.services.length > 0 &&
             packageInfo.versionCode >= 12) {
                ret |= 0x01;
            } else if (packageInfo != null && packageInfo.services != null && packageInfo.services.length > 0 &&
             packageInfo.versionCode < 12) {
                ret |= 0x02;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //Safe to ignore
        }
        
        return ret;
    }
    
    /**
     * Does the re-initialization of the underlying effects, they ARE
     * re-created here.
     * 
     * @param context
     * @param settings
     * @param mps
     * @param dsp Whether to force initializing in DSP mode or not.
     * if set to false - will init non-dsp effects
     */
    public static synchronized void initEffects(Context context, PlayerSettings settings, 
     MediaPlaybackService mps, boolean dsp) {
        // Every previous effect is released before new ones bind to the session. A slot whose
        // creation fails below therefore stays null.
        int session = mps.getAudioSessionId();
        dspMode = dsp;
        // Cleared first and set again only after the DSP effects are built, so the effect-name
        // queries return null in native mode or when the service is missing.
        dspService = null;
        
        //Release just in case
        releaseEqualizer();
        releaseReverb();
        releaseVirtualizer();
        releaseBassBoost();

        // Each effect has its own try block so one failure doesn't stop the others. Reverb is only
        // created in this native mode, so getReverb returns null in DSP mode.
        if (!dspMode) {
            //Equalizer init
            try {
                //Create & assign
                eqEffect = new NativeEqualizerEffect(session, settings.getAeEqualizer());
            } catch (Exception e) {
                Log.e("AudioEffects", "Failed to initialize native eq: ", e);
            }
            
            //Reverb init
            NativeReverbEffect nre = null;
            // Reverb is enabled exactly when its restored strength is non-zero. If the constructor
            // throws, nre is still null and nothing is released.
            try {
                nre = new NativeReverbEffect(context, settings.getAeReverb());
                //Needed to set enable/disable (a bit ugly)
                if (nre.getStrength() != 0) {
                    nre.setEnabled(true);
                } else {
                    nre.setEnabled(false);
                }
                
                reverbEffect = nre;
            } catch (Exception e) {
                Log.e("AudioEffects", "Failed to initialize native reverb: ", e);
                if (nre != null) {
                    nre.release();
                }
            }
            
            //BassBoost init
            BassBoostEffect bassBoost = null;
            // Strengths run 0-1000, and anything below 10 counts as off: 9 disables the effect, 10
            // enables it.
            try {
                bassBoost = new BassBoostEffect(session, 
                 settings.getAeBassBoost());
                
                //Disable the effect if the strength is too low
                if (bassBoost.getStrength() < 10) {
                    bassBoost.setEnabled(false);
                } else {
                    bassBoost.setEnabled(true);
                }
                
                bassBoostEffect = bassBoost;
            } catch (Exception e) {
                Log.e("AudioEffects", "Failed to init bass boost: ", e);
                if (bassBoost != null) {
                    bassBoost.release();
                }
            }
            
            //Virtualizer init
            VirtualizerEffect virt = null;
            // Same threshold as bass boost: a restored strength below 10 of 1000 disables the
            // effect.
            try {
                virt = new VirtualizerEffect(session, 
                 settings.getAeVirtualizer());
                
                //Disable the effect if the strength is too low
                if (virt.getStrength() < 10) {
                    virt.setEnabled(false);
                } else {
                    virt.setEnabled(true);
                }
                
                virtualizerEffect = virt;
            } catch (Exception e) {
                Log.e("AudioEffects", "Failed to init virtualizer: ", e);
                if (virt != null) {
                    virt.release();
                }
            }
        } else {
            // With no sound pack service every effect slot stays null, since all were released
            // above.
            SoundPackService sps = mps.getSoundPackService();
            if (sps != null) {
                //DSP Equalizer
                try {
                    eqEffect = new DspEqualizerEffect(sps,
                     settings.getAeSpEqualizer());
                } catch (Exception e) {
                    Log.e("AudioEffects", "Failed to initialize DSP eq: ", e);
                }
                
                //BassBoost
                try {
                    bassBoostEffect = new DspBassBoostEffect(sps,
                     settings.getEffectBb(), settings.getAeBassBoost());
                } catch (Exception e) {
                    Log.e("AudioEffects", "Failed to initialize DSP BB: ", e);
                }
                
                //Virtualizer
                try {
                    virtualizerEffect = new DspVirtualizerEffect(sps,
                     settings.getEffectVirtualizer(), settings.getAeVirtualizer());
                } catch (Exception e) {
                    Log.e("AudioEffects", "Failed to initialize DSP SW: ", e);
                }
                
                dspService = sps;
            } else {
                Log.e("AudioEffects", "Called init of sound effects with " +
                 "NULL sound pack service (sound pack service failed?)!");
            }
        }
    }
    
    /**
     * Writes the current effect states to the settings and commits them.
     * 
     * @param settings
     */
    public static synchronized void saveSettings(PlayerSettings settings) {
        //Object we just set the settings on
        if (eqEffect != null) {
            // The equalizer keeps a separate setting per mode, while bass boost and virtualizer
            // share one key across both modes.
            if (!dspMode) {
                settings.setAeEqualizer(eqEffect.getState());
            } else {
                settings.setAeSpEqualizer(eqEffect.getState());
            }
        }
        
        if (reverbEffect != null) {
            settings.setAeReverb(reverbEffect.getState());
        }
        
        saveBassBoost(settings);
        saveVirtualizer(settings);

        // A single commit after all effects are written.
        settings.commit();
    }
    
    /**
     * Sets a new bassbost preset (effect passed as effect-string dependent
     * on the implementation). Saves the current bass boost to the provided
     * settings container first.
     * 
     * @param effect
     * @param settings
     */
    public static synchronized void setBassBoostPreset(String effect,
     PlayerSettings settings) {
        //Container effect to set settings on
        saveBassBoost(settings);
        // Order matters: the current state is saved and committed before setPreset replaces it.
        // The native bass boost ignores presets, so there only the save has an effect.
        settings.commit();

        //Re-load the new effect
        if (bassBoostEffect != null) {
            bassBoostEffect.setPreset(effect);
        }
    }
    
    /**
     * Checks if sound effects are supported.
     * 
     * @return True if supported, false otherwise
     */
    public static boolean isSupported() {
        // The android.media.audiofx effect classes exist from API level 9.
        return Build.VERSION.SDK_INT >= 9;
    }
    
    /**
     * Updates the mode we are in (software/dsp version) and applies
     * it to the internal variable.
     * 
     * @return Whether DSP mode should be used.
     */
    public static synchronized boolean updateEnabledState(Context context,
     PlayerSettings settings) {
        final int pack = EffectsManager.getSoundPackStatus(context);
        boolean useDsp = settings.isUseDspPack();
        // A DSP preference with no pack installed is switched off in the settings. A wrong-version
        // pack only shows a toast, and native effects are used.
        if (useDsp && pack == 0) {
            settings.disableDspPack();
            settings.commit();
        } else if (pack == 2) {
            Toast.makeText(context, R.string.dsp_pack_wrong_version, 
             Toast.LENGTH_LONG).show();
        }
        
        boolean ret = pack == 1 && useDsp;
        // On a mode change every effect is released and left null; initEffects has to run again
        // before any effect is usable.
        if (ret != dspMode) {
            releaseAll();
            dspMode = ret;
        }
        
        return ret;
    }
    
    /**
     * Disables the equalizer and resets it's state in the settings.
     * 
     * @param settings Where to put the state
     */
    public static synchronized void disableEq(PlayerSettings settings) {
        // Clears only the key of the current mode, and does nothing at all when no equalizer
        // exists.
        if (eqEffect != null) {
        if (!dspMode) {
            settings.setAeEqualizer(null);
        } else {
            settings.setAeSpEqualizer(null);
        }
        settings.commit();

        //Re-load the new effect
        eqEffect.loadPreset(null);
        }
    }
    
    /**
     * Sets a new virtualizer preset (effect passed as effect-string dependent
     * on the implementation). Saves the current virtualizer to the provided
     * settings container first.
     * 
     * @param effect
     * @param settings
     */
    public static synchronized void setVirtualizerPreset(String effect,
     PlayerSettings settings) {
        //Container effect to set settings on
        saveVirtualizer(settings);
        settings.commit();

        //Re-load the new effect
        if (virtualizerEffect != null) {
            virtualizerEffect.setPreset(effect);
        }
    }
    
    /**
     * Queries the names of bass boost effects available.
     * Returns null if there is no sound pack service, or if
     * the query fails.
     * 
     * @return Effect names or NULL if not available
     */
    public static synchronized String[] getBassBoostEffects() {
        if (dspService != null) {
            try {
                return dspService.getBassBoostEffects();
            } catch (Exception e) {
                Log.e("AudioEffects", "Failed to query BB effects: ", e);
            }
        }
        return null;
    }
    
    private static void saveBassBoost(PlayerSettings settings) {
        if (bassBoostEffect != null) {
            settings.setAeBassBoost(bassBoostEffect.getState());
        }
    }
    
    /**
     * Queries the names of sw effects available.
     * Returns null if there is no sound pack service, or if
     * the query fails.
     * 
     * @return Effect names or NULL if not available
     */
    public static synchronized String[] getVirtualizerEffects() {
        if (dspService != null) {
            try {
                return dspService.getVirtualizerEffects();
            } catch (Exception e) {
                Log.e("AudioEffects", "Failed to query SW effects: ", e);
            }
        }
        return null;
    }
    
    /**
     * Releases all of the effects
     */
    public static synchronized void releaseAll() {
        releaseEqualizer();
        releaseReverb();
        releaseVirtualizer();
        releaseBassBoost();
        // Dropping the service makes the effect-name queries return null until the next DSP init.
        dspService = null;
    }
    
    private static void saveVirtualizer(PlayerSettings settings) {
        if (virtualizerEffect != null) {
            settings.setAeVirtualizer(virtualizerEffect.getState());
        }
    }
    
    //Getters
    /**
     * Returns the reverb effect object
     * 
     * @return
     */
    public static synchronized EqualizerPreset getReverb() {
        return reverbEffect;
    }
    
    /**
     * Returns the Virtualizer AudioEffect
     * 
     * @return
     */
    public static synchronized AudioEffect getVirtualizer() {
        return virtualizerEffect;
    }
    
    /**
     * Returns the Bassboost AudioEffect
     * 
     * @return
     */
    public static synchronized AudioEffect getBassBoost() {
        return bassBoostEffect;
    }
    
    /**
     * Returns the Equalizer effect
     * 
     * @return
     */
    public static synchronized EqualizerEffect getEqualizer() {
        return eqEffect;
    }
    
    //Private
    /**
     * Releases the equalizer
     */
    private static void releaseEqualizer() {
        if (eqEffect != null) {
            eqEffect.release();
            eqEffect = null;
        }
    }
    
    /**
     * Releases the reverb
     */
    private static void releaseReverb() {
        if (reverbEffect != null) {
            reverbEffect.release();
            reverbEffect = null;
        }
    }
    
    /**
     * Releases the virtualizer
     */
    private static void releaseVirtualizer() {
        if (virtualizerEffect != null) {
            virtualizerEffect.release();
            virtualizerEffect = null;
        }
    }
    
    /**
     * Releases the bass boost
     */
    private static void releaseBassBoost() {
        if (bassBoostEffect != null) {
            bassBoostEffect.release();
            bassBoostEffect = null;
        }
    }
}
