/*
 * Moves the row background's hotspot to each touch point so its feedback starts there; returning
 * false leaves the touch to normal click handling.
 */
package com.lanbetor.music.browse;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
	
	final BrowseAdapter adapter;
	
	TouchListener(BrowseAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	@TargetApi(21)
	public final boolean onTouch(View v, MotionEvent e) {
		v.getBackground().setHotspot(e.getX(), e.getY());
		return false;
	}

}
