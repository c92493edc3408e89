/*
 * Treats the now-playing bar as a button. The pressed look follows the finger, and a release below
 * the bar's top edge either finishes the browsing activity or, when showMenu is set, opens
 * MediaPlaybackActivity, with a thumbnail scale-up from the album art on Jelly Bean and later.
 */
package com.lanbetor.music;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.lanbetor.music.artwork.ArtworkCache;

final class BrowsingTouchListener implements View.OnTouchListener {

	final BrowsingActivity activity;

	BrowsingTouchListener(BrowsingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Puts the ripple's origin at the touch point.
				v.getBackground().setHotspot(event.getX(), event.getY());
			}
			activity.nowPlayingBar.setPressed(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A negative y means the finger has moved above the bar, so the highlight is dropped.
			if (event.getY() < 0) {
				activity.nowPlayingBar.setPressed(false);
			} else {
				activity.nowPlayingBar.setPressed(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			activity.nowPlayingBar.setPressed(false);
			// Only the top edge is checked, so any release with y above 0 counts as a click.
			if (event.getY() > 0) {
				if (!activity.showMenu) {
					activity.finish();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// Uses the current album's cached thumbnail at thumbSize square, or
						// defaultArtwork when none is cached.
						Bitmap artwork = ArtworkCache
								.getIdCacheCResult(activity,
										activity.currentAlbumId,
										activity.thumbSize,
										activity.thumbSize).bitmap;
						if (artwork == null) {
							artwork = activity.defaultArtwork;
						}
						ActivityOptions opts = ActivityOptions
								.makeThumbnailScaleUpAnimation(
										activity.nowPlayingArt, artwork, 0, 0);
						activity.startActivity(new Intent(activity,
								MediaPlaybackActivity.class), opts.toBundle());
					} else {
						activity.startActivity(new Intent(activity,
								MediaPlaybackActivity.class));
					}
				}
			}
			break;
		}
		// Consuming every event keeps the move and up events of the gesture coming to this
		// listener.
		return true;
	}
}
