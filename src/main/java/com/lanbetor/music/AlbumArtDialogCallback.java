/*
 * Handles the result of an album art change made from a dialog. It first closes the activity's
 * progress dialog if one is showing. On success it then reloads the art, schedules a delayed
 * handler message, broadcasts the album id and shows a saved notice.
 */
package com.lanbetor.music;

import android.content.Intent;
import android.os.Message;

final class AlbumArtDialogCallback implements ResultCallback {
    private long albumId;
    private String albumName;
    final MediaPlaybackActivity activity;

    public AlbumArtDialogCallback(MediaPlaybackActivity activity, long albumId, String albumName) {
        this.activity = activity;
        this.albumId = albumId;
        this.albumName = albumName;
    }

    @Override
    public final void accept(Object result) {
        // A null result counts as failure, so only the progress dialog is dismissed.
        Boolean success = (Boolean)result;
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }

        if (success != null && success.booleanValue()) {
            MediaPlaybackActivity.callLoadAlbumArt(activity, albumId, albumName);
            // Removing any pending message 3 before sending a new one keeps only one queued, so
            // repeated successes restart the 500 ms delay.
            activity.handler.removeMessages(3);
            Message msg = activity.handler.obtainMessage(3);
            activity.handler.sendMessageDelayed(msg, 500L);
            Intent intent = new Intent();
            intent.setAction("com.tbig.lanbetor.albumartupdate");
            intent.putExtra("albumid", albumId);
            activity.sendBroadcast(intent);
            activity.showSavedMessage(1);
        }
    }
}
