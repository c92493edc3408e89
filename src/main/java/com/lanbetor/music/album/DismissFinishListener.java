/*
 * Finishes the activity captured at construction whenever the dialog reports a click, whatever the
 * button index, so the not-found dialog closes its whole screen.
 */
package com.lanbetor.music.album;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissFinishListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final AlbumNotFoundDialog dialog;

    DismissFinishListener(AlbumNotFoundDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.activity.finish();
    }

}
