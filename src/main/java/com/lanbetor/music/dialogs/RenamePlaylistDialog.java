/*
 * Shows a text field prefilled with the current playlist name and wires four helpers around it.
 * RenamePlaylistClickListener applies the name, and RenameCancelClickListener and
 * RenameDismissListener close without change. PlaylistNameWatcher keeps the positive button's
 * state and label in step with the text. The id and original name come from the arguments set in
 * newRenameInstance, and the id's sign decides whether the media store or PlaylistManager is used.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetor.music.R;
import com.lanbetor.music.playlist.PlaylistManager;
import com.lanbetor.music.rows.SkinHelper;

public final class RenamePlaylistDialog extends BaseDialogFragment {

    private static final String PLAYLIST_ID = "originalid";
    private static final String PLAYLIST_NAME = "originalname";

    public static RenamePlaylistDialog newRenameInstance(SkinHelper pc,
            long id, String originalName) {
        RenamePlaylistDialog dialog = new RenamePlaylistDialog();

        Bundle args = new Bundle();
        args.putLong(PLAYLIST_ID, id);
        args.putString(PLAYLIST_NAME, originalName);
        putPlayerColor(args, pc);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Activity activity = getActivity();

        Resources res = activity.getResources();
        final PlaylistManager mgr = PlaylistManager.getInstance(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.create_playlist, null);
        TextView prompt = (TextView) view.findViewById(R.id.prompt);
        final EditText text = (EditText) view.findViewById(R.id.playlist);

        Bundle args = getArguments();
        final long playlistId = args.getLong(PLAYLIST_ID);
        final String originalName = args.getString(PLAYLIST_NAME);
        final OnPlaylistRenamedListener listener =
                (OnPlaylistRenamedListener) getTargetFragment();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(res.getString(R.string.renameplaylist))
            .setPositiveButton(res.getString(R.string.create_playlist_create_text),
                    new RenamePlaylistClickListener(this, text, playlistId, activity,
                            originalName, mgr, listener))
            .setNegativeButton(res.getString(R.string.cancel),
                    new RenameCancelClickListener(this));
        builder.setOnCancelListener(new RenameDismissListener(this));
        // Created before the watcher is added, because the watcher needs this AlertDialog to reach
        // its positive button.
        final AlertDialog dialog = builder.create();

        // The format string receives the original name twice.
        prompt.setText(String.format(getString(R.string.rename_playlist_same_prompt),
                originalName, originalName));
        text.setText(originalName);
        // Places the cursor after the prefilled name; for "Rock" that is position 4.
        text.setSelection(originalName.length());

        // Added after setText, so prefilling runs no check; the button starts enabled with the
        // create label until the first edit.
        text.addTextChangedListener(new PlaylistNameWatcher(this, text, dialog,
                mgr, playlistId, originalName));

        dialog.setView(view);

        return dialog;
    }
}
