package com.lanbetor.music.equalizer;

import com.lanbetor.music.soundpack.SoundPackService;

/**
 * A virtualizer effect of the sound pack, chosen by name from SoundPackService.getVirtualizerEffects().
 */
public final class DspVirtualizerEffect extends DspStrengthEffect {

    /**
     * @param service the bound sound pack
     * @param effect the pack's effect name
     * @param state settings string, see AbstractAudioEffect
     */
    public DspVirtualizerEffect(SoundPackService service, String effect, String state) {
        super(service, effect, state);
    }
}
