/*
 * Clears the now-playing bar the same way DismissClickListener does when clearDetails is set.
 * Instead of hiding the dialog, it then hands the dialog to the activity's resetNowPlaying.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;

final class ResetClickListener implements View.OnClickListener {
	
	final PendingArtwork dialog;
	final boolean clearDetails;
	final BrowsingActivity activity;
	
	ResetClickListener(final BrowsingActivity activity, final boolean clearDetails, final PendingArtwork dialog) {
		this.activity = activity;
		this.clearDetails = clearDetails;
		this.dialog = dialog;
	}
	
	

	@Override
	public void onClick(View v) {
		if (clearDetails) {
			activity.nowPlayingBar.setVisibility(View.GONE);
			activity.nowPlayingArt.setImageDrawable(null);
			activity.nowPlayingTitleView.setText("");
			activity.nowPlayingArtistView.setText("");
			activity.playPauseButton.setSelected(false);
		}
		// The views are cleared before resetNowPlaying runs.
		activity.resetNowPlaying(dialog);
	}

}
