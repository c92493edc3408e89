/*
 * Runs 500 ms after an `ItemActionClickListener` click. If the browser still has a skin warning
 * pending, it prepares the warning and shows `SkinWarningDialog` tagged `PPOSkinWarningFragment`.
 */
package com.lanbetor.music;

import com.lanbetor.music.dialogs.SkinWarningDialog;

final class ItemActionRunnable implements Runnable {
	
	final ItemActionClickListener parent;
	
	public ItemActionRunnable(ItemActionClickListener parent) {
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
