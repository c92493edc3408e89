/*
 * Binds MediaStore playlist rows into themed list items and tracks a multi-selection of (position,
 * id) pairs. newView builds each row once and wires its badge to a popup menu through a per-row
 * PlaylistMenuListener. bindView then refreshes the row's title, selection background, icon or
 * artwork, and that listener's fields each time the row is bound. Artwork missing from
 * ArtworkCache starts an async load whose callback goes back through the fragment, with the
 * fragment's playlist icons as fallbacks. Cursors must come in through swapCursor, which records
 * the column indexes bindView reads.
 */
package com.lanbetor.music.playlist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.lanbetor.music.IntLongPair;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtDrawableResult;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.rows.DisplaySettings;

import java.util.ArrayList;

final class PlaylistCursorAdapter extends android.support.v4.widget.SimpleCursorAdapter {
    final PlaylistFragment owner;
    private final DisplaySettings itemStyle;
    /**
     * Selected rows as IntLongPair(position, id) in toggle order; remove and contains match them
     * through IntLongPair.equals.
     */
    private final ArrayList selectedItems;
    /**
     * When false, bindView draws every row as unselected, whatever selectedItems holds.
     */
    private boolean selectionMode;
    /**
     * Column indexes set by swapCursor and read by bindView.
     */
    private int nameColumn;
    private int idColumn;

    public PlaylistCursorAdapter(PlaylistFragment fragment, String names[], int to[]) {
        super(fragment.activity, R.layout.list_item_icon, null, names, to);
        owner = fragment;
        itemStyle = owner.theme.getListItemIds();
        selectedItems = new ArrayList();
    }

    /**
     * The byte overload calls the super constructor that takes flags, passing 0; both constructors
     * start with no cursor.
     */
    public PlaylistCursorAdapter(PlaylistFragment fragment, String names[], int to[], byte b) {
        super(fragment.activity, R.layout.list_item_icon, null, names, to, 0);
        owner = fragment;
        itemStyle = owner.theme.getListItemIds();
        selectedItems = new ArrayList();
    }

    /**
     * Adds the pair if it is absent or removes it if present, then rebinds the visible rows.
     */
    public final void toggleSelection(int pos, long id) {
        IntLongPair intLongPair = new IntLongPair(pos, id);
        if (!selectedItems.remove(intLongPair)) {
            selectedItems.add(intLongPair);
        }
        notifyDataSetChanged();
    }

    /**
     * Leaving selection mode clears the selection; entering it keeps any existing entries.
     */
    public final void setSelectionMode(boolean mode) {
        if (mode) {
            selectionMode = true;
            notifyDataSetChanged();
        } else {
            selectionMode = false;
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * positions and ids are read in parallel, so ids must be at least as long as positions; each
     * pair toggles on its own.
     */
    public final void toggleSelections(int positions[], long ids[]) {
        for (int index = 0; index < positions.length; index++) {
            IntLongPair intLongPair = new IntLongPair(positions[index], ids[index]);
            if (!selectedItems.remove(intLongPair)) {
                selectedItems.add(intLongPair);
            }
        }
        notifyDataSetChanged();
    }

    public final boolean isSelectionMode() {
        return selectionMode;
    }

    public final int getSelectedCount() {
        return selectedItems.size();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String name = cursor.getString(nameColumn);
        viewHolder.name = name;
        viewHolder.title.setText(name);

        long playlistId = cursor.getLong(idColumn);
        viewHolder.playlistId = playlistId;

        // Selection matches on both cursor position and id, so the same playlist at another
        // position is not shown as selected.
        boolean selected = selectionMode && selectedItems.contains(new IntLongPair(cursor.getPosition(), playlistId));
        if (selected) {
            view.setBackgroundDrawable(viewHolder.selectedBackground);
            viewHolder.badge.setBackgroundDrawable(null);
        } else {
            view.setBackgroundDrawable(viewHolder.defaultBackground);
            viewHolder.badge.setBackgroundDrawable(viewHolder.iconBackground);
        }
        // With no drawable, isCached starts an artwork load and shows the spinner, isFallback
        // shows the spinner alone, and any other result falls through to the static icon; a
        // drawable that is present is shown inset.
        ArtDrawableResult artResult = ArtworkCache.getStringKeyDrawable(name, playlistId);
        if (artResult.drawable == null && (artResult.isCached || artResult.isFallback)) {
            boolean showProgress = false;
            if (artResult.isCached) {
                try {
                    // The task is kept in artworkTasks, and on completion PlaylistResultCallback
                    // notifies the fragment's handler for this name and id. If starting the load
                    // throws, the row shows its static icon instead.
                    owner.artworkTasks.add(MusicUtils.loadArtwork(owner.activity, name, playlistId, owner.artworkWidth,
                            owner.artworkHeight, Bitmap.Config.RGB_565,
                            new PlaylistResultCallback(owner, name, playlistId)));
                    showProgress = true;
                } catch (Exception ex) {
                	showProgress = false;
                }
            }else{
            	showProgress = true;
            }
            if (showProgress) {
                ViewHelper.setAlpha(viewHolder.progress, 1.0F);
                viewHolder.progress.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(viewHolder.iconSecondary, 0.0F);
                viewHolder.iconSecondary.setVisibility(View.GONE);
            } else {
                viewHolder.progress.setVisibility(View.GONE);
                ViewHelper.setAlpha(viewHolder.iconSecondary, 1.0F);
                viewHolder.iconSecondary.setVisibility(View.VISIBLE);
                // Negative ids get the smart-playlist icon loaded by DrawableLoadTask and other
                // ids the normal playlist icon; either may still be null before that task
                // finishes.
                if (playlistId < 0L) {
                    viewHolder.iconSecondary.setBackgroundDrawable(owner.defaultPlaylistIcon);
                } else {
                    viewHolder.iconSecondary.setBackgroundDrawable(owner.playlistIcon);
                }
            }
        } else {
            viewHolder.progress.setVisibility(View.GONE);
            ViewHelper.setAlpha(viewHolder.iconSecondary, 1.0F);
            viewHolder.iconSecondary.setVisibility(View.VISIBLE);
            if (artResult.drawable != null) {
                viewHolder.iconSecondary.setBackgroundDrawable(new InsetDrawable(artResult.drawable, owner.artworkInset));
            } else if (playlistId < 0L) {
                viewHolder.iconSecondary.setBackgroundDrawable(owner.defaultPlaylistIcon);
            } else {
                viewHolder.iconSecondary.setBackgroundDrawable(owner.playlistIcon);
            }
        }
        // The view is reused, so its menu listener is pointed at this row on every bind.
        viewHolder.menuListener.playlistId = playlistId;
        viewHolder.menuListener.position = cursor.getPosition();
        viewHolder.menuListener.playlistName = name;
    }

    /**
     * Ids in toggle order, matching getSelectedPositions index for index.
     */
    public final long[] getSelectedIds() {
        long ids[] = new long[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            ids[i] = ((IntLongPair) selectedItems.get(i)).id;
        }

        return ids;
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Always throws: cursors must be replaced through swapCursor, so the old cursor is
        // returned rather than closed and the column indexes are refreshed.
        throw new RuntimeException();
    }

    public final int[] getSelectedPositions() {
        int[] positions = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            positions[i] = ((IntLongPair) selectedItems.get(i)).position;
        }

        return positions;
    }

    /**
     * Throws if nothing is selected.
     */
    public final int getFirstSelectedPosition() {
        return ((IntLongPair) selectedItems.get(0)).position;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = owner.theme.inflateListItem(viewGroup);
        ViewHolder viewHolder = new ViewHolder((byte) 0);

        viewHolder.selectedBackground = owner.theme.getListSelectedSelector();
        viewHolder.defaultBackground = owner.theme.getListSelector();

        viewHolder.title = (TextView) view.findViewById(itemStyle.titleId);
        viewHolder.iconSecondary = (ImageView) view.findViewById(itemStyle.iconSecondaryId);
        viewHolder.progress = (ProgressBar) view.findViewById(itemStyle.progressId);

        // Playlist rows show only a title, so the subtitle and info views are hidden here, once
        // per row.
        view.findViewById(itemStyle.subtitleId).setVisibility(View.GONE);
        view.findViewById(itemStyle.infoId).setVisibility(View.GONE);

        viewHolder.badge = (ImageView) view.findViewById(itemStyle.badgeId);
        viewHolder.iconBackground = owner.theme.getListTransparentSelector();

        PlaylistMenuListener playlistMenuListener = new PlaylistMenuListener(owner, (byte) 0);
        viewHolder.menuListener = playlistMenuListener;
        MenuHelper menu = MenuHelper.create(context, viewHolder.badge);
        menu.setCallback(playlistMenuListener);

        // Tapping the badge opens this row's popup menu, whose choices go to playlistMenuListener.
        viewHolder.badge.setOnClickListener(new ItemClickListener(this, playlistMenuListener, menu));
        // Ripple hotspots need API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            view.setOnTouchListener(new TouchHotspotListener(this));
        }
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // A null cursor keeps the previous column indexes.
        if (cursor != null) {
            nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
            idColumn = cursor.getColumnIndexOrThrow(android.provider.BaseColumns._ID);
        }
        return super.swapCursor(cursor);
    }
}
