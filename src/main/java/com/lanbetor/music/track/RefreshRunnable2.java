/*
 * Reshows the owning fragment's list: only while the fragment is added, it sets its adapter,
 * restores scroll, updates the empty view and reveals the list.
 */
package com.lanbetor.music.track;

final class RefreshRunnable2 implements Runnable {

    final MediaListFragment owner;

    RefreshRunnable2(MediaListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if(this.owner.isAdded()) {
            this.owner.setAdapter(this.owner.adapter);
            this.owner.restoreScroll();
            this.owner.showEmptyState();
            this.owner.setListShown(true);
        }

    }
}
