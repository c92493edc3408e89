/*
 * Callbacks for a background album art save. Each progress report reloads the art, schedules a
 * delayed handler message and broadcasts the album id. The final result then shows either a saved
 * notice or a failure notice.
 */
package com.lanbetor.music;

import android.content.Intent;
import android.os.Message;

final class AlbumArtTask extends NamedIdItem {
    private final long albumId;
    private final String albumName;
    final MediaPlaybackActivity activity;

    public AlbumArtTask(MediaPlaybackActivity activity, long albumId, String albumName) {
        this.activity = activity;
        this.albumId = albumId;
        this.albumName = albumName;
    }

    @Override
    public final void onResult(Object result) {
        Integer intResult = (Integer)result;
        // A positive value is passed on to showSavedMessage; zero or a negative value shows the
        // failure message.
        if (intResult.intValue() > 0) {
            activity.showSavedMessage(intResult.intValue());
        } else {
            MediaPlaybackActivity.showArtFailure(activity);
        }
    }

    @Override
    public final void onProgress(Object[] array) {
        MediaPlaybackActivity.callLoadAlbumArt(activity, albumId, albumName);
        // Clearing any pending message 3 first keeps only one queued, so each progress report
        // restarts the 500 ms delay.
        activity.handler.removeMessages(3);
        Message msg = activity.handler.obtainMessage(3);
        activity.handler.sendMessageDelayed(msg, 500L);
        Intent intent = new Intent();
        intent.setAction("com.tbig.lanbetor.albumartupdate");
        intent.putExtra("albumid", albumId);
        activity.sendBroadcast(intent);
    }
}
