package com.lanbetor.music.playlist;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.lanbetor.music.settings.PlayerSettings;

import java.util.Locale;

/**
 * The playlist list: the smart playlists first (the built-in ones the settings keep, then those
 * made in the editor), then the MediaStore rows of the query. Smart rows carry their negative ids.
 */
public final class PlaylistListLoader extends CursorLoader {
    private static final int[] BUILT_IN_IDS = { -1, -2, -3, -4, -5, -7 };

    private final String filter;

    public PlaylistListLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String filter) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.filter = filter;
    }

    @Override
    public Cursor loadInBackground() {
        return withSmartPlaylists(getContext(), PlayerSettings.create(getContext()), super.loadInBackground(), filter);
    }

    /** The smart playlists whose names match filter (all when null), above the rows of playlists. */
    public static Cursor withSmartPlaylists(Context context, PlayerSettings settings, Cursor playlists, String filter) {
        PlaylistManager manager = PlaylistManager.getInstance(context);
        boolean[] shown = { settings.isSmartPlaylistRecentlyAdded(), settings.isSmartPlaylistTopRated(),
                settings.isSmartPlaylistRecentlyPlayed(), settings.isSmartPlaylistMostPlayed(),
                settings.isSmartPlaylistLeastPlayed(), settings.isSmartPlaylistPd() };
        MatrixCursor smart = new MatrixCursor(
                new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME });
        for (int i = 0; i < BUILT_IN_IDS.length; i++) {
            if (shown[i]) {
                addRows(smart, manager.getPlaylistsOfType(BUILT_IN_IDS[i]), filter);
            }
        }
        // -20 is the id of the playlists made in the editor.
        addRows(smart, manager.getPlaylistsOfType(-20), filter);
        return new MergeCursor(new Cursor[] { smart, playlists });
    }

    private static void addRows(MatrixCursor rows, SmartPlaylist[] playlists, String filter) {
        for (int i = 0; i < playlists.length; i++) {
            String name = playlists[i].getName();
            if (filter == null || name.toLowerCase(Locale.getDefault())
                    .contains(filter.toLowerCase(Locale.getDefault()))) {
                rows.addRow(new Object[] { Long.valueOf(playlists[i].getId()), name });
            }
        }
    }
}
