/*
 * Positive button of the clear-playlist dialog. It stores the checkbox as the always-restore
 * setting and loads the saved playlist by name. It then resolves that playlist to media ids and
 * writes them into the playlist with the given id, then notifies the listener.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.playlist.Playlist;
import com.lanbetor.music.settings.PlayerSettings;

final class ClearPlaylistYesClickListener implements DialogInterface.OnClickListener {
    final ClearPlaylistDialog fragment;
    final PlayerSettings settings;
    final CheckBox checkBox;
    final String name;
    final Activity activity;
    final long id;
    final OnPlaylistClearedListener listener;

    ClearPlaylistYesClickListener(ClearPlaylistDialog fragment,
            PlayerSettings settings, CheckBox checkBox, String name,
            Activity activity, long id, OnPlaylistClearedListener listener) {
        this.fragment = fragment;
        this.settings = settings;
        this.checkBox = checkBox;
        this.name = name;
        this.activity = activity;
        this.id = id;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Saved before anything else, so the choice is kept even when no tracks resolve.
        settings.setPlistAlwaysRestore(checkBox.isChecked());
        Playlist playlist = Playlist.loadNamed(name);
        long[] ids = playlist.resolveMediaIds(activity);
        // With zero resolved ids, nothing is written and the listener is not called; the dialog
        // still closes.
        if (ids.length > 0) {
            MusicUtils.writePlaylistMembers(activity, ids, name, id, true);
            listener.onCleared();
        }
        dialog.dismiss();
    }
}
