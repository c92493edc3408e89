/*
 * Passes the AudioFile read for a single track, or null on failure, to EditActivity.callBack.
 * setActivity swaps the target across configuration changes; while it is null, the result is
 * dropped.
 */
package com.lanbetor.music.tageditor;

import com.lanbetor.music.ResultCallback;
import org.jaudiotagger.audio.AudioFile;

final class TagLoadCallback implements ResultCallback {
    private EditActivity activity;

    public TagLoadCallback(EditActivity activity) {
        this.activity = activity;
    }

    public final void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object msg) {
        AudioFile f = (AudioFile) msg;
        if (activity != null) {
            activity.callBack(f);
        }
    }
}
