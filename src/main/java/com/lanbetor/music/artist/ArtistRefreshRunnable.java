package com.lanbetor.music.artist;

final class ArtistRefreshRunnable implements Runnable {
    final ArtistListFragment2 owner;

    ArtistRefreshRunnable(ArtistListFragment2 fragment) {
        owner = fragment;
    }

    @Override
    public final void run() {
        // Skipped once the fragment is detached, because a posted runnable may run after that.
        if (owner.isAdded()) {
            owner.bindAdapter(owner.adapter7);
            ArtistListFragment2.refreshSelection(owner);
            owner.showEmptyState();
            owner.setContentShown(true);
        }
    }
}
