/*
 * Receives the downloaded album art for AlbumInfoFragment and chooses which bitmaps to show. A
 * download becomes mainArt, and the local art, loaded at the smaller alt size, becomes altArt. A
 * null result falls back to local art at the main size. artReady is set first, so a later
 * refreshView can show the art even if no activity is attached now.
 */
package com.lanbetor.music.album;

import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.artwork.CachedArtwork;

final class AlbumInfoArtCallback implements ResultCallback {

    private final AlbumInfoFragment fragment;

    private AlbumInfoArtCallback(AlbumInfoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor.
     */
    AlbumInfoArtCallback(AlbumInfoFragment fragment, byte unused) {
        this(fragment);
    }

    @Override
    public final void accept(Object result) {
        CachedArtwork artResult = (CachedArtwork) result;
        this.fragment.artReady = true;
        if (artResult != null) {
            this.fragment.mainArt = artResult.bitmap;
            int desiredSize = this.fragment.context.getResources().getDimensionPixelSize(R.dimen.get_info_image_alt);
            this.fragment.altArt = this.fragment.loadArt(desiredSize, desiredSize);
        } else {
            int desiredSize = this.fragment.context.getResources().getDimensionPixelSize(R.dimen.get_info_image_main);
            this.fragment.mainArt = this.fragment.loadArt(desiredSize, desiredSize);
        }
        if (this.fragment.activity != null) {
            this.fragment.activity.showAlbumInfo(this.fragment.albumInfo, this.fragment.mainArt, this.fragment.altArt);
        }
        this.fragment.hideProgress();
    }
}
