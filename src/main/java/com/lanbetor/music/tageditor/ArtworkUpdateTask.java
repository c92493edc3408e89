/*
 * Picks a background image for the tag editor screen and applies it to the activity's root view.
 * The artwork source is chosen in a fixed order: album id, then artist id, then genre id, then a
 * single track whose album id is looked up in MediaStore. If nothing yields a bitmap, it uses the
 * bundled unknown-album drawable. Any exception or OutOfMemoryError leaves the background
 * transparent instead of failing the screen.
 */
package com.lanbetor.music.tageditor;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.AlbumArtHelper;
import com.lanbetor.music.artwork.ArtworkHelper;
import com.lanbetor.music.artwork.GenreArtwork;
import com.lanbetor.music.artwork.model.ArtworkSize;

/**
 * Posted to the root view from EditActivity.onCreate. It reads the activity's package-private
 * fields albumId, artistId, genreId, trackId, artist, genre, trackPath and rootView directly.
 */
final class ArtworkUpdateTask implements Runnable {
    final EditActivity activity;

    ArtworkUpdateTask(final EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Bitmap b = null;
            // -1 is the value onCreate stores when an id extra is absent. The first id that is set
            // wins, so an album id hides any artist or genre id.
            if (this.activity.albumId != -1L) {
                // Album art
                b = AlbumArtHelper.getAlbumArt(this.activity, null,
                        Long.valueOf(this.activity.albumId));
            } else if (this.activity.artistId != -1L) {
                // Artist image
                b = ArtworkHelper.getArtistBitmapFullSize(
                        Long.valueOf(this.activity.artistId),
                        this.activity.artist, ArtworkSize.LARGE);
            } else if (this.activity.genreId != -1L) {
                // Genre image
                b = GenreArtwork.getGenreArt(this.activity.genre);
            } else if (this.activity.trackId != -1L) {
                // Get album id for a single track
                Cursor cursor = MusicUtils.query(
                        this.activity,
                        Media.EXTERNAL_CONTENT_URI,
                        new String[] { AudioColumns.ALBUM_ID },
                        AudioColumns._ID + "=" + this.activity.trackId,
                        null, null);
                // A null cursor, or one with no row, leaves b null, so the default drawable below
                // is used.
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            long albumId = cursor.getLong(0);
                            // Album art
                            b = AlbumArtHelper.getAlbumArt(this.activity,
                                    this.activity.trackPath,
                                    Long.valueOf(albumId));
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if getAlbumArt throws.
                        cursor.close();
                        cursor = null;
                    }
                }
            }
            // Fall back to default album art
            if (b == null) {
                b = BitmapFactory.decodeResource(
                        this.activity.getResources(),
                        R.drawable.albumart_unknown);
            }
            if (b != null) {
                MusicUtils.setBackgroundImage(this.activity.rootView, b, 48);
                // Recycled right after use, so setBackgroundImage must be done with b when it
                // returns.
                b.recycle();
                b = null;
            } else {
                // Reached only if the bundled drawable also failed to decode; 0x00000000 is fully
                // transparent.
                this.activity.rootView.setBackgroundColor(0x00000000);
            }
        } catch (Exception e) {
            this.activity.rootView.setBackgroundColor(0x00000000);
        } catch (OutOfMemoryError e) {
            this.activity.rootView.setBackgroundColor(0x00000000);
        }
    }
}
