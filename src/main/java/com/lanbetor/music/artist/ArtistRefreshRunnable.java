/*
 * Reapplies the artist adapter, scroll position and empty state and shows the grid, but only while
 * the fragment is still added.
 */
package com.lanbetor.music.artist;

final class ArtistRefreshRunnable implements Runnable {
    final ArtistListFragment2 owner;

    ArtistRefreshRunnable(ArtistListFragment2 fragment) {
        owner = fragment;
    }

    @Override
    public final void run() {
        if (owner.isAdded()) {
            owner.setAdapter(owner.adapter);
            ArtistListFragment2.restoreScrollPosition(owner);
            owner.showEmptyState();
            owner.setGridShown(true);
        }
    }
}
