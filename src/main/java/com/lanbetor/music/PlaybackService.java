/*
 * Extends TaskListener with callbacks for album art changes, opening tracks and favorites changes.
 */
package com.lanbetor.music;

public interface PlaybackService extends TaskListener {

    void onAlbumArtChanged(long albumId);

    void openTrack(String action, long albumId, String artist, String artistName, String genre, String genreName);

    void onFavoritesChanged();
}
