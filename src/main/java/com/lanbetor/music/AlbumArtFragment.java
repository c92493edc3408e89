/*
 * Shows the album art for one track id inside a pager page and shares bitmaps through a
 * reference-counted cache. onCreateView inflates a padded or plain image view from the arguments.
 * It then shows the default art for id -1, the cached bitmap on a cache hit, or the default art
 * while a background task loads the bitmap. accept receives that task's bitmap, wraps it with one
 * reference owned by this fragment and stores it in the cache. onDestroy drops that reference and
 * cancels the task.
 */
package com.lanbetor.music;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbetor.music.artwork.ArtBitmapTask;
import com.lanbetor.music.artwork.ArtworkCache2;
import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.artwork.RefCountedBitmap;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;

/**
 * A fragment that can load and display an album art image.
 */
public final class AlbumArtFragment extends Fragment implements ResultCallback {
    private ImageView artView;
    private long audioId;
    /**
     * Reference this fragment holds, taken from the cache in onCreateView or created in accept; it
     * is released once in onDestroy.
     */
    private RefCountedBitmap cachedBitmap;
    /**
     * Set in onDestroy so that a task result arriving later is neither shown nor cached.
     */
    private boolean destroyed;
    private ArtBitmapTask artTask;

    @Override
    public final void accept(Object result) {
        // A null result does nothing. emptyBitmap marks a track with no art: it is cached like any
        // bitmap but never set on the view, which keeps showing the default drawable.
        Bitmap bmp = (Bitmap)result;
        if (bmp != null) {
            if (!destroyed) {
                cachedBitmap = new RefCountedBitmap(bmp, 1);
                if (bmp != ArtworkHelper2.emptyBitmap) {
                    artView.setImageBitmap(bmp);
                }

                ArtworkCache2.putCache(audioId, cachedBitmap);
            } else if (bmp != ArtworkHelper2.emptyBitmap) {
                bmp.recycle();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle bundle = getArguments();
        if ("player_art_padded".equals(bundle.getString("playerartdisplay"))) {
            artView = (ImageView)inflater.inflate(R.layout.audio_player_album_padded, container, false);
        } else {
            artView = (ImageView)inflater.inflate(R.layout.audio_player_album, container, false);
        }

        SkinHelper helper = ((ViewFactoryProvider)activity).getViewFactory();
        audioId = bundle.getLong("audioid");
        ImageView target;
        // -1 is the id the pager adapter passes when it has no track id, so no cache lookup or
        // task runs.
        if (audioId == -1L) {
            artView.setImageDrawable(helper.getDefaultAlbumArtDrawable());
            target = artView;
        } else {
            // A cache hit is shown at once, and this fragment takes a reference on it; emptyBitmap
            // there means the default art.
            cachedBitmap = ArtworkCache2.getCached(audioId);
            if (cachedBitmap != null) {
                Bitmap bmp = cachedBitmap.acquire();
                if (bmp != ArtworkHelper2.emptyBitmap) {
                    artView.setImageBitmap(bmp);
                } else {
                    artView.setImageDrawable(helper.getDefaultAlbumArtDrawable());
                }

                target = artView;
            } else {
                boolean preferId3 = bundle.getBoolean("preferid3");
                artTask = new ArtBitmapTask(activity.getApplicationContext(), audioId, preferId3, this);
                // executeOnExecutor exists only from Honeycomb on, so older releases fall back to
                // execute; newer ones run on the activity's single-thread executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    artTask.executeOnExecutor(MediaPlaybackActivity.singleThreadExecutor, new Void[0]);
                } else {
                    artTask.execute(new Void[0]);
                }

                // The default art stays until accept sets the loaded bitmap.
                artView.setImageDrawable(helper.getDefaultAlbumArtDrawable());
                target = artView;
            }
        }

        return target;
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        if (cachedBitmap != null) {
            cachedBitmap.release();
        }

        if (artTask != null) {
            artTask.cancel(true);
        }

        super.onDestroy();
    }
}
