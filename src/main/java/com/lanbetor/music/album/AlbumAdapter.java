/*
 * Binds rows of an album cursor to list items and keeps the multi-select state and fast-scroll
 * sections for the album list. swapCursor records the column indices and sets up or re-points the
 * section indexer, so it must run with a non-null cursor before bindView reads any row. newView
 * builds one ArtSlot holder per item view and wires a per-row AlbumMenuItemHandler to the cover
 * badge's popup menu; bindView refills that holder for each row. Selection is a list of (adapter
 * position, album id) pairs that shows only while selection mode is on. When art for a known album
 * is missing, bindView asks the host activity for an update through an intent.
 */
package com.lanbetor.music.album;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.SimpleCursorAdapter;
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
import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.rows.DisplaySettings;

import java.util.ArrayList;

final class AlbumAdapter extends SimpleCursorAdapter implements SectionIndexer {
    /**
     * Column indices into the current cursor, set in swapCursor; a null cursor leaves the previous
     * values in place.
     */
    private int albumIdColumn;
    private int albumColumn;
    private int artistColumn;
    private int numSongsColumn;
    private int minYearColumn;
    private int maxYearColumn;
    private final String alphabet;
    private final String unknownAlbumName;
    private final String unknownArtistName;
    private final DisplaySettings viewIds;
    /**
     * Raw list of IntLongPair entries in insertion order. The position is the adapter position,
     * which the click listeners get by subtracting the fragment's viewMode from the list position,
     * and getSelectedIds and getSelectedPositions return parallel arrays in this order.
     */
    private final ArrayList selectedItems;
    private final Drawable selectedDrawable;
    /**
     * Null when sections were disabled at the last non-null swapCursor, or before the first one;
     * the SectionIndexer methods then fall back to fixed answers.
     */
    private CursorSectionIndexer sectionIndexer;
    private final ArtIntentListener artworkHost;
    private final int textColorSelected;
    private final int textColorNormal;
    private boolean selectionMode;
    private boolean sectionsEnabled;
    final AlbumListFragment albumFragment;

    public AlbumAdapter(AlbumListFragment albumListFragment, String[] from, int[] to) {
        super(albumListFragment.activity, R.layout.list_item_icon, null, from, to);
        this.albumFragment = albumListFragment;
        // The fragment's activity must implement ArtIntentListener, otherwise this cast throws
        // ClassCastException during construction.
        this.artworkHost = (ArtIntentListener) albumListFragment.activity;
        this.unknownAlbumName = albumListFragment.activity.getString(R.string.unknown_album_name);
        this.unknownArtistName = albumListFragment.activity.getString(R.string.unknown_artist_name);
        this.alphabet = albumListFragment.activity.getString(R.string.fast_scroll_alphabet);
        this.selectedDrawable = albumListFragment.iconSet.getNowPlayingIcon();
        this.textColorNormal = albumListFragment.iconSet.getListItemPrimaryColor();
        this.textColorSelected = albumListFragment.iconSet.getHighlightColor();
        this.viewIds = albumListFragment.iconSet.getListItemIds();
        this.selectedItems = new ArrayList();
    }

    /**
     * Same setup as the first constructor. The byte only selects the superclass
     * constructor that takes flags (0).
     */
    public AlbumAdapter(AlbumListFragment albumListFragment, String[] from, int[] to, byte b) {
        super(albumListFragment.activity, R.layout.list_item_icon, null, from, to, 0);
        this.albumFragment = albumListFragment;
        this.artworkHost = (ArtIntentListener) albumListFragment.activity;
        this.unknownAlbumName = albumListFragment.activity.getString(R.string.unknown_album_name);
        this.unknownArtistName = albumListFragment.activity.getString(R.string.unknown_artist_name);
        this.alphabet = albumListFragment.activity.getString(R.string.fast_scroll_alphabet);
        this.selectedDrawable = albumListFragment.iconSet.getNowPlayingIcon();
        this.textColorNormal = albumListFragment.iconSet.getListItemPrimaryColor();
        this.textColorSelected = albumListFragment.iconSet.getHighlightColor();
        this.viewIds = albumListFragment.iconSet.getListItemIds();
        this.selectedItems = new ArrayList();
    }

    /**
     * Adds the pair if it is absent and removes it if it is present. Removal depends on
     * IntLongPair equality, so the same position and id must be passed both times, and the redraw
     * lets bindView show or hide the highlight.
     */
    public final void toggleItem(int position, long id) {
        IntLongPair item = new IntLongPair(position, id);
        if (!this.selectedItems.remove(item)) {
            this.selectedItems.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Read only inside swapCursor, so a change takes effect at the next non-null cursor swap.
     */
    public final void setSectionsEnabled(boolean enabled) {
        this.sectionsEnabled = enabled;
    }

    /**
     * Toggles each pair in turn rather than only adding, so a pair that is already selected gets
     * removed. ids must be at least as long as positions, and one redraw follows the whole batch.
     */
    public final void addItems(int[] positions, long[] ids) {
        int i = 0;
        while (i < positions.length) {
            IntLongPair item = new IntLongPair(positions[i], ids[i]);
            if (!this.selectedItems.remove(item)) {
                this.selectedItems.add(item);
            }
            i++;
        }
        notifyDataSetChanged();
    }

    public final boolean isInSelectionMode() {
        return this.selectionMode;
    }

    public final int getSelectedCount() {
        return this.selectedItems.size();
    }

    /**
     * Turning the mode off also drops every selected pair, so the next session starts empty; both
     * branches redraw so highlights appear or vanish at once.
     */
    public final void setSelectionMode(boolean selection) {
        if (selection) {
            this.selectionMode = true;
            notifyDataSetChanged();
            return;
        }
        this.selectionMode = false;
        this.selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The holder comes from newView, which sets it as the tag of every item view.
        ArtSlot slot = (ArtSlot) view.getTag();
        long albumId = cursor.getLong(this.albumIdColumn);
        slot.albumId = albumId;
        // A row counts as selected only while selection mode is on and its current cursor position
        // together with its album id is in the list; a stored pair whose position now holds a
        // different album does not match.
        boolean selected = this.selectionMode && this.selectedItems.contains(new IntLongPair(cursor.getPosition(), albumId));
        // Selected rows use the selected selector as the row background, clear the badge
        // background and show the overlay. Other rows use the normal selector and put the
        // transparent selector behind the badge.
        if (selected) {
            view.setBackgroundDrawable(slot.defaultArt);
            slot.badge.setBackgroundDrawable(null);
            slot.overlay.setVisibility(View.VISIBLE);
        } else {
            view.setBackgroundDrawable(slot.failedArt);
            slot.badge.setBackgroundDrawable(slot.artwork);
            slot.overlay.setVisibility(View.GONE);
        }
        String albumName = cursor.getString(this.albumColumn);
        boolean albumNameUnknown = MusicUtils.isUnknown(albumName);
        // MusicUtils.isUnknown decides whether the localized placeholder replaces the raw value;
        // the raw names, not the placeholders, are what go into the menu handler below.
        slot.title.setText(albumNameUnknown ? this.unknownAlbumName : albumName);
        String artistName = cursor.getString(this.artistColumn);
        boolean artistNameUnknown = MusicUtils.isUnknown(artistName);
        slot.subtitle.setText(artistNameUnknown ? this.unknownArtistName : artistName);
        // Albums with an unknown name always keep the fragment's default art and skip the cache
        // lookup.
        Drawable icon = this.albumFragment.defaultArt;
        if (!albumNameUnknown) {
            ArtDrawableResult cached = ArtworkCache.getIdCacheBDrawableDefault(context, Long.valueOf(albumId), this.albumFragment.artSize, this.albumFragment.artSize);
            if (cached.drawable != null) {
                icon = cached.drawable;
            } else if (cached.isCached) {
                Intent intent = new Intent();
                intent.setAction("com.tbig.lanbetor.albumartupdate");
                intent.putExtra("album", albumName);
                intent.putExtra("artist", artistName);
                intent.putExtra("numtracks", cursor.getString(this.numSongsColumn));
                intent.putExtra("firstyear", cursor.getString(this.minYearColumn));
                intent.putExtra("lastyear", cursor.getString(this.maxYearColumn));
                intent.putExtra("albumid", albumId);
                intent.putExtra("internet", this.albumFragment.artEnabled);
                this.artworkHost.handleIntent(intent);
            }
        }
        slot.iconSecondary.setImageDrawable(icon);
        // The menu handler belongs to the recycled view, so its fields are rewritten on every
        // bind; otherwise the badge menu would act on the album the view showed before.
        slot.result.albumId = albumId;
        slot.result.position = cursor.getPosition();
        slot.result.albumName = albumName;
        slot.result.albumNameUnknown = albumNameUnknown;
        slot.result.artistName = artistName;
        slot.result.artistNameUnknown = artistNameUnknown;
        // The now-playing album gets the icon and highlight color and returns early. Every other
        // row hides the icon and resets the color, which recycled views need.
        if (this.albumFragment.nowPlayingAlbumId == albumId) {
            slot.icon.setImageDrawable(this.selectedDrawable);
            slot.icon.setVisibility(View.VISIBLE);
            slot.title.setTextColor(this.textColorSelected);
            return;
        }
        slot.icon.setVisibility(View.GONE);
        slot.title.setTextColor(this.textColorNormal);
    }

    /**
     * Returns an empty array when nothing is selected.
     */
    public final long[] getSelectedIds() {
        long[] ids = new long[this.selectedItems.size()];
        int i = 0;
        while (i < this.selectedItems.size()) {
            ids[i] = ((IntLongPair) this.selectedItems.get(i)).id;
            i++;
        }
        return ids;
    }

    /**
     * Any call throws a RuntimeException; swapCursor is the method that also records the column
     * indices and the section indexer.
     */
    @Override
    public final void changeCursor(Cursor cursor) {
        throw new RuntimeException();
    }

    public final int[] getSelectedPositions() {
        int[] positions = new int[this.selectedItems.size()];
        int i = 0;
        while (i < this.selectedItems.size()) {
            positions[i] = ((IntLongPair) this.selectedItems.get(i)).position;
            i++;
        }
        return positions;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing is selected; MultiSelectCallback calls it only
     * when exactly one item is selected.
     */
    public final int getFirstSelectedPosition() {
        return ((IntLongPair) this.selectedItems.get(0)).position;
    }

    /**
     * Without an indexer, every section maps to position 0 and every position maps to section 0.
     */
    @Override
    public final int getPositionForSection(int section) {
        return this.sectionIndexer != null ? this.sectionIndexer.getPositionForSection(section) : 0;
    }

    @Override
    public final int getSectionForPosition(int position) {
        return this.sectionIndexer != null ? this.sectionIndexer.getSectionForPosition(position) : 0;
    }

    /**
     * Falls back to a one-entry array holding a single space when there is no indexer or it
     * returns null, so callers always get at least one section.
     */
    @Override
    public final Object[] getSections() {
        if (this.sectionIndexer == null) {
            return new String[] {" "};
        }
        Object[] sections = this.sectionIndexer.getSections();
        return sections == null ? new String[] {" "} : sections;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = this.albumFragment.iconSet.inflateListItem(parent);
        ArtSlot slot = new ArtSlot((byte) 0);
        slot.defaultArt = this.albumFragment.iconSet.getListSelectedSelector();
        slot.failedArt = this.albumFragment.iconSet.getListSelector();
        slot.title = (TextView) view.findViewById(this.viewIds.titleId);
        slot.subtitle = (TextView) view.findViewById(this.viewIds.subtitleId);
        slot.icon = (ImageView) view.findViewById(this.viewIds.iconId);
        slot.iconSecondary = (ImageView) view.findViewById(this.viewIds.iconSecondaryId);
        slot.badge = (ImageView) view.findViewById(this.viewIds.badgeId);
        slot.overlay = (ImageView) view.findViewById(this.viewIds.overlayId);
        slot.artwork = this.albumFragment.iconSet.getListTransparentSelector();
        // One handler per item view. It serves as the popup's callback and as the row data
        // CoverClickListener reads, and bindView keeps its fields current.
        AlbumMenuItemHandler menuResult = new AlbumMenuItemHandler(this.albumFragment, (byte) 0);
        slot.result = menuResult;
        MenuHelper menuHelper = MenuHelper.create(context, slot.badge);
        menuHelper.setCallback(menuResult);
        slot.badge.setOnClickListener(new CoverClickListener(this, menuHelper, menuResult));
        // The ripple touch listener is attached only from API 21, where Drawable.setHotspot is
        // available.
        if (Build.VERSION.SDK_INT >= 21) {
            view.setOnTouchListener(new CoverTouchListener(this));
        }
        view.setTag(slot);
        return view;
    }

    @Override
    public final Cursor swapCursor(Cursor c) {
        // A null cursor goes straight to the superclass, leaving the column indices and section
        // indexer as they were.
        if (c != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks any of
            // these six columns.
            this.albumIdColumn = c.getColumnIndexOrThrow("_id");
            this.albumColumn = c.getColumnIndexOrThrow("album");
            this.artistColumn = c.getColumnIndexOrThrow("artist");
            this.numSongsColumn = c.getColumnIndexOrThrow("numsongs");
            this.minYearColumn = c.getColumnIndexOrThrow("minyear");
            this.maxYearColumn = c.getColumnIndexOrThrow("maxyear");
            // An existing indexer is re-pointed at the new cursor rather than rebuilt; a new one
            // indexes the album column against the alphabet string.
            if (this.sectionsEnabled) {
                if (this.sectionIndexer != null) {
                    this.sectionIndexer.setCursor(c);
                } else {
                    this.sectionIndexer = new CursorSectionIndexer(c, this.albumColumn, this.alphabet);
                }
            } else {
                this.sectionIndexer = null;
            }
        }
        return super.swapCursor(c);
    }
}
