/*
 * Next handler for the help showcase: it passes its dialog to the activity's nextHelpStep,
 * reaching the activity through the parent runnable.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;

final class HelpNextListener implements View.OnClickListener {
	final PendingArtwork dialog;
	final HelpDialogRunnable parent;
	
	HelpNextListener(final HelpDialogRunnable parent, final PendingArtwork dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		parent.activity.nextHelpStep(dialog);
	}

}
