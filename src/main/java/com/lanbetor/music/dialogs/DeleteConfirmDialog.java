/*
 * Asks the user to confirm a deletion described by the caller's text, calling
 * DeleteCallback.onConfirmed only from the confirm button; cancel and back just dismiss.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class DeleteConfirmDialog extends BaseDialogFragment {
	public static DeleteConfirmDialog newInstance(SkinHelper skinHelper, String desc) {
		DeleteConfirmDialog dialog = new DeleteConfirmDialog();
		Bundle args = new Bundle();
		// Shown verbatim as the dialog message.
		args.putString("desc", desc);
		putPlayerColor(args, skinHelper);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Activity activity = getActivity();
		Resources resources = activity.getResources();
		String desc = getArguments().getString("desc");
		DeleteCallback callbackTarget = (DeleteCallback) getTargetFragment();
		// The target fragment takes precedence; without one the hosting activity must implement
		// DeleteCallback or the cast throws.
		DeleteCallback callback = callbackTarget != null ? callbackTarget : (DeleteCallback) activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(resources.getString(R.string.delete_item))
				.setMessage(desc)
				.setPositiveButton(resources.getString(R.string.confirm), new DeletePositiveListener(this, callback))
				.setNegativeButton(resources.getString(R.string.cancel), new DeleteNegativeListener(this))
				.setOnCancelListener(new DeleteCancelListener(this));
		
		return builder.create();
	}
}
