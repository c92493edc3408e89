package com.lanbetor.music;

public interface PlaybackService extends TaskListener {

    void seekTo(long pos);

    void openTrack(String action, long albumId, String artist, String artistName, String genre, String genreName);

    void onFavoritesChanged();
}
