/*
 * Receives an Integer album-folder count from an asynchronous result and stores it through the
 * browser's preferences.
 */
package com.lanbetor.music.browse;

import com.lanbetor.music.ResultCallback;

final class IntegerCallbackListener implements ResultCallback {
    final FolderBrowserFragment browser;

    IntegerCallbackListener(FolderBrowserFragment parent) {
        this.browser = parent;
    }

    @Override // com.lanbetor.music.ResultCallback
    public final void accept(Object obj) {
        // Any result that is not an Integer makes this cast throw.
        Integer folderCount = (Integer) obj;
        // A null result leaves the stored album folder count unchanged.
        if (folderCount != null) {
            this.browser.preferences.setNumFolders(folderCount.intValue());
        }
    }
}
