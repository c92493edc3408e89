/*
 * Delayed follow-up to DismissClickListener: if a skin warning is still pending, it prepares the
 * warning and shows the skin warning dialog under the tag "PPOSkinWarningFragment".
 */
package com.lanbetor.music;

import com.lanbetor.music.dialogs.SkinWarningDialog;

final class SkinWarningDelayRunnable implements Runnable {
	final DismissClickListener parent;

	SkinWarningDelayRunnable(final DismissClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		if (parent.activity.skinWarningPending) {
			parent.activity.prepareSkinWarning();
			SkinWarningDialog.newSkinWarningInstance(
					parent.activity.iconProvider).show(
					parent.activity.fragmentManager, "PPOSkinWarningFragment");
		}
	}
}
