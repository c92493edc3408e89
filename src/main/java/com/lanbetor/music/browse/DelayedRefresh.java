/*
 * Deferred display step. While the fragment is still added, it puts the adapter on the list,
 * restores the scroll position, updates the empty view and shows the list.
 */
package com.lanbetor.music.browse;

final class DelayedRefresh implements Runnable {
    final FolderBrowserFragment browser;

    DelayedRefresh(FolderBrowserFragment folderBrowserFragment) {
        this.browser = folderBrowserFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A run that arrives after the fragment was removed does nothing.
        if (this.browser.isAdded()) {
            this.browser.setAdapter(this.browser.adapter);
            FolderBrowserFragment.restoreScroll(this.browser);
            this.browser.updateEmptyView();
            this.browser.setListShown(true);
        }
    }
}
