package com.lanbetor.music.music;

/**
 * A rating update POJO
 */
public final class RatingUpdate {
    /**
     * Tags are normalized like TrackKey. The rating is on the zero-to-five scale that setRating
     * converts to 0 to 255.
     */
    public final String title;
    public final String artist;
    public final String album;
    public final String path;
    public final int rating;

    public RatingUpdate(String title, String artist, String album, String path, int rating) {
        this.title = "<unknown>".equals(title) ? "unknown" : title;
        this.artist = "<unknown>".equals(artist) ? "unknown" : artist;
        this.album = "<unknown>".equals(album) ? "unknown" : album;
        this.path = path;
        this.rating = rating;
    }
}
