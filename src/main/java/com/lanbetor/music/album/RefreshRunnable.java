package com.lanbetor.music.album;

final class RefreshRunnable implements Runnable {
    final AlbumListFragment2 fragment;

    RefreshRunnable(AlbumListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // This runs later, so the fragment may have been detached meanwhile. In that case nothing
        // is touched.
        if (fragment.isAdded()) {
            fragment.attachAdapter(fragment.adapter5);
            fragment.configureArtworkIntent();
            fragment.updateEmptyView();
            fragment.setContentShown(true);
        }
    }
}
