/*
 * Receives progress and the final count from an artist art job over the titles and ids arrays
 * inherited from NamedIdItem. It refreshes artist art and reports the outcome on the owning
 * fragment.
 */
package com.lanbetor.music.track;

import com.lanbetor.music.NamedIdItem;

final class TrackUpdateTask extends NamedIdItem {

    final MediaListFragment owner;

    public TrackUpdateTask(MediaListFragment fragment, String title, Long id) {
        super(title, id);
        this.owner = fragment;
    }

    @Override
    public final void onResult(Object result) {
        Integer count = (Integer)result;
        // Only exactly zero counts as a failure. Negative counts show the success message.
        if(count.intValue() == 0) {
            MediaListFragment.showArtistArtFailure(this.owner);
        } else {
            MediaListFragment.showArtistArtSuccess(this.owner);
        }

    }

    @Override
    public final void onProgress(Object[] values) {
        // Every stored entry whose title equals a finished title is refreshed, passing both that
        // title and the id at the same index.
        String[] doneTitles = (String[])values;

        for(int i = 0; i < doneTitles.length; ++i) {
            for(int j = 0; j < this.titles.length; ++j) {
                if(this.titles[j].equals(doneTitles[i])) {
                    MediaListFragment.refreshArtistArt(this.owner, this.titles[j], this.ids[j]);
                }
            }
        }

    }
}
