/*
 * Shows a non-cancelable alert about files that cannot be written, naming the single path when one
 * was given. The grant button goes to WriteErrorGrantListener, which asks for a document tree. The
 * cancel button goes to WriteErrorCancelListener, which finishes the activity. newInstance keeps
 * the path and player colour in the arguments, so the dialog can be rebuilt from them.
 */
package com.lanbetor.music.tageditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.BaseDialogFragment;
import com.lanbetor.music.rows.SkinHelper;

public final class WriteErrorDialog extends BaseDialogFragment {
    public static WriteErrorDialog newInstance(SkinHelper helper, String path) {
        WriteErrorDialog frag = new WriteErrorDialog();
        Bundle args = new Bundle();
        args.putString("path", path);
        putPlayerColor(args, helper);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources res = activity.getResources();
        String path = getArguments().getString("path");

        String error = null;

        // A null path selects the message for several files; otherwise the path is formatted into
        // the single-file message.
        if (path != null) {
            error = String.format(res.getString(R.string.edittrack_write_error), path);
        }
        else {
            error = res.getString(R.string.edittrack_write_error_multiple);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The fragment and the builder are both non-cancelable, so the user must pick one of the
        // two buttons.
        setCancelable(false);
        builder.setMessage(error)
               .setTitle(res.getString(R.string.edittrack_write_error_title))
               .setCancelable(false)
               .setPositiveButton(res.getString(R.string.edittrack_error_grant), new WriteErrorGrantListener(this, activity))
               .setNegativeButton(res.getString(R.string.edittrack_error_cancel), new WriteErrorCancelListener(this, activity));

        AlertDialog dialog = builder.create();

        return dialog;
    }
}
