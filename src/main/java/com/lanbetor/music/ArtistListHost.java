package com.lanbetor.music;

/**
 * Callbacks from the artist list to its host, beyond TaskListener's.
 */
public interface ArtistListHost extends TaskListener {
    void onTrackChanged(String trackTitle, long trackId, String artistName, String playlistId, String genre, boolean refreshAlbumList);

    void onArtistRemoved(long artistId);
}
