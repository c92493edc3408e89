package com.lanbetor.music;

import com.lanbetor.music.dialogs.SkinWarningDialog;

/**
 * Runs 500 ms after a `PlayItemClickListener` click. If a skin warning is still pending, it
 * prepares the warning and shows `SkinWarningDialog` tagged `PPOSkinWarningFragment`.
 */
final class SkinWarningRunnable implements Runnable {
	
	final PlayItemClickListener parent;
	
	public SkinWarningRunnable(PlayItemClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		if (parent.browser.skinWarningPending) {
			parent.browser.prepareSkinWarning();
			
			SkinWarningDialog.newSkinWarningInstance(parent.browser.iconProvider).show(parent.browser.fragmentManager, "PPOSkinWarningFragment");
		}
	}
}
