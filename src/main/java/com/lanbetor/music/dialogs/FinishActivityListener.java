/*
 * Finishes the given activity when the dialog button it is attached to is pressed;
 * TechnicalErrorDialog uses it for its acknowledge button.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
	final TechnicalErrorDialog outer;
	final Activity activity;
	FinishActivityListener(TechnicalErrorDialog dialog, Activity activity)
	{
		outer = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
