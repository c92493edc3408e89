/*
 * Handles the error dialog's button by finishing the activity it was given, whichever button was
 * pressed; the dialog reference is only stored.
 */
package com.lanbetor.music.tageditor;

import android.app.Activity;
import android.content.DialogInterface;

final class TrackErrorListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final TrackErrorDialog dialog;
    
    TrackErrorListener(TrackErrorDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        activity.finish();
    }
}
