/*
 * Raises the pending sleep time by one minute, kept as an Integer tag on the state view, and
 * redisplays it with the unit text.
 */
package com.lanbetor.music.dialogs;

import android.view.View;
import android.widget.TextView;

final class SleepPlusOneListener implements View.OnClickListener {
	final SleepTimerDialog outer;
	final TextView stateView;
	final TextView timeoutView;
	final String minuteText;
	SleepPlusOneListener(SleepTimerDialog dialog, TextView state, TextView timeout, String minutes)
	{
		outer = dialog;
		stateView = state;
		timeoutView = timeout;
		minuteText = minutes;
	}

	@Override
	public void onClick(View v) {
		int i = ((Integer)stateView.getTag()).intValue();
		// There is no upper bound here: each tap adds one, so 30 becomes 31.
		i++;
		stateView.setTag(Integer.valueOf(i));
		timeoutView.setText(Integer.toString(i) + minuteText);
	}

}
