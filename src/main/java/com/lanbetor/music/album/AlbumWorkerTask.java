/*
 * Reports an album art job back to the fragment: the final count chooses success or failure, and
 * the progress titles refresh matching albums.
 */
package com.lanbetor.music.album;

import com.lanbetor.music.NamedIdItem;

final class AlbumWorkerTask extends NamedIdItem {
    final AlbumListHost fragment;

    public AlbumWorkerTask(AlbumListHost fragment, String name, Long id) {
        super(name, id);
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object result) {
        Integer count = (Integer) result;
        if (count.intValue() > 0) {
            AlbumListHost.showAlbumArtSuccess(fragment, count);
        } else {
            AlbumListHost.showAlbumArtFailure(fragment);
        }
    }

    @Override
    public final void onProgress(Object[] values) {
        // Each reported title is compared with every stored title, and each match refreshes the id
        // at the same index, so duplicate titles refresh every match.
        String[] progressTitles = (String[]) values;
        for (int i = 0; i < progressTitles.length; i++) {
            for (int j = 0; j < titles.length; j++) {
                if (titles[j].equals(progressTitles[i])) {
                    AlbumListHost.refreshAlbumArt(fragment, ids[j]);
                }
            }
        }
    }
}
