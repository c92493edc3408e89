/*
 * Hides the player activity's action bar whenever any message reaches this handler, whatever the
 * message holds.
 */
package com.lanbetor.music.video;

import android.os.Handler;
import android.os.Message;

final class ControlsHideHandler extends Handler
{
    final VideoPlayerActivity activity;

    ControlsHideHandler(VideoPlayerActivity activity)
    {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message message)
    {
        activity.actionBar.hide();
    }
}
