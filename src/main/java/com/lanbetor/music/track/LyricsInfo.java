package com.lanbetor.music.track;

import java.io.Serializable;

/**
 * Holds one track's lyrics together with the album, artist and title they were looked up for.
 * Every field stays null until a setter is called.
 */
public final class LyricsInfo implements Serializable {
    /**
     * Shared instance whose fields are all null.
     */
    public static final LyricsInfo EMPTY = new LyricsInfo();
    private String lyrics;
    private String album;
    private String artist;
    private String title;

    /**
     * @return the album
     */
    public final String getAlbum() {
        return album;
    }

    /**
     * @param album the album to set
     */
    public final void setAlbum(final String album) {
        this.album = album;
    }

    /**
     * @return the artist
     */
    public final String getArtist() {
        return artist;
    }

    /**
     * @param artist the artist to set
     */
    public final void setArtist(final String artist) {
        this.artist = artist;
    }

    /**
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public final void setTitle(final String title) {
        this.title = title;
    }

    /**
     * @return the lyrics
     */
    public final String getLyrics() {
        return lyrics;
    }

    /**
     * @param lyrics the lyrics to set
     */
    public final void setLyrics(final String lyrics) {
        this.lyrics = lyrics;
    }
}
