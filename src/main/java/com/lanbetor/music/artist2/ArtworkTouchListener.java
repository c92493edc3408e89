/*
 * From API 21, moves the row background's ripple hotspot to the touch point.
 */
package com.lanbetor.music.artist2;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

final class ArtworkTouchListener implements View.OnTouchListener {
	final BrowsingAdapter adapter;

	ArtworkTouchListener(final BrowsingAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	@TargetApi(21)
	public boolean onTouch(View v, MotionEvent event) {
		v.getBackground().setHotspot(event.getX(), event.getY());
		// Returning false leaves the touch unconsumed, so the row's normal click handling still
		// runs.
		return false;
	}
}
