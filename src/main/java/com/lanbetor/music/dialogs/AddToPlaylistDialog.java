/*
 * Builds a pick list of places to add to: an optional favorites row, an optional now-playing row,
 * a new-playlist row, then every named playlist from the media store sorted by name. Three
 * parallel lists hold each row's action code, label and playlist id. They stay index-aligned, so a
 * picked position maps to one entry in each. The lists go to EntryPickListener together with a
 * callback, which is the target fragment or else the host activity. The two factory methods choose
 * which optional rows appear through boolean arguments.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

import java.util.ArrayList;

public final class AddToPlaylistDialog extends BaseDialogFragment {

    private static final String FAVORITES = "favorites";
    private static final String NOWPLAYING = "nowplaying";

    /**
     * Favorites row on and now-playing row off; with favorites on, the title uses the general
     * add-to string.
     */
    public static AddToPlaylistDialog newFavorites(SkinHelper pc) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();

        Bundle args = new Bundle();
        args.putBoolean(FAVORITES, true);
        args.putBoolean(NOWPLAYING, false);
        putPlayerColor(args, pc);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Now-playing row on and favorites row off, so the title falls to the add-to-playlist string.
     */
    public static AddToPlaylistDialog newNowPlaying(SkinHelper pc) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();

        Bundle args = new Bundle();
        args.putBoolean(FAVORITES, false);
        args.putBoolean(NOWPLAYING, true);
        putPlayerColor(args, pc);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();

        Resources res = activity.getResources();
        ContentResolver resolver = activity.getContentResolver();
        String[] cols = new String[] {
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME
        };
        // The selection drops playlists with an empty name. Column 0 is the id and column 1 the
        // name, and the loop below reads them by index.
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols,
                "name != ''", null, MediaStore.Audio.Playlists.NAME);

        boolean partyMode = false;
        IPlaybackService playbackService = MusicUtils.service;
        if (playbackService != null) {
            try {
                // A failed remote call leaves partyMode false, so the row keeps the ordinary
                // now-playing label.
                partyMode = playbackService.getShuffleMode() == 2;
            } catch (RemoteException e) {
            }
        }

        ArrayList<Integer> actions = new ArrayList<Integer>();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Long> ids = new ArrayList<Long>();

        // Item kinds: 72 favorites, 12 now playing, 4 new playlist, 3 existing playlist
        Bundle args = getArguments();
        // A missing key counts as true, so a bundle lacking these keys would show both optional
        // rows.
        boolean addFavorites = args.getBoolean(FAVORITES, true);
        if (addFavorites) {
            actions.add(72);
            names.add(res.getString(R.string.favorites_title));
            // -1 marks rows that are not a stored playlist; only media-store rows carry a real id.
            ids.add(-1L);
        }
        if (args.getBoolean(NOWPLAYING, true)) {
            actions.add(12);
            names.add(partyMode ?
                    res.getString(R.string.partyshuffle_title) :
                    res.getString(R.string.nowplaying_title));
            ids.add(-1L);
        }
        actions.add(4);
        names.add(res.getString(R.string.new_playlist));
        ids.add(-1L);

        // With no cursor or no rows, the list ends at the new-playlist entry. With two stored
        // playlists and both optional rows on, there are five rows in all.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                actions.add(3);
                names.add(cursor.getString(1));
                ids.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }
        // Closed once every row is copied into the lists, since nothing later reads from the
        // cursor.
        if (cursor != null) {
            cursor.close();
        }

        String[] nameArray = new String[names.size()];
        names.toArray(nameArray);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The target fragment is preferred. Otherwise the activity must implement
        // ItemPickCallback, or the cast throws ClassCastException.
        ItemPickCallback listener = (ItemPickCallback) getTargetFragment();
        if (listener == null) {
            listener = (ItemPickCallback) activity;
        }
        builder.setTitle(addFavorites ? R.string.add_to : R.string.add_to_playlist)
            .setItems(nameArray, new EntryPickListener(this, listener, actions, names, ids));

        return builder.create();
    }
}
