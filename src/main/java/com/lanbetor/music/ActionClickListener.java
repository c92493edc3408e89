/*
 * Forwards a click to the activity's confirmAction, passing the PendingArtwork dialog that was
 * given to the listener when it was created.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;

final class ActionClickListener implements View.OnClickListener {

	final PendingArtwork dialog;
	final BrowsingActivity activity;
	
	ActionClickListener(final BrowsingActivity activity, final PendingArtwork dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		activity.confirmAction(dialog);
	}
	
	
}
