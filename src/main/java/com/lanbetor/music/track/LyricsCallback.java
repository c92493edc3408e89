/*
 * Delivers a LyricsInfo result to DisplayLyricsActivity, but only while that activity is still
 * waiting for this very callback.
 */
package com.lanbetor.music.track;

import com.lanbetor.music.ResultCallback;

final class LyricsCallback implements ResultCallback {
    private DisplayLyricsActivity activity;

    public LyricsCallback(final DisplayLyricsActivity activity) {
        this.activity = activity;
    }

    public final void setActivity(final DisplayLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(final Object o) {
        final LyricsInfo lyricsInfo = (LyricsInfo) o;
        // A null activity, or a callback that is no longer lyricsHolder.listener, drops its
        // result. Clearing the listener first makes the result show at most once.
        if (this.activity != null && this.activity.lyricsHolder.listener == this) {
            this.activity.lyricsHolder.listener = null;
            this.activity.showLyrics(lyricsInfo);
        }
    }
}
