/*
 * Opens the system folder picker from the write error dialog's grant button, then dismisses that
 * dialog.
 */
package com.lanbetor.music.tageditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class WriteErrorGrantListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final WriteErrorDialog dialog;
    
    WriteErrorGrantListener(WriteErrorDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The chosen tree comes back to the activity's onActivityResult under request code 42.
        activity.startActivityForResult(intent, 42);
        dialog.dismiss();
    }
}
