/*
 * Declares callbacks for a track starting, changing, stopping and pausing, on top of
 * TaskListener's.
 */
package com.lanbetor.music;

public interface TrackEventListener extends TaskListener {
    void onPlayStarted(String mediaId, long trackId);

    void onPlayChanged(String mediaId, String id, long playbackHandle);

    void onPlayStopped(String mediaId, long trackId);

    void onPlayPaused(String mediaId, long trackId);
}
