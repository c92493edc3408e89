/*
 * Builds a one-row summary cursor for a playlist header. A non-negative id uses the inherited
 * CursorLoader query of the playlist's members, while a negative id is resolved through
 * PlaylistManager and queried as a smart playlist. Both paths give rows with an artist id column,
 * which are counted without repeats and closed before the summary row is returned.
 */
package com.lanbetor.music.playlist;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.lanbetor.music.R;
import com.lanbetor.music.settings.PlayerSettings;

import java.util.HashSet;

/**
 * The header row of a playlist's song list: its name, its kind (PLIST_TYPE) and the number of
 * artists among its songs under folder (NUMBER_ARTISTS). Negative ids are smart playlists.
 */
public final class PlaylistInfoLoader extends CursorLoader {
    private final String name;
    private final long playlistId;
    private final String folder;

    public PlaylistInfoLoader(Context context, String name, long playlistId, String folder) {
        // With a folder, the pattern folder + "/%" keeps only files under it, so "/sdcard/Music"
        // matches "/sdcard/Music/x/a.mp3" but not "/sdcard/Music2/a.mp3"; with a null folder there
        // is no selection and every member is read.
        super(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[] { MediaStore.Audio.AudioColumns.ARTIST_ID },
                folder != null ? MediaStore.Audio.AudioColumns.DATA + " LIKE ?" : null,
                folder != null ? new String[] { folder + "/%" } : null, null);
        this.name = name;
        this.playlistId = playlistId;
        this.folder = folder;
    }

    @Override
    public Cursor loadInBackground() {
        Context context = getContext();
        Cursor songs;
        if (playlistId < 0) {
            // When no smart playlist is found, an empty cursor stands in and the artist count
            // comes out 0.
            SmartPlaylist playlist = PlaylistManager.getInstance(context).getPlaylistOrFirstOfType(name, (int) playlistId);
            songs = playlist != null ? playlist.query(context, PlayerSettings.create(context), folder, null)
                    : SmartPlaylist.emptyCursor();
        } else {
            songs = super.loadInBackground();
        }
        HashSet<Long> artists = new HashSet<Long>();
        if (songs != null) {
            // The smart playlist query must include the artist id column, or this throws.
            int column = songs.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST_ID);
            while (songs.moveToNext()) {
                // The set drops repeats, so artist ids 7, 7, 9 give a count of 2.
                artists.add(Long.valueOf(songs.getLong(column)));
            }
            songs.close();
        }
        MatrixCursor row = new MatrixCursor(new String[] { "_id", "name", "PLIST_TYPE", "NUMBER_ARTISTS" });
        row.addRow(new Object[] { Long.valueOf(playlistId), name,
                context.getString(playlistId < 0 ? R.string.plist_type_smart : R.string.plist_type_playlist),
                Integer.valueOf(artists.size()) });
        return row;
    }
}
