/*
 * Shows a page of candidate artwork images as a grid of thumbnails, each labelled with its pixel
 * size, and loads each thumbnail lazily. setItems installs a new list and resets the bitmaps,
 * loading flags and files arrays, all sized to that list. getView starts at most one AlbumArtTask
 * per position and shows a spinner until that position has a bitmap. showLoadedBitmap later fades
 * a result into whichever visible cell is tagged with its position. The activity reference and
 * item list are shared with the picker activity and the click listener.
 */
package com.lanbetor.music.artist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

public final class ArtPickerGridAdapter extends BaseAdapter {
    /**
     * Thumbnail-sized copy of the failure drawable, built once in the constructor.
     */
    Bitmap failedBitmap;
    /**
     * Incremented by every setItems and handed to each ArtworkCallback when its load starts, so
     * each callback carries the list version it was requested for.
     */
    int generation;
    /**
     * Reallocated by setItems after the previous array is passed to deleteFiles; the item click
     * listener only saves a position whose entry is non-null.
     */
    File[] files;
    private Context context;
    /**
     * Loaded thumbnail per position; when an entry is non-null, getView shows it at once instead
     * of the spinner.
     */
    Bitmap[] bitmaps;
    private int thumbSize;
    boolean paused;
    private StringBuilder labelBuilder;
    int animDuration;
    /**
     * Set once a thumbnail task has started for a position, so rebinding a recycled cell does not
     * start a second task; cleared again if the task cannot be launched.
     */
    boolean[] loading;
    ArtistArtPickerActivity activity;
    List items;
    private int itemSize;

    public ArtPickerGridAdapter(Context context, ArtistArtPickerActivity activity) {
        this.activity = activity;
        this.context = context;
        thumbSize = ArtworkHelper2.getPickGridColumnWidth(context);
        itemSize = ArtworkHelper2.getGridColumnWidthUnpadded(context);
        Resources resources = context.getResources();
        Bitmap placeholder = BitmapFactory.decodeResource(resources, R.drawable.pickart_failed);
        // Scaled to a thumbSize square. createScaledBitmap can return the source itself when no
        // scaling is needed, so the source is recycled only when a new bitmap came back.
        failedBitmap = Bitmap.createScaledBitmap(placeholder, thumbSize, thumbSize, true);
        if (failedBitmap != placeholder) {
            placeholder.recycle();
        }

        // The platform's medium animation time, used for both fades in showLoadedBitmap.
        animDuration = resources.getInteger(android.R.integer.config_mediumAnimTime);
        paused = false;
        labelBuilder = new StringBuilder();
    }

    // Fades the loaded bitmap into the grid cell showing this position, if it is visible
    static void showLoadedBitmap(ArtPickerGridAdapter adapter, int position, Bitmap bitmap) {
        if (adapter.activity != null) {
            GridView grid = adapter.activity.artGrid;
            if (grid != null) {
                int childCount = grid.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = grid.getChildAt(i);
                    // getView sets each cell's tag to its position, so this finds the recycled
                    // cell now showing that position; if the position has scrolled off, nothing is
                    // drawn here.
                    if (position == ((Integer) child.getTag()).intValue()) {
                        ProgressBar progressCircle = (ProgressBar) child.findViewById(R.id.progress_circle);
                        // The progress bar fades out and is set to GONE only when the fade ends,
                        // through ArtPickerProgressHideListener.
                        com.nineoldandroids.view.ViewPropertyAnimator.animate(progressCircle).alpha(0.0F).setDuration(adapter.animDuration).setListener(new ArtPickerProgressHideListener(adapter, progressCircle));
                        ImageView icon = (ImageView) child.findViewById(R.id.icon);
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageBitmap(bitmap);
                        // getView left the icon at alpha 0, so this fades it in; the null listener
                        // replaces any listener left from an earlier animation on the same view.
                        com.nineoldandroids.view.ViewPropertyAnimator.animate(icon).alpha(1.0F).setDuration(adapter.animDuration).setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
                        return;
                    }
                }
            }
        }
    }

    public final void pause() {
        paused = true;
    }

    public final void setActivity(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setItems(List items) {
        this.items = items;
        // A null list counts as empty and gives zero-length arrays.
        int count = items == null ? 0 : items.size();
        bitmaps = new Bitmap[count];
        loading = new boolean[count];
        // Files for the previous list are deleted before the array is replaced.
        ArtistArtPickerActivity.deleteFiles(files);
        files = new File[count];
        generation++;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return this.items != null ? (ArtworkImage) this.items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (this.items != null) {
            View view = convertView;
            ImageView icon;
            ProgressBar progressCircle;
            TextView line1;
            if (view == null) {
                // Only new cells get the square size, the click listener and the label width;
                // recycled cells keep them.
                view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.art_picker_grid_item, parent, false);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = itemSize;
                params.height = itemSize;
                view.setOnClickListener(new ArtPickerItemClickListener(this));
                icon = (ImageView) view.findViewById(R.id.icon);
                line1 = (TextView) view.findViewById(R.id.line1);
                line1.setWidth(thumbSize);
                progressCircle = (ProgressBar) view.findViewById(R.id.progress_circle);
            } else {
                icon = (ImageView) view.findViewById(R.id.icon);
                line1 = (TextView) view.findViewById(R.id.line1);
                progressCircle = (ProgressBar) view.findViewById(R.id.progress_circle);
            }

            // This tag is how both the click listener and showLoadedBitmap map a cell back to its
            // position.
            view.setTag(position);
            ArtworkImage item = (ArtworkImage) this.items.get(position);
            // The shared builder is cleared and reused, so width 600 and height 400 give the label
            // 600 x 400.
            labelBuilder.delete(0, labelBuilder.length());
            labelBuilder.append(item.getWidth()).append(" x ").append(item.getHeight());
            line1.setText(labelBuilder.toString());
            if (bitmaps[position] != null) {
                progressCircle.setVisibility(View.GONE);
                ViewHelper.setAlpha(icon, 1.0f);
                icon.setVisibility(View.VISIBLE);
                icon.setImageBitmap(bitmaps[position]);
            } else {
                ViewHelper.setAlpha(progressCircle, 1.0f);
                progressCircle.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(icon, 0.0f);
                icon.setVisibility(View.GONE);
                if (!loading[position]) {
                    loading[position] = true;
                    try {
                        // Requests the image from its URL, decoded to a thumbSize square; the
                        // callback gets the position and the current generation.
                        new AlbumArtTask(item.getUrl(), item.getWidth(), item.getHeight(), thumbSize, thumbSize, true, new ArtworkCallback(this, position, generation)).execute(new Void[0]);
                    } catch (Exception e) {
                        Log.e("ArtistArtPickerActivity", "Failed to trigger async iconTask: ", e);
                        // Clearing the flag lets a later bind of this position try again.
                        loading[position] = false;
                    }
                }
            }
            return view;
        }
        return null;
    }
}
