package com.lanbetor.music.artist;

import com.lanbetor.music.NamedIdItem;

final class ArtistTaggedTask extends NamedIdItem {
    final ArtistListFragment owner;

    public ArtistTaggedTask(ArtistListFragment fragment, String title, Long id) {
        super(title, id);
        owner = fragment;
    }

    @Override
    public final void onResult(Object result) {
        // The result is the number of artists whose art was set: zero shows the failure toast,
        // any other count the success toast. A null result throws on unboxing.
        Integer height = (Integer) result;
        if (height == 0) {
            owner.showArtFailure();
        } else {
            owner.showArtSuccess(height);
        }
    }

    @Override
    public final void onProgress(Object[] results) {
        String[] progressList = (String[]) results;

        // Every matching title is reported, so duplicate titles produce one progress call per
        // matching id.
        for (int i = 0; i < progressList.length; ++i) {
            for (int k = 0; k < titles.length; ++k) {
                if (titles[k].equals(progressList[i])) {
                    owner.updateArtistArt(titles[k], ids[k]);
                }
            }
        }
    }
}
