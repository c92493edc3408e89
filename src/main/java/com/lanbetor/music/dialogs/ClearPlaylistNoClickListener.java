/*
 * Negative button of the clear-playlist dialog: starts a PlaylistUpdateTask for the stored
 * playlist name and id, then dismisses the dialog.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanbetor.music.playlist.PlaylistUpdateTask;

final class ClearPlaylistNoClickListener implements DialogInterface.OnClickListener {
    final ClearPlaylistDialog fragment;
    final Activity activity;
    final String name;
    final long id;

    ClearPlaylistNoClickListener(ClearPlaylistDialog fragment,
            Activity activity, String name, long id) {
        this.fragment = fragment;
        this.activity = activity;
        this.name = name;
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed right after execute returns, without waiting for the task's
        // result.
        new PlaylistUpdateTask(activity, name, id).execute();
        dialog.dismiss();
    }
}
