/*
 * Moves the ripple hotspot of the touched view to the touch point and returns false, so the touch
 * still goes on to normal click handling. The view must have a background.
 */
package com.lanbetor.music.artist;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

final class ArtistTouchRippleListener implements View.OnTouchListener {
	final ArtistAdapter adapter;

	ArtistTouchRippleListener(ArtistAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	@TargetApi(21)
	public final boolean onTouch(View view, MotionEvent event) {
		view.getBackground().setHotspot(event.getX(), event.getY());
		return false;
	}
}
