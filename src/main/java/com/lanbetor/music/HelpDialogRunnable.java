/*
 * Builds and shows the play-position help showcase on the UI thread, picking the v3 or the older
 * title and content strings by showV3. The dialog's button sits at the bottom right and its
 * highlight sits on the now-playing area. Next hands the dialog to the activity's nextHelpStep.
 * Finish hides it and, after a delay, may show the skin warning.
 */
package com.lanbetor.music;

import com.lanbetor.music.showcase.PendingArtwork;
import com.lanbetor.music.showcase.ShowcaseBuilder;

final class HelpDialogRunnable implements Runnable {
	
	final BrowsingActivity activity;
	final boolean showV3;
	
	HelpDialogRunnable(final BrowsingActivity activity, boolean showV3) {
		this.activity = activity;
		this.showV3 = showV3;
	}

	@Override
	public void run() {
		final String title, content;
		
		if (showV3) {
			title = activity.getString(R.string.help_ppo_v3_title);
			content = activity.getString(R.string.help_ppo_v3_content);
		} else {
			title = activity.getString(R.string.help_ppo_title);
			content = activity.getString(R.string.help_ppo_content);
		}
		final PendingArtwork dialog = new ShowcaseBuilder(
				activity).setTitle(title)
				.setContentText(content).setDefaults().build();
		dialog.setButtonText(activity.getString(R.string.help_next));
		dialog.setButtonPosition(BrowsingActivity.createBottomRightParams());
		dialog.setPosition(activity.createNowPlayingParams());
		// Both listeners keep this runnable as parent, which is how they reach the activity.
		dialog.setOnNextListener(new HelpNextListener(this, dialog));
		dialog.setOnFinishListener(new HelpFinishListener(this, dialog));
		dialog.show();
	}

}
