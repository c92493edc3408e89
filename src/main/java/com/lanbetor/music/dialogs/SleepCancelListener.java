/*
 * Closes the sleep timer dialog without changing any settings; used as its negative button.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class SleepCancelListener implements DialogInterface.OnClickListener {

	final SleepTimerDialog outer;
	SleepCancelListener(SleepTimerDialog dialog)
	{
		outer = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
