/*
 * Reports the outcome of an art lookup over named albums: a positive count passed to onResult
 * shows a success toast with that count, and zero or less shows a failure toast. onProgress
 * compares each reported name with the inherited titles and redraws the art for the id at every
 * matching index, so albums sharing a title are all refreshed.
 */
package com.lanbetor.music.album;

import com.lanbetor.music.NamedIdItem;

final class AlbumValueTask extends NamedIdItem {
    final AlbumListFragment owner;

    public AlbumValueTask(AlbumListFragment owner, String name, Long id) {
        super(name, id);
        this.owner = owner;
    }

    @Override
    public final void onResult(Object result) {
        Integer count = (Integer) result;
        if (count.intValue() > 0) {
            AlbumListFragment.showArtSuccessToast(this.owner, count);
        } else {
            AlbumListFragment.showArtFailureToast(this.owner);
        }
    }

    @Override
    public final void onProgress(Object[] names) {
        String[] updates = (String[]) names;
        for (int i = 0; i < updates.length; i++) {
            for (int j = 0; j < this.titles.length; j++) {
                if (this.titles[j].equals(updates[i])) {
                    AlbumListFragment.updateAlbumArt(this.owner, this.ids[j]);
                }
            }
        }
    }
}
