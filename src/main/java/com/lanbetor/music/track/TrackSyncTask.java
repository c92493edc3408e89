/*
 * Receives progress and the final count from an album art job over the titles and ids arrays
 * inherited from NamedIdItem. It refreshes art per finished title and reports success or failure
 * on the owning fragment.
 */
package com.lanbetor.music.track;

import com.lanbetor.music.NamedIdItem;

final class TrackSyncTask extends NamedIdItem {

    final MediaListFragment owner;

    public TrackSyncTask(MediaListFragment fragment, String title, Long id) {
        super(title, id);
        this.owner = fragment;
    }

    @Override
    public final void onResult(Object result) {
        Integer count = (Integer)result;
        // Zero or a negative count shows the failure message.
        if(count.intValue() > 0) {
            MediaListFragment.showAlbumArtSuccess(this.owner, count);
        } else {
            MediaListFragment.showAlbumArtFailure(this.owner);
        }

    }

    @Override
    public final void onProgress(Object[] values) {
        // Each finished title is matched against every stored title, so duplicate titles refresh
        // each matching id.
        String[] doneTitles = (String[])values;

        for(int i = 0; i < doneTitles.length; ++i) {
            for(int j = 0; j < this.titles.length; ++j) {
                if(this.titles[j].equals(doneTitles[i])) {
                    MediaListFragment.refreshAlbumArt(this.owner, this.ids[j]);
                }
            }
        }

    }
}
