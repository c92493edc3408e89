/*
 * Hides a PendingArtwork dialog, first blanking the now-playing bar when clearDetails is set.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;

final class DismissClickListener implements View.OnClickListener {

	final PendingArtwork dialog;
	final boolean clearDetails;
	final BrowsingActivity activity;
	
	DismissClickListener(final BrowsingActivity activity, final boolean clearDetails, final PendingArtwork dialog) {
		this.activity = activity;
		this.clearDetails = clearDetails;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// The now-playing views are cleared and the bar hidden before the dialog goes away.
		if (clearDetails) {
			activity.nowPlayingBar.setVisibility(View.GONE);
			activity.nowPlayingArt.setImageDrawable(null);
			activity.nowPlayingTitleView.setText("");
			activity.nowPlayingArtistView.setText("");
			activity.playPauseButton.setSelected(false);
		}
		dialog.hide();
		// skinWarningPending is checked when the runnable runs, 500 ms later, not at click time.
		activity.handler.postDelayed(
				new SkinWarningDelayRunnable(this), 500);
	}

}
