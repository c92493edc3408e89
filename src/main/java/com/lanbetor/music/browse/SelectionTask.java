/*
 * Result callback for an album-art task over parallel arrays of titles and album IDs. Each
 * progress batch of finished titles refreshes the thumbnails of matching albums. The final count
 * selects either a success toast with that count or a failure toast.
 */
package com.lanbetor.music.browse;

import com.lanbetor.music.NamedIdItem;

final class SelectionTask extends NamedIdItem {
    final FolderBrowserFragment browser;

    public SelectionTask(FolderBrowserFragment folderBrowserFragment, String title, Long albumId) {
        super(title, albumId);
        this.browser = folderBrowserFragment;
    }

    @Override // com.lanbetor.music.NamedIdItem
    public final void onResult(Object obj) {
        Integer count = (Integer) obj;
        // The result must be a non-null Integer. A count of zero or less is reported as a failure.
        if (count.intValue() > 0) {
            FolderBrowserFragment.showArtSuccessToast(this.browser, count);
        } else {
            FolderBrowserFragment.showArtFailureToast(this.browser);
        }
    }

    @Override // com.lanbetor.music.NamedIdItem
    public final void onProgress(Object[] values) {
        String[] updatedTitles = (String[]) values;
        for (int i = 0; i < updatedTitles.length; i++) {
            for (int j = 0; j < this.titles.length; j++) {
                // Titles are compared by exact equality, so a duplicated title refreshes every
                // album ID stored at a matching index.
                if (this.titles[j].equals(updatedTitles[i])) {
                    FolderBrowserFragment.refreshAlbumThumbnail(this.browser, ids[j]);
                }
            }
        }
    }
}
