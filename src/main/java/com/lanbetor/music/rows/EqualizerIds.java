/*
 * Carries the equalizer screen's view ids as public fields that the constructor fills one by one:
 * twenty single ids for the preamp, presets, effects and volume controls, then nine per-band
 * arrays. Nothing is checked, so a 0 or a null array passes through unchanged.
 */
package com.lanbetor.music.rows;

/**
 * View ids for the equalizer screen. An id of 0 means the view is absent. The arrays hold one id
 * per band, ten in all.
 */
public final class EqualizerIds {
    public int titleId;
    public int preampId;
    /**
     * preampAltId and volumeAltId hold the second id given for the preamp and for the volume boost
     * (preampV and volumeBoostV).
     */
    public int preampAltId;
    /** The preamp reset button. */
    public int presetsButtonId;
    public int presetNameId;
    public int presetsLabelId;
    public int menuId;
    public int resetId;
    public int editId;
    public int saveId;
    public int enableToggleId;
    public int virtualizerId;
    public int virtualizerLabelId;
    public int envEffectId;
    public int envEffectLabelId;
    public int bassBoostId;
    public int bassBoostLabelId;
    public int volumeId;
    public int volumeAltId;
    public int volumeLabelId;
    public int[] bandViewIds;
    public int[] bandMinLabelIds;
    public int[] bandMaxLabelIds;
    public int[] bandMidLabelIds;
    public int[] bandFreqLabelIds;
    public int[] bandExtraViewIds;
    public int[] bandButtonIds;
    public int[] bandSliderIds;
    public int[] bandSliderAltIds;

    /**
     * Each field takes the argument at the same position, so the order of the twenty ints and nine
     * arrays must match the callers. Names differ in places: presetNameId gets presetsSpinner,
     * presetsLabelId gets presetsSpinnerTitle, bandExtraViewIds gets space, bandButtonIds gets
     * icon and bandSliderIds gets seekbar.
     */
    public EqualizerIds(int title, int preamp, int preampV, int preampReset, int presetsSpinner, int presetsSpinnerTitle, int menu,
            int reset, int edit, int save, int enabled, int virtualizer, int virtualizerTitle, int envEffect, int envEffectTitle,
            int bassBoost, int bassBoostTitle, int volumeBoost, int volumeBoostV, int volumeBoostTitle, int[] band, int[] minRange,
            int[] maxRange, int[] centerRange, int[] freq, int[] space, int[] icon, int[] seekbar, int[] seekbarV) {
        titleId = title;
        preampId = preamp;
        preampAltId = preampV;
        presetsButtonId = preampReset;
        presetNameId = presetsSpinner;
        presetsLabelId = presetsSpinnerTitle;
        menuId = menu;
        resetId = reset;
        editId = edit;
        saveId = save;
        enableToggleId = enabled;
        virtualizerId = virtualizer;
        virtualizerLabelId = virtualizerTitle;
        envEffectId = envEffect;
        envEffectLabelId = envEffectTitle;
        bassBoostId = bassBoost;
        bassBoostLabelId = bassBoostTitle;
        volumeId = volumeBoost;
        volumeAltId = volumeBoostV;
        volumeLabelId = volumeBoostTitle;
        // The arrays are stored by reference, not copied, so a caller that later changes an
        // element changes what these fields hold.
        bandViewIds = band;
        bandMinLabelIds = minRange;
        bandMaxLabelIds = maxRange;
        bandMidLabelIds = centerRange;
        bandFreqLabelIds = freq;
        bandExtraViewIds = space;
        bandButtonIds = icon;
        bandSliderIds = seekbar;
        bandSliderAltIds = seekbarV;
    }
}
