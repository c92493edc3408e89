/*
 * Carries work from the UI thread to the ArtistArtPreloader worker: kind 0 holds new track id and
 * artist name arrays, and kind 1 holds an Integer centre position.
 */
package com.lanbetor.music.artist;

final class ArtistQueueMessage {
    public final Object first;
    public final Object second;
    public final int kind;

    public ArtistQueueMessage(Object first) {
        this.kind = 1;
        this.first = first;
        this.second = null;
    }

    public ArtistQueueMessage(Object trackIds, Object artistNames) {
        this.kind = 0;
        this.first = trackIds;
        this.second = artistNames;
    }
}
