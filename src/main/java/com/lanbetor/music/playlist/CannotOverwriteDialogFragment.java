/*
 * Shows a cancelable alert saying that the playlist named in the arguments cannot be overwritten.
 * It has a single acknowledge button that only dismisses the alert. newInstance stores the name
 * and the player color in the arguments bundle, and onCreateDialog reads the name back to fill the
 * formatted message.
 */
package com.lanbetor.music.playlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.BaseDialogFragment;
import com.lanbetor.music.rows.SkinHelper;

public final class CannotOverwriteDialogFragment extends BaseDialogFragment {
	
	public static CannotOverwriteDialogFragment newInstance(SkinHelper theme, String name) { 
		CannotOverwriteDialogFragment df = new CannotOverwriteDialogFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        putPlayerColor(args, theme);
        df.setArguments(args);
        
        return df;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
       
        // The name is read from the arguments, so it is still there after the fragment is
        // recreated. A missing key puts null into the message.
        CharSequence name = getArguments().getString("name");
        builder.setMessage(activity.getString(R.string.spleditor_cannot_overwrite_msg, name))
        .setTitle(activity.getString(R.string.spleditor_missing_fields_title))
        .setCancelable(true)
        .setPositiveButton(activity.getString(R.string.spleditor_ack),
                    new CannotOverwriteDismissListener(this));

        return builder.create();
    }
}
