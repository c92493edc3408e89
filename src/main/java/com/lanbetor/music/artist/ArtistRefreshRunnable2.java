/*
 * Attaches the adapter, restores the scroll position and shows the list or its empty state, but
 * only if the fragment is still added.
 */
package com.lanbetor.music.artist;

final class ArtistRefreshRunnable2 implements Runnable {
	final ArtistListFragment fragment;

	ArtistRefreshRunnable2(final ArtistListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		if(fragment.isAdded()) {
			fragment.setAdapter(fragment.adapter);
			fragment.restoreScrollPosition();
			fragment.showEmptyState();
			fragment.setListShown(true);
		}
	}
}
