/*
 * Applies the rename when the positive button is pressed. A playlist with id 0 or more is renamed
 * in the media store, and a side file named after it is moved to the new name. A negative id goes
 * through PlaylistManager.renamePlaylist instead. After either path the listener gets the id and
 * the old and new names, and a toast confirms. An empty field skips all of this, and the dialog
 * closes in every case.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import com.lanbetor.music.R;
import com.lanbetor.music.playlist.PlaylistManager;

import java.io.File;

final class RenamePlaylistClickListener implements DialogInterface.OnClickListener {
    final RenamePlaylistDialog fragment;
    final EditText text;
    final long playlistId;
    final Activity activity;
    final String originalName;
    final PlaylistManager playlists;
    final OnPlaylistRenamedListener listener;

    RenamePlaylistClickListener(RenamePlaylistDialog fragment, EditText text,
            long playlistId, Activity activity, String originalName,
            PlaylistManager playlists, OnPlaylistRenamedListener listener) {
        this.fragment = fragment;
        this.text = text;
        this.playlistId = playlistId;
        this.activity = activity;
        this.originalName = originalName;
        this.playlists = playlists;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Not trimmed here, unlike the watcher's check, so leading or trailing spaces are saved as
        // typed.
        CharSequence name = text.getText().toString();
        // toString never yields null, so only the length test decides; an empty field just
        // dismisses.
        if (name != null && name.length() > 0) {
            if (playlistId >= 0) {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.Playlists.NAME, name.toString());
                // Updates the row whose _id matches, passing the id as a bound string argument.
                resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, "_id=?",
                        new String[] {
                            Long.valueOf(playlistId).toString()
                        });

                // Side file is the name plus ".m3u.ppo" under LanbeTor/Playlists, e.g.
                // "Rock.m3u.ppo" becomes "Chill.m3u.ppo". The renameTo result is ignored, so a
                // missing old file raises no error.
                String oldFilename = originalName + ".m3u.ppo";
                File folder = new File(Environment.getExternalStorageDirectory(),
                        "/LanbeTor/Playlists");
                File oldFile = new File(folder, oldFilename);
                String newFilename = name.toString() + ".m3u.ppo";
                File newFile = new File(folder, newFilename);
                oldFile.renameTo(newFile);
            } else {
                playlists.renamePlaylist(originalName, name.toString());
            }

            // This is the target fragment cast in the dialog. It is called whether or not the
            // update matched a row or the file rename succeeded.
            listener.onRenamed(playlistId, originalName, name.toString());
            Toast.makeText(activity, R.string.playlist_renamed_message, Toast.LENGTH_SHORT)
                    .show();
        }
        dialog.dismiss();
    }
}
