package com.lyrics.api;

import android.content.Context;

/**
 * Stand-in for the outside lyrics app's client SDK, which can't be had. The app is absent on this
 * host, so the client is never connected and has no default source: the player takes its own
 * lyrics path.
 */
public final class LyricsSource {

    public LyricsSource(Context context) {
    }

    /**
     * Whether the lyrics app is there to be the default lyrics source.
     */
    public boolean getDefaultSource() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * Binds to the lyrics app; without the app nothing connects.
     */
    public void connect() {
    }

    public void release() {
    }

    /**
     * Has the lyrics app show the lyrics of a song. Only valid while connected, which this
     * stand-in never is.
     */
    public void showLyrics(Context context, String title, String artist, String album) {
        throw new IllegalStateException("The lyrics app is not connected");
    }
}
