/*
 * Shows a non-cancelable error alert with one acknowledge button that dismisses it. newInstance
 * stores only the player color, and the message and title come from string resources.
 */
package com.lanbetor.music.playlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.BaseDialogFragment;
import com.lanbetor.music.rows.SkinHelper;

public final class ErrorDialogFragment extends BaseDialogFragment {
	
	public static ErrorDialogFragment newInstance(SkinHelper theme) { 
		ErrorDialogFragment df = new ErrorDialogFragment();
        Bundle args = new Bundle();
        putPlayerColor(args, theme);
        df.setArguments(args);
        
        return df;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Both the fragment and the builder are marked non-cancelable, so back presses and outside
        // touches do not close the alert; only the button does.
        setCancelable(false);
       
        builder.setMessage(String.format(activity.getString(R.string.spleditor_error_msg)))
        .setTitle(activity.getString(R.string.spleditor_missing_fields_title))
        .setCancelable(false)
        .setPositiveButton(activity.getString(R.string.spleditor_ack),
                    new ErrorDismissListener(this));

        return builder.create();
    }
}
