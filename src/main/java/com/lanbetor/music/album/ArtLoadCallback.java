/*
 * Receives one thumbnail download for a grid position and stores its bitmap and file in the
 * adapter's arrays. If that cell is visible, it fades the spinner out and the image in. The
 * generation captured when the task was started is compared with the adapter's current one. A
 * result for a replaced list is deleted and recycled, instead of being stored at a position that
 * now means another item.
 */
package com.lanbetor.music.album;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.artwork.CachedArtwork;

final class ArtLoadCallback implements ResultCallback {

    final AlbumArtGridAdapter adapter;
    private final int position;
    private final int generation;

    public ArtLoadCallback(AlbumArtGridAdapter adapter, int position, int generation) {
        this.adapter = adapter;
        this.position = position;
        this.generation = generation;
    }

    @Override
    public final void accept(Object result) {
        CachedArtwork cacheItem = (CachedArtwork) result;
        // Stale result (the list changed or the adapter is gone): discard it
        if ((this.generation != this.adapter.loadGeneration)
                || ((this.adapter.activity == null) && (!this.adapter.detached))) {
            if (cacheItem != null) {
                if (cacheItem.file != null) {
                    try {
                        cacheItem.file.delete();
                    } catch (Exception e) {
                    }
                }
                if (cacheItem.bitmap != null) {
                    cacheItem.bitmap.recycle();
                }
            }
            return;
        }

        if (cacheItem != null) {
            this.adapter.artFiles[this.position] = cacheItem.file;
            this.adapter.artBitmaps[this.position] = cacheItem.bitmap;
        } else {
            // A null result stores the placeholder and no file, so clicking that cell saves
            // nothing.
            this.adapter.artFiles[this.position] = null;
            this.adapter.artBitmaps[this.position] = this.adapter.placeholder;
        }

        Bitmap resultBitmap = this.adapter.artBitmaps[this.position];

        if (adapter.activity != null) {
            GridView gridView = adapter.activity.gridView;
            if (gridView != null) {
                int viewCount = gridView.getChildCount();

                // Only the visible child whose tag equals this position is animated. If it has
                // scrolled away, getView shows the stored bitmap when the cell is bound again.
                for (int i = 0; i < viewCount; i++) {
                    View view = gridView.getChildAt(i);
                    if (this.position == (Integer) view.getTag()) {

                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_circle);
                        com.nineoldandroids.view.ViewPropertyAnimator.animate(progressBar).alpha(0.0F).setDuration(adapter.animDuration).setListener(new ProgressFadeListener(this.adapter, progressBar));

                        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(resultBitmap);
                        com.nineoldandroids.view.ViewPropertyAnimator.animate(imageView).alpha(1.0F).setDuration(this.adapter.animDuration).setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);

                        break;
                    }
                }

            }
        }
        // Only reached on the accepting path; a stale result returns early, because setAlbums has
        // already replaced the loading array.
        this.adapter.loading[this.position] = false;
    }

}
