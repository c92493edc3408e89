/*
 * Handles message 1, scheduled by the scan sessions. It cancels the current session, broadcasts
 * the tag-modified action for the session's last scanned path if there is one, then finishes the
 * activity with the session's state as the pending count.
 */
package com.lanbetor.music.tageditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class ScanResultHandler extends Handler {
    final EditActivity activity;

    ScanResultHandler(final EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
        case 1: {
            // currentTask is set in tagEditorSave before any message 1 is scheduled.
            this.activity.currentTask.cancel();
            String path = this.activity.currentTask.getScannedPath();
            if (path != null) {
                Intent intent = new Intent();
                intent.setAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
                intent.setData(Uri.fromFile(new File(path)));
                this.activity.sendBroadcast(intent);
            }
            this.activity.finish(true, this.activity.currentTask.getState());
        }
            // fall through
        default:
            break;
        }
    }
}
