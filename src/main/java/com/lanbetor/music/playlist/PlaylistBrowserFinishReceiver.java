/*
 * Finishes the playlist browser activity whenever a broadcast it is registered for arrives,
 * regardless of the intent's action or extras.
 */
package com.lanbetor.music.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlaylistBrowserFinishReceiver extends BroadcastReceiver {

    final PlaylistBrowserActivity activity;

    PlaylistBrowserFinishReceiver(PlaylistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
