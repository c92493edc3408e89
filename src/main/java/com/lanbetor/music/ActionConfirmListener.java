/*
 * Forwards a click to the activity's confirmDialog, passing the PendingArtwork dialog that was
 * given to the listener when it was created.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;

final class ActionConfirmListener implements View.OnClickListener {

	final PendingArtwork dialog;
	final BrowsingActivity activity;
	
	ActionConfirmListener(final BrowsingActivity activity, final PendingArtwork dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		activity.confirmDialog(dialog);
	}
	
}
