/*
 * Receives the user's confirmation from DeleteConfirmDialog's positive button.
 */
package com.lanbetor.music.dialogs;

public interface DeleteCallback {
	public void onConfirmed();
}
