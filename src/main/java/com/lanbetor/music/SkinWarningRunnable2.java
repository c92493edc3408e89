/*
 * Delayed follow-up to HelpFinishListener that reaches the activity through two parents. If a skin
 * warning is pending, it prepares and shows the skin warning dialog.
 */
package com.lanbetor.music;

import com.lanbetor.music.dialogs.SkinWarningDialog;

final class SkinWarningRunnable2 implements Runnable {
	final HelpFinishListener parent;

	SkinWarningRunnable2(final HelpFinishListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		if (parent.parent.activity.skinWarningPending) {
			parent.parent.activity.prepareSkinWarning();
			SkinWarningDialog.newSkinWarningInstance(
					parent.parent.activity.iconProvider).show(
					parent.parent.activity.fragmentManager, "PPOSkinWarningFragment");
		}
	}
}
