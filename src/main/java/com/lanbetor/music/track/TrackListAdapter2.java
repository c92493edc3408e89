/*
 * Binds track rows from a cursor into list items showing title, duration, subtitle, a playing
 * marker and selection state, and offers fast-scroll sections on the title column. Cursors enter
 * only through swapCursor, which looks up the column indexes that bindView then uses. Selections
 * are position and id pairs, toggled by toggleSelection and addSelections and read back by the
 * getSelected methods. positionOverrides lets a list position show a different cursor row. newView
 * gives each item a TrackViewHolder with its own TrackMenuListener, popup menu and badge click
 * handler.
 */
package com.lanbetor.music.track;

import android.content.Context;
import android.database.CharArrayBuffer;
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
import com.lanbetor.music.menu.MenuHelper;

import java.util.ArrayList;
import java.util.HashMap;

final class TrackListAdapter2 extends android.support.v4.widget.SimpleCursorAdapter implements SectionIndexer {
    final TrackListFragment fragment;
    private final StringBuilder subtitleBuilder;
    /**
     * IntLongPair entries of list position and track id, kept in the order they were selected.
     */
    private final ArrayList selections;
    /**
     * Maps a list position to the cursor row bindView should show there. It is cleared on every
     * swapCursor.
     */
    private final HashMap positionOverrides;
    private final String unknownArtist;
    private final String unknownAlbum;
    private final String alphabet;
    /**
     * True when an artist is given without an album, or when favoriteType is -2. The subtitle then
     * shows the album instead of the artist.
     */
    private final boolean showAlbum;
    private final int primaryColor;
    private final int highlightColor;
    private final Drawable playingIcon;
    private final Drawable moveIcon;
    private CursorSectionIndexer sectionIndexer;
    /**
     * While false, bindView draws no row as selected.
     */
    private boolean selectionActive;
    /**
     * Read only in swapCursor, so a change takes effect with the next cursor.
     */
    private boolean sectionsEnabled;
    private int durationColumn;
    private int titleColumn;
    private int artistColumn;
    private int albumColumn;
    /**
     * The column indexes are valid only after swapCursor has seen a non-null cursor.
     */
    private int idColumn;

    /**
     * The two constructors set the same state and differ only in which SimpleCursorAdapter
     * constructor they call.
     */
    public TrackListAdapter2(final TrackListFragment fragment, final int layout, final String[] from, final int[] to) {
        super(fragment.activity, layout, null, from, to);
        this.fragment = fragment;
        this.unknownArtist = fragment.activity.getString(R.string.unknown_artist_name);
        this.unknownAlbum = fragment.activity.getString(R.string.unknown_album_name);
        this.alphabet = fragment.activity.getString(R.string.fast_scroll_alphabet);
        this.showAlbum = ((fragment.albumId == null && fragment.artistId != null) || fragment.favoriteType == -2);
        this.playingIcon = fragment.themeProvider.getPlayingListIcon();
        this.primaryColor = fragment.themeProvider.getListItemPrimaryColor();
        this.highlightColor = fragment.themeProvider.getHighlightColor();
        // The move icon is loaded only in edit mode, where newView puts it on the secondary icon.
        if (fragment.editMode) {
            this.moveIcon = fragment.themeProvider.getMoveIcon();
        } else {
            this.moveIcon = null;
        }
        this.subtitleBuilder = new StringBuilder();
        this.selections = new ArrayList<>();
        this.positionOverrides = new HashMap();
    }

    public TrackListAdapter2(final TrackListFragment fragment, final int layout, final String[] from, final int[] to, final byte flags) {
        super(fragment.activity, layout, null, from, to, 0);
        this.fragment = fragment;
        this.unknownArtist = fragment.activity.getString(R.string.unknown_artist_name);
        this.unknownAlbum = fragment.activity.getString(R.string.unknown_album_name);
        this.alphabet = fragment.activity.getString(R.string.fast_scroll_alphabet);
        this.showAlbum = ((fragment.albumId == null && fragment.artistId != null) || fragment.favoriteType == -2);
        this.playingIcon = fragment.themeProvider.getPlayingListIcon();
        this.primaryColor = fragment.themeProvider.getListItemPrimaryColor();
        this.highlightColor = fragment.themeProvider.getHighlightColor();
        if (fragment.editMode) {
            this.moveIcon = fragment.themeProvider.getMoveIcon();
        } else {
            this.moveIcon = null;
        }
        this.subtitleBuilder = new StringBuilder();
        this.selections = new ArrayList<>();
        this.positionOverrides = new HashMap();
    }

    public final void setSectionsEnabled(final boolean sectionsEnabled) {
        this.sectionsEnabled = sectionsEnabled;
    }

    public final void toggleSelection(final int position, final long id) {
        final IntLongPair intLongPair = new IntLongPair(position, id);
        // Removes an equal pair if one is held and otherwise adds it, so a second call with the
        // same position and id deselects the row.
        if (!this.selections.remove(intLongPair)) {
            this.selections.add(intLongPair);
        }
        this.notifyDataSetChanged();
    }

    public final boolean isSelectionActive() {
        return this.selectionActive;
    }

    public final void setSelectionActive(final boolean selectionActive) {
        // Turning selection on keeps existing selections, while turning it off clears them all.
        // Both cases redraw the list.
        if (selectionActive) {
            this.selectionActive = true;
            this.notifyDataSetChanged();
        }
        else {
            this.selectionActive = false;
            this.selections.clear();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        final TrackViewHolder trackViewHolder = (TrackViewHolder) view.getTag();
        int position = cursor.getPosition();
        // An override moves the cursor to another row. That row's position is then used for the
        // selection and playing checks and is stored in the menu listener.
        final Integer override = (Integer) this.positionOverrides.get(position);
        if (override != null) {
            position = override;
            cursor.moveToPosition(position);
        }
        final long trackId = cursor.getLong(this.idColumn);
        // A selected row gets the selected background and loses the badge background.
        if (this.selectionActive && this.selections.contains(new IntLongPair(position, trackId))) {
            view.setBackgroundDrawable(trackViewHolder.selectedBackground);
            trackViewHolder.badge.setBackgroundDrawable(null);
        }
        else {
            view.setBackgroundDrawable(trackViewHolder.normalBackground);
            trackViewHolder.badge.setBackgroundDrawable(trackViewHolder.iconBackground);
        }
        cursor.copyStringToBuffer(this.titleColumn, trackViewHolder.titleBuffer);
        trackViewHolder.title.setText(trackViewHolder.titleBuffer.data, 0, trackViewHolder.titleBuffer.sizeCopied);
        // Duration is in milliseconds and truncated to whole seconds. For example, 185400 becomes
        // 185, and anything under 1000 shows empty text.
        final int seconds = cursor.getInt(this.durationColumn) / 1000;
        if (seconds == 0) {
            trackViewHolder.info.setText("");
        }
        else {
            trackViewHolder.info.setText(MusicUtils.makeTimeString(context, seconds));
        }
        // One builder is shared by all rows, so it is emptied first.
        this.subtitleBuilder.delete(0, this.subtitleBuilder.length());
        // Whichever field is shown, the menu's selected flag is true only when both album and
        // artist are unknown.
        if (this.showAlbum) {
            final String album = cursor.getString(this.albumColumn);
            if (MusicUtils.isUnknown(album)) {
                this.subtitleBuilder.append(this.unknownAlbum);
                trackViewHolder.menuListener.selected = MusicUtils.isUnknown(cursor.getString(this.artistColumn));
            }
            else {
                this.subtitleBuilder.append(album);
                trackViewHolder.menuListener.selected = false;
            }
        }
        else {
            final String artist = cursor.getString(this.artistColumn);
            if (MusicUtils.isUnknown(artist)) {
                this.subtitleBuilder.append(this.unknownArtist);
                trackViewHolder.menuListener.selected = MusicUtils.isUnknown(cursor.getString(this.albumColumn));
            }
            else {
                this.subtitleBuilder.append(artist);
                trackViewHolder.menuListener.selected = false;
            }
        }
        final int length = this.subtitleBuilder.length();
        // Grows the row's char array when the subtitle is longer. newView starts it at 200 chars.
        if (trackViewHolder.titleChars.length < length) {
            trackViewHolder.titleChars = new char[length];
        }
        this.subtitleBuilder.getChars(0, length, trackViewHolder.titleChars, 0);
        trackViewHolder.subtitle.setText(trackViewHolder.titleChars, 0, length);
        trackViewHolder.menuListener.id = trackId;
        trackViewHolder.menuListener.position = position;
        final ImageView icon = trackViewHolder.icon;
        // In the now playing list, only the row at currentIndex is marked. Elsewhere every row
        // with the playing track's id is marked, so a track listed twice is marked twice.
        if (this.fragment.isNowPlaying && position == this.fragment.currentIndex
                || !this.fragment.isNowPlaying && trackId == this.fragment.playingTrackId) {
            icon.setImageDrawable(this.playingIcon);
            // 0 and 8 are View.VISIBLE and View.GONE.
            icon.setVisibility(0);
            trackViewHolder.title.setTextColor(this.highlightColor);
        }
        else {
            icon.setVisibility(8);
            trackViewHolder.title.setTextColor(this.primaryColor);
        }
    }

    @Override
    public final void changeCursor(final Cursor cursor) {
        // Cursors must come through swapCursor, which sets up the column indexes and, unlike
        // changeCursor, returns the old cursor without closing it.
        throw new RuntimeException("Never call changeCursor()");
    }

    @Override
    public final Cursor swapCursor(final Cursor cursor) {
        // Overrides refer to the old cursor's rows, so they are dropped.
        positionOverrides.clear();
        if (cursor != null) {
            titleColumn = cursor.getColumnIndexOrThrow("title");
            artistColumn = cursor.getColumnIndexOrThrow("artist");
            durationColumn = cursor.getColumnIndexOrThrow("duration");
            albumColumn = cursor.getColumnIndexOrThrow("album");
            // Prefers audio_id and falls back to _id, so cursors carrying either id column work.
            try {
                idColumn = cursor.getColumnIndexOrThrow("audio_id");
            }
            catch (IllegalArgumentException ex) {
                idColumn = cursor.getColumnIndexOrThrow("_id");
            }
            // The indexer is built once and re-pointed at later cursors, and dropped when sections
            // are off. A null cursor leaves the indexer as it is.
            if (sectionsEnabled) {
                if (sectionIndexer != null) {
                    sectionIndexer.setCursor(cursor);
                }
                else {
                    sectionIndexer = new CursorSectionIndexer(cursor, titleColumn, alphabet);
                }
            }
            else {
                sectionIndexer = null;
            }
        }
        return super.swapCursor(cursor);
    }

    @Override
    public final int getPositionForSection(final int section) {
        // Without an indexer, every section maps to position 0 and every position maps to section
        // 0.
        return (sectionIndexer != null) ? sectionIndexer.getPositionForSection(section) : 0;
    }

    @Override
    public final int getSectionForPosition(final int position) {
        return (sectionIndexer != null) ? sectionIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public final Object[] getSections() {
        // A single blank section is returned when there is no indexer or it reports no sections.
        Object[] sections;
        if (sectionIndexer != null) {
            sections = sectionIndexer.getSections();
            if (sections == null) {
                sections = new String[] { " " };
            }
        }
        else {
            sections = new String[] { " " };
        }
        return sections;
    }

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
        // Each item gets its own holder, menu listener and popup, so the id, position and selected
        // flag that bindView stores reach that row's menu.
        final View inflateListItemIcon = fragment.themeProvider.inflateListItemIcon(viewGroup, fragment.editMode);
        final TrackViewHolder trackViewHolder = new TrackViewHolder();
        trackViewHolder.selectedBackground = fragment.themeProvider.getListSelectedSelector();
        trackViewHolder.normalBackground = fragment.themeProvider.getListSelector();
        trackViewHolder.iconSecondary = (ImageView) inflateListItemIcon.findViewById(fragment.dragSettings.iconSecondaryId);
        // In edit mode the layout must contain the secondary icon. Outside edit mode it is hidden
        // if present.
        if (fragment.editMode) {
            trackViewHolder.iconSecondary.setImageDrawable(this.moveIcon);
        }
        else if (trackViewHolder.iconSecondary != null) {
            trackViewHolder.iconSecondary.setVisibility(8);
        }
        trackViewHolder.title = (TextView) inflateListItemIcon.findViewById(fragment.dragSettings.titleId);
        trackViewHolder.subtitle = (TextView) inflateListItemIcon.findViewById(fragment.dragSettings.subtitleId);
        trackViewHolder.info = (TextView) inflateListItemIcon.findViewById(fragment.dragSettings.infoId);
        trackViewHolder.icon = (ImageView) inflateListItemIcon.findViewById(fragment.dragSettings.iconId);
        trackViewHolder.titleBuffer = new CharArrayBuffer(100);
        trackViewHolder.titleChars = new char[2 * trackViewHolder.titleBuffer.data.length];
        trackViewHolder.badge = (ImageView) inflateListItemIcon.findViewById(fragment.dragSettings.badgeId);
        trackViewHolder.iconBackground = fragment.themeProvider.getListTransparentSelector();
        final TrackMenuListener menuListener = new TrackMenuListener(this.fragment);
        trackViewHolder.menuListener = menuListener;
        final MenuHelper menuHelper = MenuHelper.create(context, trackViewHolder.badge);
        menuHelper.setCallback(menuListener);
        trackViewHolder.badge.setOnClickListener(new TrackClickListener(this, menuHelper, menuListener));
        // Touch hotspots are set only on API 21 and up, where Drawable.setHotspot exists.
        if (Build.VERSION.SDK_INT >= 21) {
            inflateListItemIcon.setOnTouchListener(new TrackTouchListener(this));
        }
        inflateListItemIcon.setTag(trackViewHolder);
        return inflateListItemIcon;
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public final long[] getSelectedIds() {
        // Ids come out in selection order, as do the positions from getSelectedPositions, so index
        // i of both arrays refers to the same row.
        final long[] array = new long[selections.size()];
        for (int i = 0; i < selections.size(); ++i) {
            array[i] = ((IntLongPair) selections.get(i)).id;
        }
        return array;
    }

    public final int[] getSelectedPositions() {
        final int[] array = new int[selections.size()];
        for (int i = 0; i < selections.size(); ++i) {
            array[i] = ((IntLongPair) selections.get(i)).position;
        }
        return array;
    }

    public final int getSelectedCount() {
        return selections.size();
    }

    public final void addSelections(final int[] positions, final long[] ids) {
        // Positions and ids are parallel, and ids must be at least as long. Each pair toggles as
        // in toggleSelection, so a pair given twice ends unselected.
        for (int i = 0; i < positions.length; ++i) {
            final IntLongPair intLongPair = new IntLongPair(positions[i], ids[i]);
            if (!selections.remove(intLongPair)) {
                selections.add(intLongPair);
            }
        }
        this.notifyDataSetChanged();
    }

    public final void putPositionOverride(final int position, final int target) {
        // The list position shows cursor row target until the next clearPositionOverrides or
        // swapCursor.
        positionOverrides.put(position, target);
    }

    public final void clearPositionOverrides() {
        positionOverrides.clear();
    }

    public final int getFirstSelectedPosition() {
        // Requires at least one selection. Returns the first one selected, not the smallest
        // position.
        return ((IntLongPair) selections.get(0)).position;
    }
}
