/*
 * Binds artist rows from a cursor to list items, each showing the name, a pluralised track count,
 * optional artwork, a now-playing marker and a popup-menu badge. swapCursor must deliver the
 * cursor before rows are bound, because it looks up the _id, artist and numsongs column indexes
 * that bindView reads. swapCursor also maintains the fast-scroll section indexer. Multi-selection
 * is kept as a list of position and id pairs, toggled by the owner fragment and redrawn through
 * notifyDataSetChanged. newView gives each row an ArtistViewHolder2 with its own
 * ArtistMenuItemHandler, which bindView re-points on every bind.
 */
package com.lanbetor.music.artist;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.rows.DisplaySettings;

import java.util.ArrayList;

final class ArtistCursorAdapter extends android.support.v4.widget.SimpleCursorAdapter implements SectionIndexer {
    final ArtistListFragment owner;
    /**
     * Reused argument array for the track-count plural string, so no array is allocated per bind.
     */
    private final Object[] quantityArgs = new Object[1];
    private int artistColumnIndex;
    private int idColumnIndex;
    private boolean selectionMode;
    private CursorSectionIndexer sectionIndexer;
    private boolean sectionsEnabled;
    private int trackCountColumnIndex;
    private final DisplaySettings settings;
    /**
     * Kept in toggle order; entries are matched by IntLongPair equality, so toggling the same pair
     * twice removes it.
     */
    private ArrayList<IntLongPair> selectedItems;
    private final ArtIntentListener artworkContext;
    private final String unknownArtistName;
    private final String fastScrollAlphabet;
    private final Resources resources;
    private final int selectedTextColor;
    private final Drawable placeholderArt;
    private final int normalTextColor;

    /**
     * Differs from the next constructor only by passing flags 0, so the cursor is not
     * auto-requeried; the other uses the older library constructor, which turns on auto-requery.
     */
    public ArtistCursorAdapter(ArtistListFragment fragment, String[] strings, int[] ints, byte num) {
        super(fragment.activity, R.layout.list_item_icon, null, strings, ints, 0);
        owner = fragment;
        artworkContext = (ArtIntentListener) fragment.activity;
        this.resources = fragment.activity.getResources();
        unknownArtistName = fragment.activity.getString(R.string.unknown_artist_name);
        fastScrollAlphabet = fragment.activity.getString(R.string.fast_scroll_alphabet);
        normalTextColor = fragment.icons.getListItemPrimaryColor();
        selectedTextColor = fragment.icons.getHighlightColor();
        placeholderArt = fragment.icons.getPlayingListIcon();
        settings = fragment.icons.getListItemIds();
        selectedItems = new ArrayList<>();
    }

    public ArtistCursorAdapter(ArtistListFragment fragment, String[] strings, int[] ints) {
        super(fragment.activity, R.layout.list_item_icon, null, strings, ints);
        owner = fragment;
        artworkContext = (ArtIntentListener) fragment.activity;
        this.resources = fragment.activity.getResources();
        unknownArtistName = fragment.activity.getString(R.string.unknown_artist_name);
        fastScrollAlphabet = fragment.activity.getString(R.string.fast_scroll_alphabet);
        normalTextColor = fragment.icons.getListItemPrimaryColor();
        selectedTextColor = fragment.icons.getHighlightColor();
        placeholderArt = fragment.icons.getPlayingListIcon();
        settings = fragment.icons.getListItemIds();
        selectedItems = new ArrayList<>();
    }

    public final void toggleSelection(int position, long id) {
        IntLongPair intLongPair = new IntLongPair(position, id);
        // remove reports whether the pair was present, so one call both tests for it and removes
        // it.
        if (!selectedItems.remove(intLongPair)) {
            selectedItems.add(intLongPair);
        }
        notifyDataSetChanged();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ArtistViewHolder2 viewHolder = (ArtistViewHolder2) view.getTag();
        long artistId = cursor.getLong(this.idColumnIndex);
        viewHolder.artistId = artistId;
        boolean selected = false;
        // Outside selection mode no row is drawn as selected.
        if (selectionMode) {
            selected = this.selectedItems.contains(new IntLongPair(cursor.getPosition(), artistId));
        }
        if (selected) {
            view.setBackgroundDrawable(viewHolder.selectedBackground);
            // Selected rows drop the menu button background and show the overlay.
            viewHolder.badge.setBackgroundDrawable(null);
            viewHolder.overlay.setVisibility(View.VISIBLE);
        } else {
            view.setBackgroundDrawable(viewHolder.normalBackground);
            viewHolder.badge.setBackgroundDrawable(viewHolder.iconBackground);
            viewHolder.overlay.setVisibility(View.GONE);
        }

        String artistName = cursor.getString(this.artistColumnIndex);
        // Unknown artists show the localized name and skip the artwork lookup.
        boolean isUnknown = MusicUtils.isUnknown(artistName);
        String displayName = isUnknown ? this.unknownArtistName : artistName;
        viewHolder.title.setText(displayName);

        int trackCount = cursor.getInt(this.trackCountColumnIndex);
        String trackCountText;
        Object[] args = this.quantityArgs;
        args[0] = trackCount;
        // getQuantityString picks the plural form from trackCount and formats the same number into
        // it, so 1 and 12 can take different wording.
        trackCountText = this.resources.getQuantityString(R.plurals.Nsongs, trackCount, args);
        viewHolder.subtitle.setText(trackCountText);

        Drawable faceDrawable;
        if (this.owner.artEnabled) {
            if (!isUnknown) {
                // Looks up art for this artist id and name, sized to an owner.artSize square.
                ArtDrawableResult result = ArtworkCache.getAlbumDrawable(context, Long.valueOf(artistId), artistName, owner.artSize, owner.artSize);
                if (result.drawable == null) {
                    faceDrawable = owner.defaultArt;
                    // With no drawable, isCached set and artwork display on, an update request
                    // naming the artist and id goes to the activity's ArtIntentListener;
                    // defaultArt is shown meanwhile.
                    if (result.isCached) {
                        if (owner.showArtwork) {
                            Intent artistIntent = new Intent();
                            artistIntent.setAction("com.tbig.lanbetor.artistartupdate");
                            artistIntent.putExtra("artist", artistName);
                            artistIntent.putExtra("artistid", artistId);
                            this.artworkContext.handleIntent(artistIntent);
                        }
                    }
                } else {
                    faceDrawable = result.drawable;
                }
            } else {
                faceDrawable = owner.defaultArt;
            }
            viewHolder.iconSecondary.setImageDrawable(faceDrawable);
        } else {
            // Clears the art so a recycled row does not keep another artist's image.
            viewHolder.iconSecondary.setImageDrawable(null);
        }

        // Rows are recycled, so the menu handler is re-pointed at this row's artist on each bind.
        viewHolder.menuHandler.id = artistId;
        viewHolder.menuHandler.position = cursor.getPosition();
        viewHolder.menuHandler.artistName = artistName;
        viewHolder.menuHandler.unknownArtist = isUnknown;
        // The now-playing artist gets the playing icon and highlight colour; other rows hide the
        // icon and reset the normal colour, which recycled rows need.
        if (owner.nowPlayingArtistId == artistId) {
            viewHolder.icon.setImageDrawable(placeholderArt);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.title.setTextColor(selectedTextColor);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.title.setTextColor(normalTextColor);
        }
    }

    public final long[] getSelectedIds() {
        // Built in the same order as getSelectedPositions, so the two arrays pair up by index.
        long[] ids = new long[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); ++i) {
            ids[i] = selectedItems.get(i).id;
        }
        return ids;
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Always throws; cursors must arrive through swapCursor, which also refreshes the column
        // indexes and the section indexer.
        throw new RuntimeException();
    }

    public final int[] getSelectedPositions() {
        int[] positions = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); ++i) {
            IntLongPair pair = selectedItems.get(i);
            positions[i] = pair.position;
        }
        return positions;
    }

    public final int getFirstSelectedPosition() {
        // The earliest pair still selected; ArrayList.get throws when nothing is selected.
        return selectedItems.get(0).position;
    }

    @Override
    public final int getSectionForPosition(int position) {
        int section = 0;
        // Without an indexer every position maps to section 0.
        if (sectionIndexer != null) {
            section = sectionIndexer.getSectionForPosition(position);
        }
        return section;
    }

    @Override
    public final int getPositionForSection(int section) {
        int position = 0;
        if (sectionIndexer != null) {
            position = sectionIndexer.getPositionForSection(section);
        }
        return position;
    }

    @Override
    public final Object[] getSections() {
        Object[] sections;
        if (sectionIndexer != null) {
            sections = sectionIndexer.getSections();
            if (sections == null) {
                // A single blank section is returned when none exist, so callers always get a
                // non-empty array.
                sections = new String[]{" "};
            }
        } else {
            sections = new String[]{" "};
        }
        return sections;
    }

    public final void toggleSelections(int[] positions, long[] ids) {
        // positions and ids are parallel arrays; ids must be at least as long as positions.
        for (int i = 0; i < positions.length; i++) {
            IntLongPair pair = new IntLongPair(positions[i], ids[i]);
            if (!selectedItems.remove(pair)) {
                selectedItems.add(pair);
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
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each new row gets its own holder, menu handler and popup; bindView only changes their
        // contents.
        View view = owner.icons.inflateListItem(parent);
        ArtistViewHolder2 viewHolder = new ArtistViewHolder2((byte) 0);
        viewHolder.selectedBackground = owner.icons.getListSelectedSelector();
        viewHolder.normalBackground = owner.icons.getListSelector();
        viewHolder.title = (TextView) view.findViewById(settings.titleId);
        viewHolder.subtitle = (TextView) view.findViewById(settings.subtitleId);
        viewHolder.icon = (ImageView) view.findViewById(settings.iconId);
        viewHolder.iconSecondary = (ImageView) view.findViewById(settings.iconSecondaryId);
        // When art is off at inflation time, the art view is hidden here; bindView then only
        // clears its drawable.
        if (!owner.artEnabled) {
            viewHolder.iconSecondary.setVisibility(View.GONE);
        }
        viewHolder.badge = (ImageView) view.findViewById(settings.badgeId);
        viewHolder.overlay = (ImageView) view.findViewById(settings.overlayId);
        viewHolder.iconBackground = owner.icons.getListTransparentSelector();

        ArtistMenuItemHandler menuHandler = new ArtistMenuItemHandler(owner, (byte) 0);
        viewHolder.menuHandler = menuHandler;
        // The popup is anchored to the badge and reports chosen items to the row's menu handler;
        // clicking the badge opens it through ArtistArtClickListener.
        MenuHelper menuHelper = MenuHelper.create(context, viewHolder.badge);
        menuHelper.setCallback(menuHandler);
        viewHolder.badge.setOnClickListener(new ArtistArtClickListener(this, menuHelper, menuHandler));
        // Drawable hotspots, used by the touch listener, exist from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            view.setOnTouchListener(new ArtistItemTouchListener(this));
        }
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            String libraryFilter = this.owner.libraryFilter;
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
            this.idColumnIndex = cursor.getColumnIndexOrThrow("_id");
            this.artistColumnIndex = cursor.getColumnIndexOrThrow("artist");
            this.trackCountColumnIndex = cursor.getColumnIndexOrThrow("numsongs");
            // If sections are on, the indexer is reused with the new cursor or created when
            // missing; if they are off, it is dropped.
            if (this.sectionsEnabled) {
                if (sectionIndexer != null) {
                    this.sectionIndexer.setCursor(cursor);
                } else {
                    this.sectionIndexer = new CursorSectionIndexer(cursor, this.artistColumnIndex, fastScrollAlphabet);
                }
            } else {
                this.sectionIndexer = null;
            }
        }
        // Indexes are set before the superclass takes the cursor and notifies observers, so the
        // rebind uses them.
        return super.swapCursor(cursor);
    }

    public final void setSectionsEnabled(boolean value) {
        // Takes effect on the next swapCursor.
        this.sectionsEnabled = value;
    }

    public final void setSelectionMode(boolean enabled) {
        if (enabled) {
            selectionMode = true;
            notifyDataSetChanged();
        } else {
            selectionMode = false;
            // Leaving selection mode discards all selections.
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }
}
