/*
 * Handles the write error dialog's cancel button by finishing the activity passed in; the dialog
 * reference is stored, but onClick acts on the activity alone.
 */
package com.lanbetor.music.tageditor;

import android.app.Activity;
import android.content.DialogInterface;

final class WriteErrorCancelListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final WriteErrorDialog dialog;
    
    WriteErrorCancelListener(WriteErrorDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        activity.finish();
    }
}
