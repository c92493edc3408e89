package com.lanbetor.music.dialogs;

/**
 * What ShareMusicDialog attaches when a song is shared, as 1-based int constants in the order
 * of the dialog's rows. Receivers index their tables with the value minus one.
 */
public final class SortMode {
    public static final int NONE = 1;

    public static final int ALBUM_ART = 2;

    public static final int ARTIST_ART = 3;

    public static final int AUDIO_FILE = 4;

    private static final int[] VALUES = new int[]{
            NONE,
            ALBUM_ART,
            ARTIST_ART,
            AUDIO_FILE
    };

    private SortMode() {
    }

    /**
     * Every constant, in ascending order.
     */
    public static int[] values() {
        return VALUES.clone();
    }
}
