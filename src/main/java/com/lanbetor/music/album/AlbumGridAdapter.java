/*
 * Binds an album cursor to grid cells and tracks multi-selection. swapCursor caches the column
 * indexes and the section indexer that bindView and the SectionIndexer methods rely on, so every
 * cursor must arrive through it. newView inflates a square cell and a holder with a badge popup
 * menu. bindView fills in the title, artwork and selection state, and in one case asks the host
 * activity to fetch art. Selection is a list of position and id pairs that select mode, the
 * toggles and the getters all share.
 */
package com.lanbetor.music.album;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanbetor.music.CursorSectionIndexer;
import com.lanbetor.music.IntLongPair;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtDrawableResult;
import com.lanbetor.music.artwork.ArtIntentListener;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.rows.ListRowIds;

import java.util.ArrayList;

final class AlbumGridAdapter extends android.support.v4.widget.SimpleCursorAdapter implements SectionIndexer {
    private final String unknownAlbumName;

    private final String fastScrollAlphabet;

    final AlbumListHost fragment;

    /**
     * Cell width and height in pixels, taken from the unpadded grid column width.
     */
    private int thumbSize;

    /**
     * Holds IntLongPair entries in insertion order, so getSelectedIds and getSelectedPositions
     * return arrays that match index by index.
     */
    private final ArrayList selectedItems;

    private boolean selectMode;

    /**
     * Null when sections are off or before the first non-null cursor; the section methods then
     * fall back to their defaults.
     */
    private CursorSectionIndexer sectionIndexer;

    private boolean showSections;
 
    private final Drawable defaultArt;

    private final ListRowIds prefs;

    /**
     * These column indexes are set only by swapCursor with a non-null cursor.
     */
    private int idColumn;

    private int albumColumn;

    private int artistColumn;

    private int numSongsColumn;

    private int minYearColumn;

    private int maxYearColumn;

    private final ArtIntentListener artworkHost;

    /**
     * The byte argument is ignored. This overload always passes flags 0 to the super constructor.
     */
    public AlbumGridAdapter(AlbumListHost fragment,
            String[] from, int[] to,
            byte dummy) {
        super(fragment.activity, R.layout.grid_item_common, null, from, to, 0);
        this.fragment = fragment;
        this.artworkHost = (ArtIntentListener)fragment.activity;
        this.unknownAlbumName = fragment.activity.getString(R.string.unknown_album_name);
        this.fastScrollAlphabet = fragment.activity.getString(R.string.fast_scroll_alphabet);
        this.defaultArt = fragment.iconProvider.getPlayingGridIcon();
        this.prefs = fragment.iconProvider.getListRowIds();
        thumbSize = ArtworkHelper2.getGridColumnWidthUnpadded(fragment.activity);
        this.selectedItems = new ArrayList();
    }

    /**
     * Same setup as the other constructor, but it calls the super constructor form that takes no
     * flags argument.
     */
    public AlbumGridAdapter(AlbumListHost fragment, String[] from, int[] to) {
        super(fragment.activity, R.layout.grid_item_common, null, from, to);
        this.fragment = fragment;
        this.artworkHost = (ArtIntentListener)fragment.activity;
        this.unknownAlbumName = fragment.activity.getString(R.string.unknown_album_name);
        this.fastScrollAlphabet = fragment.activity.getString(R.string.fast_scroll_alphabet);
        this.defaultArt = fragment.iconProvider.getPlayingGridIcon();
        this.prefs = fragment.iconProvider.getListRowIds();
        thumbSize = ArtworkHelper2.getGridColumnWidthUnpadded(fragment.activity);
        this.selectedItems = new ArrayList();
    }

    /**
     * ArrayList.remove matches by equals, so a pair already present is removed and a new pair is
     * added. Toggling the same position and id twice restores the selection, and both values must
     * match for a hit.
     */
    public final void toggleItem(int position, long id) {
        IntLongPair fullId = new IntLongPair(position, id);
        if (!selectedItems.remove(fullId)) {
            selectedItems.add(fullId);
        }
        notifyDataSetChanged();
    }

    public final void setShowSections(boolean showSections) {
        this.showSections = showSections;
    }

    /**
     * Entries are read pairwise, so ids must be at least as long as positions. Each pair toggles
     * on its own, and the grid is refreshed once after the loop.
     */
    public final void toggleItems(int[] positions, long[] ids) {
        for (int i = 0; i < positions.length; i++) {
            IntLongPair fullId = new IntLongPair(positions[i], ids[i]);
            if (!selectedItems.remove(fullId)) {
                selectedItems.add(fullId);
            }
        }
        notifyDataSetChanged();
    }

    public final boolean isSelectMode() {
        return selectMode;
    }

    public final int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Leaving select mode also clears the selection, so entering it again starts empty.
     */
    public final void setSelectMode(boolean selectMode) {
        if (selectMode) {
            this.selectMode = true;
            notifyDataSetChanged();
        } else {
            this.selectMode = false;
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        AlbumViewHolder holder = (AlbumViewHolder) view.getTag();
        String albumName = cursor.getString(albumColumn);
        // Unknown album names show the unknown_album_name string; those rows skip the cache lookup
        // and show the placeholder.
        boolean albumNameEmpty = MusicUtils.isUnknown(albumName);
        holder.title.setText(albumNameEmpty ? unknownAlbumName : albumName);
        String artistName = cursor.getString(artistColumn);
        boolean artistNameEmpty = MusicUtils.isUnknown(artistName);
        long albumId = cursor.getLong(idColumn);
        holder.albumId = albumId;

        if (!albumNameEmpty) {
            // With no drawable, the placeholder is shown. If the result is also marked cached, an
            // albumartupdate intent carrying the row's details and the fragment's showArtwork flag
            // goes to the host activity's handleIntent.
            ArtDrawableResult artResult = ArtworkCache
                    .getAlbumDrawable(context, albumId, fragment.artworkSize, fragment.artworkSize);
            if (artResult.drawable == null) {
                holder.iconSecondary.setImageDrawable(fragment.placeholderArt);
                if (artResult.isCached) {
                    Intent artQueryIntent = new Intent();
                    artQueryIntent.setAction("com.tbig.lanbetor.albumartupdate");
                    artQueryIntent.putExtra("album", albumName);
                    artQueryIntent.putExtra("artist", cursor.getString(artistColumn));
                    artQueryIntent.putExtra("numtracks", cursor.getString(numSongsColumn));
                    artQueryIntent.putExtra("firstyear", cursor.getString(minYearColumn));
                    artQueryIntent.putExtra("lastyear", cursor.getString(maxYearColumn));
                    artQueryIntent.putExtra("albumid", albumId);
                    artQueryIntent.putExtra("internet", fragment.showArtwork);

                    artworkHost.handleIntent(artQueryIntent);
                }
            } else {
                holder.iconSecondary.setImageDrawable(artResult.drawable);
            }
            holder.selected = true;
        } else {
            holder.iconSecondary.setImageDrawable(fragment.placeholderArt);
            holder.selected = true;
        }

        boolean isItemSelected;
        // Selection is checked against the cursor position and album id together, and only while
        // select mode is on; otherwise every row is drawn unselected.
        if (selectMode) {
            int cursorPosition = cursor.getPosition();
            IntLongPair fullId = new IntLongPair(cursorPosition, albumId);
            isItemSelected = selectedItems.contains(fullId);
        } else {
            isItemSelected = false;
        }

        // A selected cell marks the overlay and badge as selected and makes the badge unclickable.
        if (isItemSelected) {
            holder.overlay.setSelected(true);
            holder.badge.setSelected(true);
            holder.badge.setClickable(false);
        } else {
            holder.overlay.setSelected(false);
            holder.badge.setSelected(false);
            holder.badge.setClickable(true);
        }

        // The menu listener stays with the recycled view, so its fields are overwritten on every
        // bind to describe the row now shown.
        holder.itemInfo.albumId = albumId;
        holder.itemInfo.position = cursor.getPosition();
        holder.itemInfo.albumName = albumName;
        holder.itemInfo.albumNameEmpty = albumNameEmpty;
        holder.itemInfo.artistName = artistName;
        holder.itemInfo.artistNameEmpty = artistNameEmpty;

        // The icon is visible only on the row whose album id equals fragment.trackPosition.
        if (fragment.trackPosition == albumId) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
    }

    public final long[] getSelectedIds() {
        long[] ids = new long[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            IntLongPair fullId = (IntLongPair) selectedItems.get(i);
            ids[i] = fullId.id;
        }
        return ids;
    }

    public final int[] getSelectedPositions() {
        int[] positions = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            IntLongPair fullId = (IntLongPair) selectedItems.get(i);
            positions[i] = fullId.position;
        }
        return positions;
    }

    /**
     * Requires a non-empty selection; on an empty list, get(0) throws IndexOutOfBoundsException.
     */
    public final int getFirstSelectedPosition() {
        IntLongPair fullId = (IntLongPair) selectedItems.get(0);
        return fullId.position;
    }

    @Override
    public final Cursor swapCursor(Cursor c) {
        // A null cursor leaves the cached indexes and the indexer unchanged and is simply passed
        // to the superclass.
        if (c != null) {
            idColumn = c.getColumnIndexOrThrow("_id");
            albumColumn = c.getColumnIndexOrThrow("album");
            artistColumn = c.getColumnIndexOrThrow("artist");
            numSongsColumn = c.getColumnIndexOrThrow("numsongs");
            minYearColumn = c.getColumnIndexOrThrow("minyear");
            maxYearColumn = c.getColumnIndexOrThrow("maxyear");
            // An existing indexer is reused with the new cursor, and turning sections off drops
            // it; setShowSections takes effect only at the next swap.
            if (showSections) {
                if (sectionIndexer != null) {
                    sectionIndexer.setCursor(c);
                } else {
                    sectionIndexer = new CursorSectionIndexer(c, albumColumn, fastScrollAlphabet);
                }
            } else {
                sectionIndexer = null;
            }
        }

        return super.swapCursor(c);
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Always throws, so cursors must go through swapCursor, where the columns and sections are
        // set up.
        throw new RuntimeException();
    }

    @Override
    public final int getPositionForSection(int section) {
        return sectionIndexer != null ? sectionIndexer.getPositionForSection(section) : 0;
    }

    @Override
    public final int getSectionForPosition(int position) {
        return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public final Object[] getSections() {
        Object[] sections;
        if (sectionIndexer != null) {
            sections = sectionIndexer.getSections();
            if (sections == null) {
                sections = new String[] { " " };
            }
        } else {
            sections = new String[] { " " };
        }
        return sections;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View result = fragment.iconProvider.inflateGridItem(parent);

        ViewGroup.LayoutParams params = result.getLayoutParams();
        // Cells are forced square at thumbSize, while the title width follows
        // fragment.artworkSize.
        params.width = thumbSize;
        params.height = thumbSize;

        AlbumViewHolder holder = new AlbumViewHolder();
        holder.title = (TextView) result.findViewById(prefs.titleId);
        holder.title.setWidth(fragment.artworkSize);
        
        holder.icon = (ImageView) result.findViewById(prefs.iconId);
        holder.icon.setImageDrawable(defaultArt);
        holder.iconSecondary = (ImageView) result.findViewById(prefs.iconSecondaryId);
        holder.badge = (ImageView) result.findViewById(prefs.badgeId);
        
        // Each cell owns one menu listener, one popup and one badge click listener, created once
        // here and reused by every later bindView.
        holder.itemInfo = new AlbumMenuItemListener(fragment);
        MenuHelper popupView = MenuHelper.createWithAnchor(context, holder.badge);
        popupView.setCallback(holder.itemInfo);
        holder.badge.setOnClickListener(new AlbumItemClickListener(this, popupView, holder.itemInfo));
        holder.overlay = (ImageView) result.findViewById(prefs.overlayId);
        // Hotspot placement uses Drawable.setHotspot, added in API 21, so the listener is attached
        // only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.overlay.setOnTouchListener(new HotspotTouchListener(this));
        }
        result.setTag(holder);

        return result;
    }

}
