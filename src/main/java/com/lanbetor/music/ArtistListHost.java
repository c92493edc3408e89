/*
 * Host callbacks for track changes, artist removal and favorites changes, extending TaskListener.
 */
package com.lanbetor.music;

public interface ArtistListHost extends TaskListener {
    void onTrackChanged(String action, long artistId, String artistName, String genre, String genreName, boolean refreshAlbumList);

    void onArtistRemoved(long artistId);

    void onFavoritesChanged();
}
