package com.lanbetor.music.browse;

final class ModeSwitchMap {
    /**
     * Each slot is set in its own try, so a missing FolderSortMode field leaves only that slot at zero.
     */
    static final int[] modeOrdinals = new int[FolderSortMode.values().length];

    static {
        try {
            modeOrdinals[FolderSortMode.SIZE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            modeOrdinals[FolderSortMode.DATE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            modeOrdinals[FolderSortMode.NAME.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            modeOrdinals[FolderSortMode.TYPE.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
    }
}
