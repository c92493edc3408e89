/*
 * Re-attaches the composer adapter and shows the list, but only while the fragment is still added.
 */
package com.lanbetor.music.artist2;

final class ReloadRunnable implements Runnable {
	final ComposerFragment2 fragment;

	ReloadRunnable(final ComposerFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.isAdded()) {
			fragment.setAdapter(fragment.composerAdapter);
			fragment.restoreListPosition();
			fragment.showEmptyState();
			fragment.setListShown(true);
		}
	}
}
