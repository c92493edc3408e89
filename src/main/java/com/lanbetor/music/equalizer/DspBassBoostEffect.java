package com.lanbetor.music.equalizer;

import com.lanbetor.music.soundpack.SoundPackService;

/**
 * A bassboost effect of the sound pack, chosen by name from SoundPackService.getBassBoostEffects().
 */
public final class DspBassBoostEffect extends DspStrengthEffect {

    /**
     * @param service the bound sound pack
     * @param effect the pack's effect name
     * @param state settings string, see AbstractAudioEffect
     */
    public DspBassBoostEffect(SoundPackService service, String effect, String state) {
        super(service, effect, state);
    }
}
