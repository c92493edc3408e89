/*
 * Asks the user to confirm overwriting the playlist named in the arguments. newInstance stores the
 * name and the player color. onCreateDialog builds a cancelable alert: its overwrite button
 * dismisses the alert and then calls saveConfirmed on the host, while its cancel button only
 * dismisses it.
 */
package com.lanbetor.music.playlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.BaseDialogFragment;
import com.lanbetor.music.rows.SkinHelper;

public final class OverwriteConfirmDialogFragment extends BaseDialogFragment {
	
	public static OverwriteConfirmDialogFragment newInstance(SkinHelper theme, String name) { 
		OverwriteConfirmDialogFragment df = new OverwriteConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        putPlayerColor(args, theme);
        df.setArguments(args);
        
        return df;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
   	// The host must be an SPLEditActivity, because the confirm button calls saveConfirmed() on
   	// it.
   	SPLEditActivity activity = (SPLEditActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
       
        // Reading the name from the arguments keeps it available after the fragment is recreated.
        CharSequence name = getArguments().getString("name");
        builder.setMessage(activity.getString(R.string.spleditor_overwrite_msg, name))
        .setTitle(activity.getString(R.string.spleditor_overwrite_confirm_title))
        .setCancelable(true)
        .setPositiveButton(activity.getString(R.string.spleditor_overwrite),
                    new OverwriteConfirmListener(this, activity))
        .setNegativeButton(activity.getString(R.string.spleditor_cancel),
                        new OverwriteCancelListener(this));

        return builder.create();
    }
}
