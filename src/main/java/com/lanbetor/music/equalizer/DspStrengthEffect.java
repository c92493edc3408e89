package com.lanbetor.music.equalizer;

import com.lanbetor.music.soundpack.SoundPackService;

/**
 * A strength effect of the sound pack (bass boost or virtualizer), chosen by name. The pack's
 * binder interface has no transaction for the strength or the enabled flag, so these are kept and
 * saved in the settings but not sent to the pack.
 */
abstract class DspStrengthEffect extends AbstractAudioEffect {

    /** Name of the pack's effect */
    private String effect;

    private short strength;

    private boolean enabled;

    /**
     * @param service the bound sound pack
     * @param effect the pack's effect name
     * @param state settings string, see AbstractAudioEffect
     */
    DspStrengthEffect(SoundPackService service, String effect, String state) {
        this.effect = effect;
        if (!restore(state)) {
            setStrength((short) 0);
            setEnabled(false);
        }
    }

    @Override
    public final void setStrength(short strength) {
        this.strength = strength;
    }

    @Override
    public final void setEnabled(boolean state) {
        enabled = state;
    }

    @Override
    public final short getStrength() {
        return strength;
    }

    /** Switches to the pack's effect of that name, keeping strength and enabled flag. */
    @Override
    public final void setPreset(String effect) {
        this.effect = effect;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final void release() {
        //NOP: the pack owns the effect
    }

    @Override
    public final String getName() {
        return effect;
    }
}
