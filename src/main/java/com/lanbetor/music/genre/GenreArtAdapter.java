/*
 * Feeds a grid of candidate artwork images to the picker. setItems installs a list of
 * ArtworkSizeMap entries with fresh per-position arrays. getView binds each cell and starts at
 * most one AlbumArtTask per position. Each task's ArtLoadCallback later fills the bitmaps and
 * files arrays. A generation counter, bumped on each setItems, lets callbacks recognise results
 * that belong to a replaced list. setActivity swaps the activity reference, and detach() keeps
 * loads accepted while no activity is set.
 */
package com.lanbetor.music.genre;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.artwork.model.ArtworkSizeMap;

import java.io.File;
import java.util.List;

public final class GenreArtAdapter extends BaseAdapter {
    int animDuration;
    private int artSize;
    Bitmap[] bitmaps;
    private int columnWidth;
    private Context context;
    /**
     * Per position, true while an AlbumArtTask is running, so getView does not start a second one
     * for the same cell.
     */
    boolean[] loading;
    /**
     * Per position, the cached image file of a finished load; a non-null entry is what makes a
     * cell clickable.
     */
    File[] files;
    int generation;
    boolean detached;
    Bitmap placeholder;
    GenreArtPickerActivity activity;
    List items;
    private StringBuilder sizeText;

    public GenreArtAdapter(Context context, GenreArtPickerActivity activity) {
        super();
        this.context = context;
        this.activity = activity;
        this.artSize = ArtworkHelper2.getPickGridColumnWidth(context);
        this.columnWidth = ArtworkHelper2.getGridColumnWidthUnpadded(context);

        Resources resources = context.getResources();
        Bitmap src = BitmapFactory.decodeResource(resources, R.drawable.pickart_failed);
        // The failure image is scaled to the square cell size. createScaledBitmap may return the
        // source itself, so the source is recycled only when a new bitmap was made.
        this.placeholder = Bitmap.createScaledBitmap(src, this.artSize, this.artSize, true);
        if (this.placeholder != src) {
            src.recycle();
        }

        animDuration = resources.getInteger(android.R.integer.config_mediumAnimTime);
        detached = false;
        sizeText = new StringBuilder();
    }

    public final void detach() {
        detached = true;
    }

    public final void setActivity(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setItems(List items) {
        this.items = items;

        // A null list gives zero-length arrays, which matches getCount returning 0.
        int count = items == null ? 0 : items.size();
        bitmaps = new Bitmap[count];
        loading = new boolean[count];

        // The previous list's cache files are deleted before the array is replaced. The generation
        // bump makes any load still running for the old list discard its result.
        GenreArtPickerActivity.deleteFiles(files);
        files = new File[count];
        ++generation;

        notifyDataSetChanged();
    }

    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    public final Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        if (items == null) {
            return null;
        }

        TextView text;
        ImageView image;
        ProgressBar progressBar;

        // Only a freshly inflated cell gets its square size, click listener and text width;
        // recycled cells keep them.
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.art_picker_grid_item, parent, false);
            android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = columnWidth;
            params.height = columnWidth;
            view.setOnClickListener(new GridItemClickListener(this));

            image = (ImageView) view.findViewById(R.id.icon);
            text = (TextView) view.findViewById(R.id.line1);
            text.setWidth(artSize);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_circle);
        } else {
            image = (ImageView) view.findViewById(R.id.icon);
            text = (TextView) view.findViewById(R.id.line1);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_circle);
        }

        // The tag records which position this cell now shows; ArtLoadCallback and
        // GridItemClickListener read it.
        view.setTag(Integer.valueOf(position));

        ArtworkSizeMap artworks = (ArtworkSizeMap) items.get(position);

        // Prefer the medium image, then large, original and small
        ArtworkImage artwork = artworks.getImage(ArtworkSize.MEDIUM);
        if (artwork == null) {
            artwork = artworks.getImage(ArtworkSize.LARGE);
            if (artwork == null) {
                artwork = artworks.getImage(ArtworkSize.ORIGINAL);
                if (artwork == null) {
                    artwork = artworks.getImage(ArtworkSize.SMALL);
                }
            }
        }

        // Display the dimensions of the chosen image
        sizeText.delete(0, sizeText.length());
        sizeText.append(artwork.getWidth());
        sizeText.append(" x ");
        sizeText.append(artwork.getHeight());
        text.setText(sizeText.toString());

        // Show the loaded bitmap, or show progress and start loading it once
        if (bitmaps[position] != null) {
            progressBar.setVisibility(View.GONE);
            ViewHelper.setAlpha(image, 1.0F);
            image.setVisibility(View.VISIBLE);
            image.setImageBitmap(bitmaps[position]);
        } else {
            ViewHelper.setAlpha(progressBar, 1.0F);
            progressBar.setVisibility(View.VISIBLE);
            ViewHelper.setAlpha(image, 0.0F);
            image.setVisibility(View.GONE);
            // The flag is set before the task starts, so a rebind of this position while it loads
            // only shows progress.
            if (!loading[position]) {
                loading[position] = true;
                try {
                    new AlbumArtTask(artwork.getUrl(), artwork.getWidth(), artwork.getHeight(), artSize, artSize, true, new ArtLoadCallback(this, position, generation)).execute(new Void[0]);
                } catch (Exception e) {
                    // If starting the task throws, the flag is cleared so a later getView can try
                    // again.
                    loading[position] = false;
                }
            }
        }

        return view;
    }
}
