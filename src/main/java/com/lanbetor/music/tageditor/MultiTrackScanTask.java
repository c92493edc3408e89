/*
 * Save session for group edits. The commit task reports rewritten file paths through onProgress
 * and a positive value through onResult. onResult switches the dialog to the MediaStore stage and
 * connects a MediaScannerConnection, which then scans every collected path. Each completed scan
 * pushes a 4-second message 1 on the activity's saveHandler further out; once every path is
 * scanned it is rescheduled for 500 ms, and ScanResultHandler finishes the screen.
 */
package com.lanbetor.music.tageditor;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Message;

import com.lanbetor.music.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MultiTrackScanTask implements MediaScannerConnection.MediaScannerConnectionClient,
        TaskCallback, EditSession {
    private EditActivity activity;
    /**
     * Holds the positive value given to onResult; getState returns it, and ScanResultHandler
     * passes it to finish as the pending count.
     */
    private int savedTrackId;
    private int scannedCount;
    private long[] trackIds;
    private boolean cancelled;
    private MediaScannerConnection scanner;
    /**
     * Synchronized because it is filled by onProgress and emptied by scanner callbacks; the
     * iteration in onMediaScannerConnected also locks it, as iterating a synchronized list
     * requires.
     */
    private List pendingPaths;
    /**
     * 0 while tags are written, 1 while scanning, matching the states of
     * EditActivity.showProgress.
     */
    private int stage;
    private String scannedPath;

    public MultiTrackScanTask(final EditActivity activity,
            final long[] trackIds) {
        this.activity = activity;
        this.stage = 0;
        this.pendingPaths = Collections.synchronizedList(new ArrayList(
                trackIds.length));
        this.trackIds = trackIds;
        this.savedTrackId = -1;
        this.cancelled = false;
    }

    @Override
    public final int getProgress() {
        return this.stage;
    }

    @Override
    public final void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object msg) {
        // With no activity attached, nothing happens, including no scan.
        Integer trackId = (Integer) msg;
        if (this.activity != null) {
            if (trackId != null && trackId.intValue() > 0) {
                this.savedTrackId = trackId.intValue();
                this.stage = 1;
                this.activity.showProgress(this.stage, -1);
                Message message = this.activity.saveHandler.obtainMessage(1);
                // Timeout so the screen still finishes if the scanner never reports back.
                this.activity.saveHandler.sendMessageDelayed(message, 4000L);
                this.scanner = new MediaScannerConnection(
                        this.activity, this);
                this.scanner.connect();
            } else {
                // A null or non-positive value ends the edit at once as unsuccessful.
                this.cancelled = true;
                this.activity.finish(false);
            }
        }
    }

    @Override
    public final void onProgress(Object[] arr) {
        String[] values = (String[]) arr;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    this.pendingPaths.add(values[i]);
                }
            }
            // Counts every entry, null ones included. Multiplying before dividing keeps integer
            // precision: 3 of 12 tracks gives 300 / 12 = 25, whereas 3 / 12 would give 0.
            this.scannedCount += values.length;
            if (this.activity != null) {
                this.activity.showProgress(this.stage, this.scannedCount * 100
                        / this.trackIds.length);
            }
        }
    }

    @Override
    public final int getMaxProgress() {
        return this.scannedCount * 100 / this.trackIds.length;
    }

    @Override
    public final int getState() {
        return this.savedTrackId;
    }

    @Override
    public final String getScannedPath() {
        return this.scannedPath;
    }

    @Override
    public final void cancel() {
        // Stops onScanCompleted from handling results that arrive after cancel.
        this.cancelled = true;
        if (this.scanner != null) {
            this.scanner.disconnect();
        }
    }

    @Override
    public final void onMediaScannerConnected() {
        synchronized (this.pendingPaths) {
            for (int j = 0; j < this.pendingPaths.size(); j++) {
                this.scanner.scanFile(
                        (String) this.pendingPaths.get(j), null);
            }
        }
    }

    @Override
    public final void onScanCompleted(String scannedPath, Uri uri) {
        if (!this.cancelled) {
            // remove returns false for a path not in the list, so the timeout is not pushed back
            // for it.
            if (this.pendingPaths.remove(scannedPath)) {
                this.scannedPath = scannedPath;
                EditActivity current = this.activity;
                if (current != null) {
                    current.saveHandler.removeMessages(1);
                    Message message = current.saveHandler.obtainMessage(1);
                    current.saveHandler.sendMessageDelayed(message,
                            4000L);
                }
            }
            // When every path is done, cancelled is set so later callbacks are ignored, and the
            // finish is brought forward to 500 ms.
            if (this.pendingPaths.size() == 0) {
                this.cancelled = true;
                if (this.activity != null) {
                    this.activity.saveHandler.removeMessages(1);
                    Message message = this.activity.saveHandler
                            .obtainMessage(1);
                    this.activity.saveHandler.sendMessageDelayed(
                            message, 500L);
                }
            }
        }
    }
}
