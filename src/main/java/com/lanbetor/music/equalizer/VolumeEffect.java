/*
 * Exposes the music stream volume as an effect on the shared 0-1000 scale. It reads and writes the
 * system volume directly, so it keeps no state of its own and cannot be disabled.
 */
package com.lanbetor.music.equalizer;

import android.content.Context;
import android.media.AudioManager;

/**
 * Exposes the music stream volume as an effect with a 0-1000 strength
 */
public final class VolumeEffect extends AbstractAudioEffect {
    private int maxVolume;
    private AudioManager audioManager;
    
    public VolumeEffect(Context context) {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    public final void setStrength(short strength) {
        // Scaling uses integer division, which truncates: with a maximum of 15, strength 500 gives
        // 7500/1000 = 7.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, strength * maxVolume / 1000, 0);
    }

    @Override
    public final void setEnabled(boolean state) {
        //NOP
    }

    @Override
    public final short getStrength() {
        // The reverse scaling also truncates, so level 7 of 15 reads back as 466, not 500.
        return (short)(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1000 / maxVolume);
    }

    @Override
    public final void setPreset(String preset) {
        //NOP
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void release() {
        //NOP
    }

    @Override
    public final String getName() {
        return "Volume";
    }
}
