/*
 * Backs the album art picker grid. Each cell shows a "width x height" label and a square
 * thumbnail, which is downloaded the first time the cell is displayed, using AlbumArtTask. When a
 * download finishes, ArtLoadCallback writes the bitmap and file into the position-indexed arrays
 * artBitmaps, artFiles and loading, then fades in the matching visible cell. setAlbums recreates
 * these arrays and bumps loadGeneration, so callbacks started for an earlier list discard their
 * results. A click passes the cell's downloaded file to AlbumArtPickerActivity.saveArtwork through
 * ArtFileClickListener, which finds the position in the view tag that getView sets.
 */
package com.lanbetor.music.album;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.AlbumArtTask;
import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.artwork.model.ArtworkImage;

import java.io.File;
import java.util.List;

public final class AlbumArtGridAdapter extends BaseAdapter {

    /**
     * thumbSize is the side in pixels of the square thumbnail; it is also used as the download's
     * target size and as the label width. itemSize is the width and height of the whole cell.
     */
    private int thumbSize;
    private int itemSize;
    private List albums;
    private StringBuilder labelBuilder;
    private Context context;
    AlbumArtPickerActivity activity;
    boolean detached;
    /**
     * One shared bitmap, scaled to thumbSize, stored at every position whose download returned no
     * result.
     */
    Bitmap placeholder;
    Bitmap[] artBitmaps;
    File[] artFiles;
    boolean[] loading;
    int animDuration;
    /**
     * Incremented by every setAlbums; each ArtLoadCallback captures the value current when its
     * task was started.
     */
    int loadGeneration;

    public AlbumArtGridAdapter(Context context, AlbumArtPickerActivity activity) {
        this.activity = activity;
        this.context = context;
        this.thumbSize = ArtworkHelper2.getPickGridColumnWidth(context);
        this.itemSize = ArtworkHelper2.getGridColumnWidthUnpadded(context);
        Resources resources = context.getResources();
        Bitmap raw = BitmapFactory.decodeResource(resources, R.drawable.pickart_failed);
        this.placeholder = Bitmap.createScaledBitmap(raw, this.thumbSize, this.thumbSize, true);
        // createScaledBitmap can hand back the source bitmap itself, so raw is recycled only when
        // it differs; otherwise the placeholder would be recycled.
        if (this.placeholder != raw) {
            raw.recycle();
        }

        this.animDuration = resources.getInteger(android.R.integer.config_mediumAnimTime);
        this.detached = false;
        this.labelBuilder = new StringBuilder();
    }

    public final void setActivity(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setAlbums(List albums) {
        this.albums = albums;
        int albumCount;
        if (albums == null) {
            albumCount = 0;
        } else {
            albumCount = albums.size();
        }

        this.artBitmaps = new Bitmap[albumCount];
        this.loading = new boolean[albumCount];
        // The previous list's downloaded files are deleted before the array that references them
        // is replaced.
        AlbumArtPickerActivity.deleteFiles(this.artFiles);
        this.artFiles = new File[albumCount];
        // Results still in flight for the old list now carry a stale generation, so they cannot
        // write into the new arrays, whose length and meaning may differ.
        this.loadGeneration++;
        this.notifyDataSetChanged();
    }

    public final void setDetached(boolean detached) {
        this.detached = detached;
    }

    @Override
    public final int getCount() {
        return this.albums != null ? this.albums.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // The list must hold ArtworkImage entries, or this cast fails.
        return this.albums != null ? (ArtworkImage) this.albums.get(position) : null;
    }

    @Override
    public final long getItemId(int id) {
        // The position doubles as the item id.
        return id;
    }

    @Override
    public final View getView(int position, View contentView, ViewGroup parent) {
        if (this.albums != null) {
            ProgressBar progressBar;
            ImageView imageView;
            TextView textView;

            // Only a newly inflated view gets its fixed size, width and click listener; a recycled
            // view keeps them.
            if (contentView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
                contentView = inflater.inflate(R.layout.art_picker_grid_item, parent, false);
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.width = this.itemSize;
                layoutParams.height = this.itemSize;
                contentView.setOnClickListener(new ArtFileClickListener(this));
                imageView = (ImageView) contentView.findViewById(R.id.icon);
                textView = (TextView) contentView.findViewById(R.id.line1);
                textView.setWidth(this.thumbSize);
                progressBar = (ProgressBar) contentView.findViewById(R.id.progress_circle);
            } else {
                imageView = (ImageView) contentView.findViewById(R.id.icon);
                textView = (TextView) contentView.findViewById(R.id.line1);
                progressBar = (ProgressBar) contentView.findViewById(R.id.progress_circle);
            }

            // The tag must be refreshed on every bind because views are recycled. ArtLoadCallback
            // and ArtFileClickListener read it to tell which position a view now shows.
            contentView.setTag(position);

            ArtworkImage imageInfo = (ArtworkImage) this.albums.get(position);
            // One builder is reused for every cell, so it is cleared first; a 500 by 300 image
            // gives "500 x 300".
            this.labelBuilder.delete(0, this.labelBuilder.length());
            this.labelBuilder.append(imageInfo.getWidth());
            this.labelBuilder.append(" x ");
            this.labelBuilder.append(imageInfo.getHeight());
            textView.setText(this.labelBuilder.toString());

            Bitmap bitmap = this.artBitmaps[position];

            // A loaded bitmap (real or placeholder) is shown at full opacity, with the spinner
            // removed.
            if (bitmap != null) {

                progressBar.setVisibility(View.GONE);
                ViewHelper.setAlpha(imageView, 1.0F);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);

            } else {
                ViewHelper.setAlpha(progressBar, 1.0F);
                progressBar.setVisibility(View.VISIBLE);

                // The image starts at alpha 0 and GONE so that ArtLoadCallback can fade it in when
                // its bitmap arrives.
                ViewHelper.setAlpha(imageView, 0.0F);
                imageView.setVisibility(View.GONE);
                // The loading flag stops a second task from starting when the cell is rebound
                // before the first finishes; ArtLoadCallback clears it.
                if (!this.loading[position]) {
                    this.loading[position] = true;
                    AlbumArtTask task;
                    try {
                        task = new AlbumArtTask(imageInfo.getUrl(), imageInfo.getWidth(), imageInfo.getHeight(), this.thumbSize, this.thumbSize, true, new ArtLoadCallback(this, position, this.loadGeneration));
                        task.execute(new Void[0]);
                    } catch (Exception e) {
                        Log.e("AlbumArtPickerActivity", "Failed to trigger async iconTask: ", e);
                        // If the task could not be started, the flag is reset so the next getView
                        // for this position tries again.
                        this.loading[position] = false;
                    }
                }
            }
        } else {
            // With no list there is nothing to show, and null is returned.
            contentView = null;
        }

        return contentView;
    }

}
