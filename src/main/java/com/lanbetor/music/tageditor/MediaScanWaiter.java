/*
 * Waits after a save for the media scanner to index the saved file, then signals the activity
 * through its saveHandler. accept receives the save result. On success it sets state to 1,
 * schedules a fallback message four seconds ahead and connects a MediaScannerConnection, whose
 * connect callback starts the scan of path. When the scan of that same path completes, the pending
 * message is replaced by one due in half a second. On failure the activity is finished with false.
 */
package com.lanbetor.music.tageditor;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Message;

import com.lanbetor.music.ResultCallback;

final class MediaScanWaiter
implements
    EditSession,
    MediaScannerConnection.MediaScannerConnectionClient,
    ResultCallback {

    /**
     * Set once the matching scan completes, when the save failed, or by cancel; later scan
     * callbacks are then ignored.
     */
    private boolean cancelled;
    private String path;
    private String scannedPath;
    private MediaScannerConnection connection;
    private EditActivity activity;
    private int state, progress;

    public MediaScanWaiter(EditActivity activity, String path) {
        this.activity = activity;
        this.path = path;
        progress = 0;
        // -1 until a successful save is reported, then 1.
        state = -1;
        cancelled = false;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public int getMaxProgress() {
        // Always -1; accept also passes -1 as the maximum to showProgress.
        return -1;
    }

    @Override
    public void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getScannedPath() {
        return scannedPath;
    }

    @Override
    public void accept(Object result) {
        Boolean success = (Boolean)result;

        // With no activity attached, the result is dropped and no scan starts.
        if (activity != null) {
            if (success != null && success) {
                state = 1;
                progress = 1;
                activity.showProgress(progress, -1);

                Message message = activity.saveHandler.obtainMessage(1);
                // Fallback: message 1 arrives after 4000 ms even if the scan never reports
                // completion.
                activity.saveHandler.sendMessageDelayed(message, 4000);

                connection = new MediaScannerConnection(activity, this);
                connection.connect();
            }
            else {
                cancelled = true;
                activity.finish(false);
            }
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        connection.scanFile(path, null);
    }
    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (!cancelled) {
            // Only the path given to the constructor is matched; callbacks for other paths are
            // ignored.
            if (path.equals(this.path)) {
                cancelled = true; 
                scannedPath = path;
                if (activity != null) {
                    Message message = activity.saveHandler.obtainMessage(1);
                    // Removes the pending 4000 ms fallback before queueing the 500 ms message, so
                    // only one message 1 is left waiting.
                    activity.saveHandler.removeMessages(1);
                    activity.saveHandler.sendMessageDelayed(message, 500);
                }
            }
        }
    }
}
