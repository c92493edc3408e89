/*
 * Receives the result of one artwork load started by GenreArtAdapter.getView. If the adapter's
 * item list is unchanged, it stores the file and bitmap in the adapter's per-position arrays. It
 * then fades out the progress circle and fades in the image on the grid cell showing that
 * position. A stale result is freed instead of stored.
 */
package com.lanbetor.music.genre;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.artwork.CachedArtwork;

final class ArtLoadCallback implements ResultCallback {
    private int position;
    private int generation;
    final GenreArtAdapter adapter;

    public ArtLoadCallback(GenreArtAdapter adapter, int position, int generation) {
        this.adapter = adapter;
        this.position = position;
        this.generation = generation;
    }

    @Override
    public final void accept(Object result) {
        CachedArtwork artwork = (CachedArtwork) result;

        // Discard the result if the item list changed or nothing can show it
        if (generation != adapter.generation || (adapter.activity == null && !adapter.detached)) {
            if (artwork != null) {
                if (artwork.file != null) {
                    try {
                        // A discarded result's cache file and bitmap are freed here, because no
                        // array will hold them.
                        artwork.file.delete();
                    } catch (Exception ex) {
                    }
                }
                if (artwork.bitmap != null) {
                    artwork.bitmap.recycle();
                }
            }
        } else {
            // Update the data set with the loaded image
            if (artwork != null) {
                adapter.files[position] = artwork.file;
                adapter.bitmaps[position] = artwork.bitmap;
            } else {
                // A failed load stores the shared placeholder and no file, so
                // GridItemClickListener ignores clicks on this cell.
                adapter.files[position] = null;
                adapter.bitmaps[position] = adapter.placeholder;
            }

            // Fade in the image on the visible grid cell for this position
            Bitmap bitmap = adapter.bitmaps[position];
            if (adapter.activity != null) {
                GridView gridView = adapter.activity.gridView;
                if (gridView != null) {
                    int childCount = gridView.getChildCount();

                    for (int i = 0; i < childCount; i++) {
                        View child = gridView.getChildAt(i);
                        // Grid cells are reused, so a child's index differs from the item
                        // position. getView tags each cell with its position, and only the cell
                        // now showing this position is animated.
                        if (position == ((Integer) child.getTag()).intValue()) {
                            ProgressBar progressBar = (ProgressBar)child.findViewById(R.id.progress_circle);
                            com.nineoldandroids.view.ViewPropertyAnimator.animate(progressBar)
                                .alpha(0.0F)
                                .setDuration(adapter.animDuration)
                                .setListener(new ProgressHideListener(adapter, progressBar));

                            ImageView imageView = (ImageView)child.findViewById(R.id.icon);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bitmap);
                            com.nineoldandroids.view.ViewPropertyAnimator.animate(imageView)
                                .alpha(1.0F)
                                .setDuration(adapter.animDuration)
                                .setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
                            break;
                        }
                    }
                }
            }

            // Clearing the flag lets getView start a new load for this position if its bitmap is
            // still null.
            adapter.loading[position] = false;
        }
    }
}
