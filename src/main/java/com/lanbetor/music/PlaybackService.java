package com.lanbetor.music;

public interface PlaybackService extends TaskListener {

    void seekTo(long pos);

    void openTrack(String path, long duration, String albumTitle, String artistName, String artUri, String title);
}
