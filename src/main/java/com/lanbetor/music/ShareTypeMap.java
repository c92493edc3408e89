package com.lanbetor.music;

import com.lanbetor.music.dialogs.SortMode;

/**
 * Maps each share choice (a SortMode value, 1-based) to the case used by
 * MediaPlaybackActivity.onShareTypeChosen: 1 artist art, 2 album art, 3 audio file, 4 text only.
 */
public final class ShareTypeMap {
    public static final int[] TYPES = new int[SortMode.values().length];

    static {
        // A missing constant raises NoSuchFieldError, which is swallowed so the others still load.
        try {
            TYPES[SortMode.ARTIST_ART - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            TYPES[SortMode.ALBUM_ART - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            TYPES[SortMode.AUDIO_FILE - 1] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            TYPES[SortMode.NONE - 1] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
