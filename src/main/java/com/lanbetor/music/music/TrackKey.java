/*
 * Identifies a track by title, artist, album and path, turning a "<unknown>" tag into "unknown" so
 * keys built from either spelling match. equals and hashCode both cover all four fields and treat
 * null as an ordinary value.
 */
package com.lanbetor.music.music;

public final class TrackKey {
    public final String title;
    public final String artist;
    public final String album;
    public final String path;

    public TrackKey(String title, String artist, String album, String path) {
        // Only the exact string "<unknown>" is replaced; null and other values are kept as given.
        this.title = "<unknown>".equals(title) ? "unknown" : title;
        this.artist = "<unknown>".equals(artist) ? "unknown" : artist;
        this.album = "<unknown>".equals(album) ? "unknown" : album;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof TrackKey) {
            TrackKey that = (TrackKey)o;
            // Two nulls count as equal; a null against a non-null does not.
            boolean titleEq = (this.title == null && that.title == null ||
                    (this.title != null && this.title.equals(that.title)));
            boolean artistEq = (this.artist == null && that.artist == null ||
                    (this.artist != null && this.artist.equals(that.artist)));
            boolean albumEq = (this.album == null && that.album == null ||
                    (this.album != null && this.album.equals(that.album)));
            boolean dataEq = (this.path == null && that.path == null ||
                    (this.path != null && this.path.equals(that.path)));
            if (titleEq && artistEq && albumEq && dataEq) {
                equals = true;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // The hash is a plain sum, so swapping title and artist gives the same hash even though
        // equals then fails.
        int hash = 0;
        if (title != null) {
            hash += title.hashCode();
        }
        if (artist != null) {
            hash += artist.hashCode();
        }
        if (album != null) {
            hash += album.hashCode();
        }
        if (path != null) {
            hash += path.hashCode();
        }
        return hash;
    }
}
