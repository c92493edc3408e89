package com.lanbetor.music.browse;

import com.lanbetor.music.dialogs.SortMode;

final class ModeSwitchMap {
    /**
     * Each slot is set in its own try, so a missing SortMode field leaves only that slot at zero.
     */
    static final int[] modeOrdinals = new int[SortMode.values().length];

    static {
        try {
            modeOrdinals[SortMode.SIZE - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            modeOrdinals[SortMode.DATE - 1] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            modeOrdinals[SortMode.NAME - 1] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            modeOrdinals[SortMode.TYPE - 1] = 4;
        } catch (NoSuchFieldError e4) {
        }
    }
}
