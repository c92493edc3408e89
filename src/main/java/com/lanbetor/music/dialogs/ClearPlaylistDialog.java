/*
 * Asks, after a playlist was cleared, whether to rebuild it, with a checkbox to remember the
 * answer. The playlist id and name travel in the arguments. The positive listener saves the
 * checkbox, writes the saved playlist's tracks back into the playlist with that id, and notifies
 * the target fragment. The negative listener runs a PlaylistUpdateTask for the same name and id.
 * Cancel is turned off, so one of the two buttons must close it.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

public final class ClearPlaylistDialog extends BaseDialogFragment {

    private static final String PLAYLIST_ID = "plistid";
    private static final String PLAYLIST_NAME = "plistname";

    public static ClearPlaylistDialog newClearInstance(SkinHelper pc, long id, String name) {
        ClearPlaylistDialog dialog = new ClearPlaylistDialog();

        Bundle args = new Bundle();
        args.putLong(PLAYLIST_ID, id);
        args.putString(PLAYLIST_NAME, name);
        putPlayerColor(args, pc);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();

        Resources res = activity.getResources();
        PlayerSettings settings = PlayerSettings.create(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.playlist_cleared_dialog, null);

        // This same CheckBox goes to the positive listener, which reads its state only at click
        // time.
        CheckBox check = (CheckBox) view.findViewById(R.id.playlist_cleared_always);

        Bundle args = getArguments();
        // Both button listeners get these values, so they act on exactly the id and name given to
        // newClearInstance.
        final long id = args.getLong(PLAYLIST_ID);
        final String name = args.getString(PLAYLIST_NAME);
        // The caller must set a target fragment that implements OnPlaylistClearedListener, or the
        // cast throws.
        final OnPlaylistClearedListener listener =
                (OnPlaylistClearedListener) getTargetFragment();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Cancel is set off on both the fragment and the builder. For a DialogFragment the
        // fragment flag governs back presses, so the builder flag alone would not block them.
        setCancelable(false);

        builder.setTitle(res.getString(R.string.playlist_cleared_title))
            .setCancelable(false)
            .setPositiveButton(res.getString(R.string.playlist_cleared_yes),
                    new ClearPlaylistYesClickListener(this, settings, check, name,
                            activity, id, listener))
            .setNegativeButton(res.getString(R.string.playlist_cleared_no),
                    new ClearPlaylistNoClickListener(this, activity, name, id));
        builder.setView(view);

        return builder.create();
    }
}
