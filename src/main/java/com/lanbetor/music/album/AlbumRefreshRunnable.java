/*
 * Shows the album list if the fragment is still attached: it sets the adapter, restores the saved
 * position, updates the empty view, then reveals the list. A detached fragment is left alone.
 */
package com.lanbetor.music.album;

final class AlbumRefreshRunnable implements Runnable {
    final AlbumListFragment owner;

    AlbumRefreshRunnable(AlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.isAdded()) {
            this.owner.setAdapter(this.owner.adapter);
            this.owner.restoreListPosition();
            this.owner.showEmptyState();
            this.owner.setListShown(true);
        }
    }
}
