/*
 * Lowers the pending sleep time by one minute, kept as an Integer tag on the state view, and
 * redisplays it.
 */
package com.lanbetor.music.dialogs;

import android.view.View;
import android.widget.TextView;

final class SleepMinusOneListener implements View.OnClickListener {
	final SleepTimerDialog outer;
	final TextView stateView;
	final TextView timeoutView;
	final String minuteText;
	SleepMinusOneListener(SleepTimerDialog dialog, TextView state, TextView timeout, String minutes)
	{
		outer = dialog;
		stateView = state;
		timeoutView = timeout;
		minuteText = minutes;
	}
	@Override
	public void onClick(View v) {
		int i = ((Integer)stateView.getTag()).intValue();
		// A step to zero or below is rejected, so a value of 1 stays 1.
		i--;
		if(i > 0) {
			stateView.setTag(Integer.valueOf(i));
			timeoutView.setText(Integer.toString(i) + minuteText);
		}	
	}


}
