/*
 * Holds view ids for a compact player control bar; the byte constructor fills them from R.id and
 * ignores its argument, while the no-argument one leaves them 0.
 */
package com.lanbetor.music.rows;

import com.lanbetor.music.R;

public final class MiniControlIds {
	public int pauseButton;
	public int prevButton;
	public int nextButton;
	public int seekBar;
	public int totalTime;
	public int currentTime;
	public int clock;
	public int title;
	
	public MiniControlIds() {

	}

	public MiniControlIds(byte dummy) {
		pauseButton = R.id.mp_control_pause;
		prevButton = R.id.mp_control_prev;
		nextButton = R.id.mp_control_next;
		seekBar = R.id.mp_seekbar;
		totalTime = R.id.mp_totaltime;
		currentTime = R.id.mp_currenttime;
		clock = R.id.mp_clock;
		title = R.id.mp_title;
	}
}
