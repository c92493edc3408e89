/*
 * Finish handler for the help showcase: it hides the dialog and then, 500 ms later, runs
 * SkinWarningRunnable2, which may show the skin warning.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;

final class HelpFinishListener implements View.OnClickListener {
	final PendingArtwork dialog;
	final HelpDialogRunnable parent;
	
	HelpFinishListener(final HelpDialogRunnable parent, final PendingArtwork dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.hide();
		parent.activity.handler.postDelayed(
				new SkinWarningRunnable2(this), 500);
	}
	
	
}
