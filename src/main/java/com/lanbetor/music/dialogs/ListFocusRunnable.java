/*
 * Posted by ListProgressFragment after the list is bound, to report the list as a focusable view.
 */
package com.lanbetor.music.dialogs;

final class ListFocusRunnable implements Runnable {
	final ListProgressFragment owner;

	ListFocusRunnable(ListProgressFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.listView.focusableViewAvailable(owner.listView);
	}
}
