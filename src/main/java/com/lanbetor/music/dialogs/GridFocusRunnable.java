/*
 * Posted by GridProgressFragment after the grid is bound, to report the grid as a focusable view.
 */
package com.lanbetor.music.dialogs;

final class GridFocusRunnable implements Runnable {
	final GridProgressFragment owner;

	GridFocusRunnable(GridProgressFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.gridView.focusableViewAvailable(owner.gridView);
	}
}
