/*
 * Forwards a click to the activity's dismissActionItem, passing both the PendingArtwork dialog and
 * the ViewCenterPointProvider item that were fixed when the listener was created.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;
import com.lanbetor.music.showcase.ViewCenterPointProvider;

final class ActionDismissListener implements View.OnClickListener {

	final ViewCenterPointProvider item;
	final PendingArtwork dialog;
	final BrowsingActivity activity;
	
	ActionDismissListener(final BrowsingActivity activity, final PendingArtwork dialog, final ViewCenterPointProvider item) {
		this.activity = activity;
		this.dialog = dialog;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		activity.dismissActionItem(dialog, item);
	}
	
}
