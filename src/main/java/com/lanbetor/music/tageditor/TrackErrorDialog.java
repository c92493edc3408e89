/*
 * Shows a non-cancelable error alert naming a track path, with one acknowledge button whose
 * TrackErrorListener finishes the hosting activity. newInstance stores the path and player colour
 * in the fragment arguments, so onCreateDialog can rebuild the dialog from them.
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

public final class TrackErrorDialog extends BaseDialogFragment {
    public static TrackErrorDialog newInstance(SkinHelper helper, String path) {
        TrackErrorDialog frag = new TrackErrorDialog();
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

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Both the fragment and the builder are made non-cancelable, so back presses and outside
        // taps cannot dismiss it; the button is the only way out.
        setCancelable(false);
        builder.setMessage(String.format(res.getString(R.string.edittrack_error), path))
               .setTitle(res.getString(R.string.edittrack_error_title))
               .setCancelable(false)
               .setPositiveButton(res.getString(R.string.edittrack_error_ack), new TrackErrorListener(this, activity));

        AlertDialog dialog = builder.create();

        return dialog;
    }
}
