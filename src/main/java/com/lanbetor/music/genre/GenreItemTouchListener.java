/*
 * Moves the row background's hotspot to the touch point. The adapter installs this listener only
 * on Lollipop and later.
 */
package com.lanbetor.music.genre;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

final class GenreItemTouchListener implements View.OnTouchListener
{
	final GenreListAdapter adapter;
	
	GenreItemTouchListener(GenreListAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final boolean onTouch(View v, MotionEvent event) {				
		v.getBackground().setHotspot(event.getX(), event.getY());
		// Returning false leaves the event to the normal click and long-click handling.
		return false;
	}
	
}
