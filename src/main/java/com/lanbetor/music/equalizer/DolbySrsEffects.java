package com.lanbetor.music.equalizer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.lanbetor.music.MediaPlaybackService;
import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.settings.PlayerSettings;

/**
 * Class representing the supported Dolby and SRS effects on certain devices.
 * Provides access to them.
 */
public final class DolbySrsEffects {
    //0 is original, 1 is Dolby, 2 is srs
    //"Original", "Dolby", "SRS"
    private static boolean initialized = false;
    /**
     * Both flags are per process: init probes once, and later calls return the cached result
     * whatever settings are passed.
     */
    private static boolean enabled = false;
    
    /**
     * Gets the currently set Dolby/SRS effect id. Returns -1 if not enabled.
     * Assumes the effect has been initialized - throws an exception if it
     * hasn't (invalid method call)! Enabled property plays the role of sanity
     * checks.
     * 
     * @param container Setting container to retrieve the state from
     * @return The currently active effect id, -1 if none, 0-2 is the effect id
     * @throws IllegalStateException Invalid method call - effects HAVE to be initialized
     * (by using init) before calling this
     */
    public static synchronized int getEffectMode(PlayerSettings container) throws IllegalStateException {
        //Throw an exception as this is invalid!
        if (!initialized) {
            throw new IllegalStateException("DolbySRS effects haven't been initialized - use init(..) to initialize them");
        }
        
        //Read the effects
        if (enabled) {
            // UN, NS or any unknown stored name falls through to -1.
            String se = container.getDolbySrs();
            
            if ("Original".equals(se)) {
                return 0;
            } else if ("Dolby".equals(se)) {
                return 1;
            } else if ("SRS".equals(se)) {
                return 2;
            }
        }

        //None set/valid
        return -1;
    }

    /**
     * Checks if the Dolby/SRS effects are enabled. If not - skip the effects
     * and don't even bother.
     * 
     * @return Whether the effects are enabled
     */
    public static synchronized boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Tests if DolbySrs effects are enabled on your device and sets the proper
     * setting in the given settings container. The Dolby/SRS settings provided
     * will be used to attempt to apply the last selected effect.
     * 
     * @param context
     * @return
     */
    public static synchronized boolean init(Context context, PlayerSettings settings) {
        // Only the first call does any work. enabled starts true, so the probe paths that return
        // true keep it.
        if (!initialized) {
            initialized = true;
            enabled = true;
            
            //Devices flagged by the check don't get the effects
            if (DeviceCheck.isExcluded(context)) {
                // Returns without storing NS, so the check runs again in every new process.
                enabled = false;
                return enabled;
            }
            
            //If the latest type is assigned - apply it
            String srsSetting = settings.getDolbySrs();
            // Only a stored UN leads to probing. Any other saved name is re-applied, and NS,
            // stored after a failed probe below, keeps the effects off without probing again.
            if (!"UN".equals(srsSetting)) {
                if (!"NS".equals(srsSetting)) {
                    //Re-apply the saved effect
                    enabled = applyAudioParameters(context, srsSetting);
                } else {
                    enabled = false;
                }

                return enabled;
            }
            
            //Check if initializable
            if ("htc".equalsIgnoreCase(Build.MANUFACTURER)) {
                // Probing is limited to one manufacturer; every other device ends with NS stored.
                AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    String aParamsStr = am.getParameters("active_ap=Music;dolby_srs_eq;sound_effect_enable");
                    String effect = null, effectEnabled = null;
                    
                    //If it's not available - skip it (assign NS, disable)
                    int idxSrs = aParamsStr != null ? aParamsStr.indexOf("dolby_srs_eq=") : -1;
                    // A null reply or a missing key skips straight to storing NS.
                    if (idxSrs != -1) {
                        //Check for effect enabled
                        int idxEnabled = aParamsStr.indexOf("sound_effect_enable=");
                        
                        if (idxEnabled != -1) {
                            int effectIdx = aParamsStr.indexOf(";", idxEnabled);
                            if (effectIdx != -1) {
                                // 20 is the length of "sound_effect_enable="; the value runs to
                                // the next semicolon or to the end of the string.
                                effectEnabled = aParamsStr.substring(idxEnabled + 20,
                                 effectIdx);
                            } else {
                                effectEnabled = aParamsStr.substring(idxEnabled + 20);
                            }
                        }
                        
                        //If it's enabled - check what for
                        if ("off".equalsIgnoreCase(effectEnabled) || 
                         "".equals(effectEnabled)) {
                            // An empty or "off" switch is recorded as Original. If the switch key
                            // is absent, effectEnabled stays null and the effect name decides.
                            settings.setDolbySrs("Original");
                            settings.commit();
                            return true;
                        }
                        
                        int idx = aParamsStr.indexOf(";", idxSrs);
                        if (idx != -1) {
                            // 13 is the length of "dolby_srs_eq=", so
                            // "dolby_srs_eq=Original;sound_effect_enable=on" yields Original.
                            effect = aParamsStr.substring(idxSrs + 13, idx);
                        } else {
                            effect = aParamsStr.substring(idxSrs + 13);
                        }
                        // The device's current value is recorded in canonical case but not
                        // re-applied. An unrecognised name falls through to NS.
                        if ("Original".equalsIgnoreCase(effect)) {
                            settings.setDolbySrs("Original");
                            settings.commit();
                            return true;
                        } else if ("Dolby".equalsIgnoreCase(effect)) {
                            settings.setDolbySrs("Dolby");
                            settings.commit();
                            return true;
                        } else if ("SRS".equalsIgnoreCase(effect)) {
                            settings.setDolbySrs("SRS");
                            settings.commit();
                            return true;
                        }
                    }
                }
            }

            //Disable and don't re-check the next time for the whole life of
            //this app.
            settings.setDolbySrs("NS");
            settings.commit();
            
            enabled = false;
        }
        
        //Assume enabled/disabled
        return enabled;
    }
    
    /**
     * Sets the Dolby/SRS effect to the given id in the range of 0-2, if
     * failed to set this returns false, else true.
     * 
     * @param context
     * @param settings
     * @param effect
     * @return
     */
    public static synchronized boolean setEffectByIndex(Context context,
     PlayerSettings settings, int effect) {
        if (!initialized) {
            throw new IllegalStateException("DolbySRS effects haven't been " +
             "initialized - use init(..) to initialize them");
        }

        if (enabled) {
            String e = null;
            // An index outside 0-2 leaves e null, which returns false and leaves the settings
            // alone.
            if (effect == 0) {
                e = "Original";
            } else if (effect == 1) {
                e = "Dolby";
            } else if (effect == 2) {
                e = "SRS";
            }

            // The setting is stored only after the parameters have been sent.
            if (e != null && applyAudioParameters(context, e)) {
                settings.setDolbySrs(e);
                settings.commit();

                return true;
            }
        }
        return false;
    }

    /**
     * Sets the Dolby/SRS effect with the given name, if
     * failed to set this returns false, else true.
     *
     * @param context
     * @param settings
     * @param effect
     * @return
     */
    public static synchronized boolean setEffect(Context context,
     PlayerSettings settings, String effect) {
        if (!initialized) {
            throw new IllegalStateException("DolbySRS effects haven't been " +
                    "initialized - use init(..) to initialize them");
        }

        // A null name returns false without touching the settings. Any other name, known or not,
        // is sent as given.
        if (enabled && effect != null && applyAudioParameters(context, effect)) {
            settings.setDolbySrs(effect);
            settings.commit();

            return true;
        }

        return false;
    }

    /**
     * Applies the effect with the given name to the Music and Video streams
     * 
     * @param context
     * @param effect
     * @return Whether the audio manager was available
     */
    private static boolean applyAudioParameters(Context context, String effect) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Builds a string such as
            // "active_ap=Music;dolby_srs_eq=Original;sound_effect_enable=off". Every name other
            // than Original switches the effect on.
            StringBuilder sb = new StringBuilder();
            sb.append("active_ap=Music").append(';');

            sb.append("dolby_srs_eq=").append(effect).append(';');

            sb.append("sound_effect_enable=");
            if ("Original".equals(effect)) {
                sb.append("off");
            } else {
                sb.append("on");
            }

            //Pause playback around the parameter change while playing
            final IPlaybackService ims = MusicUtils.service;
            // Only while playing: pause, wait 100 ms, write, then resume. play() is still called
            // if pause() threw.
            if (ims != null && MediaPlaybackService.isPlaying()) {
                try {
                    ims.pause();
                } catch (Exception e) { /* never mind that */ }
                try {
                    Thread.sleep(100);
                } catch (Exception e) { /* never mind that */ }
                
                am.setParameters(sb.toString());
                
                try {
                    ims.play();
                } catch (Exception e) { /* never mind that */ }
            } else {
                am.setParameters(sb.toString());
            }
            // The builder is reused for the Video stream, which is written without pausing.
            sb.delete(0, sb.length());

            //A bit messy but we have to duplicate this for other streams
            sb.append("active_ap=Video").append(';');

            sb.append("dolby_srs_eq=").append(effect).append(';');

            sb.append("sound_effect_enable=");
            if ("Original".equals(effect)) {
                sb.append("off");
            } else {
                sb.append("on");
            }

            am.setParameters(sb.toString());
            
            // True means only that AudioManager was available, since setParameters reports no
            // result.
            return true;
        }
        
        return false;
    }
}
