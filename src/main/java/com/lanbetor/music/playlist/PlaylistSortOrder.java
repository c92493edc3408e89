/*
 * Lists the sort choices for smart playlists; each has a group, the column it sorts on and an
 * ORDER BY fragment. Text sorts order by MediaStore key columns where these exist. Numeric sorts
 * add ASC or DESC to the rating, last_played or play_count columns.
 */
package com.lanbetor.music.playlist;

import android.provider.MediaStore;

/**
 * Representa una opción de ordenación de listas de reproducción.
 *
 */
public enum PlaylistSortOrder {
    /**
     * random has group 0 and a null column and orderBy, so it supplies no ORDER BY.
     */
    random          (0, null, null),
    title           (SortKind.TEXT, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TITLE_KEY),
    album           (SortKind.TEXT, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_KEY),
    artist          (SortKind.TEXT, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_KEY),
    highestrating   (SortKind.NUMERIC, "rating", "rating DESC"),
    lowestrating    (SortKind.NUMERIC, "rating", "rating ASC"),
    mostrecentlyplayed  (SortKind.NUMERIC, "last_played", "last_played DESC"),
    leastrecentlyplayed (SortKind.NUMERIC, "last_played", "last_played ASC"),
    mostoftenplayed (SortKind.NUMERIC, "play_count", "play_count DESC"),
    leastoftenplayed(SortKind.NUMERIC, "play_count", "play_count ASC"),
    mostrecentlyadded   (SortKind.TEXT, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_ADDED + " DESC"),
    leastrecentlyadded  (SortKind.TEXT, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_ADDED + " ASC"),
    tracknum        (SortKind.TEXT, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.TRACK),
    ;

    /**
     * These fields are public and not final, so a change made through one reference affects every
     * use of that constant.
     */
    public int group;
    public String column;
    public String orderBy;

    private PlaylistSortOrder(int group, String column, String orderBy) {
        this.group = group;
        this.column = column;
        this.orderBy = orderBy;
    }
}
