/*
 * Checks the rename field on every edit and updates the positive button of the rename dialog. A
 * blank name disables the button. For a negative playlist id, a name that PlaylistManager already
 * holds disables it, unless that playlist's id is -20. When enabled, the label becomes overwrite
 * if the manager has the name and it differs from the original.
 */
package com.lanbetor.music.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.lanbetor.music.R;
import com.lanbetor.music.playlist.PlaylistManager;
import com.lanbetor.music.playlist.SmartPlaylist;

final class PlaylistNameWatcher implements TextWatcher {
    final RenamePlaylistDialog fragment;
    final EditText text;
    final AlertDialog dialog;
    final PlaylistManager mgr;
    final long playlistId;
    final String originalName;

    PlaylistNameWatcher(RenamePlaylistDialog fragment,
            final EditText text, final AlertDialog dialog,
            final PlaylistManager mgr, final long playlistId, final String originalName) {
        this.fragment = fragment;
        this.text = text;
        this.dialog = dialog;
        this.mgr = mgr;
        this.playlistId = playlistId;
        this.originalName = originalName;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
            int before, int count) {
        // Reads the field rather than the CharSequence argument and trims it, so a name of only
        // spaces counts as empty.
        String name = text.getText().toString().trim();
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        boolean valid = true;
        // If the name is already used...
        if (name.length() != 0 && playlistId < 0) {
            SmartPlaylist pl = mgr.getPlaylist(name);
            valid = pl == null ||
                    pl.getId() == -20;
        }
        if (name.length() == 0 || !valid) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
            // A taken name reaches this branch only when getPlaylist returned null or a playlist
            // with id -20, and then gets the overwrite label. Retyping the original name keeps the
            // create label.
            if (playlistId < 0 &&
                    mgr.hasPlaylist(name) &&
                    !originalName.equals(name)) {
                button.setText(R.string.create_playlist_overwrite_text);
            } else {
                button.setText(R.string.create_playlist_create_text);
            }
        }
    }
}
