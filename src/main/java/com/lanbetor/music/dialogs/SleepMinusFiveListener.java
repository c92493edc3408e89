/*
 * Lowers the pending sleep time by five minutes and redisplays it. The value is kept as an Integer
 * tag on the state view, which the start button later reads.
 */
package com.lanbetor.music.dialogs;

import android.view.View;
import android.widget.TextView;

final class SleepMinusFiveListener implements View.OnClickListener {
	final SleepTimerDialog outer;
	final TextView stateView;
	final TextView timeoutView;
	final String minuteText;	
	SleepMinusFiveListener(SleepTimerDialog dialog, TextView state, TextView timeout, String minutes)
	{
		outer = dialog;
		stateView = state;
		timeoutView = timeout;
		minuteText = minutes;
	}	

	@Override
	public void onClick(View v) {
		int i = ((Integer)stateView.getTag()).intValue();
		// A result of zero or below is rejected, so 5 stays 5 while 7 becomes 2.
		i -= 5;
		if(i > 0) {
			stateView.setTag(Integer.valueOf(i));
			timeoutView.setText(Integer.toString(i) + minuteText);
		}
	}
}
