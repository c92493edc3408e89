/*
 * Shows a non-cancellable technical error notice whose single button finishes the host activity.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class TechnicalErrorDialog extends BaseDialogFragment {
	/**
	 * Its arguments carry only the player colour.
	 */
	public static TechnicalErrorDialog newInstance(SkinHelper skinHelper) {
		TechnicalErrorDialog dialog = new TechnicalErrorDialog();
		Bundle args = new Bundle();

		putPlayerColor(args, skinHelper);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		Resources r = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// setCancelable(false) blocks back-press and outside-touch dismissal, so the acknowledge
		// button, which finishes the activity, is the way out.
		builder.setMessage(r.getString(R.string.technical_error))
			.setTitle(r.getString(R.string.technical_error_title))
			.setCancelable(false)
			.setPositiveButton(r.getString(R.string.technical_error_ack), new FinishActivityListener(this, activity));
		return builder.create();
	}
}
