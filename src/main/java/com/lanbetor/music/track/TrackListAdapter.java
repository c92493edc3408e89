/*
 * Binds the rows of a HeaderCursor to list item views of two kinds: header rows show a section
 * label, and data rows show an artist, album or track with artwork, a playing marker and a
 * selection highlight. Column indices are cached in swapCursor, the only way to set a cursor,
 * since changeCursor throws. The selection is a list of position and id pairs that the fragment
 * toggles and reads back as parallel arrays. Each data row owns an ItemMenuListener that bindView
 * refreshes and a badge click opens; art missing from the cache is requested from the activity by
 * intent.
 */
package com.lanbetor.music.track;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetor.music.IntLongPair;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtDrawableResult;
import com.lanbetor.music.artwork.ArtIntentListener;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.rows.DisplaySettings;

import java.util.ArrayList;

final class TrackListAdapter extends android.support.v4.widget.SimpleCursorAdapter
{
    final MediaListFragment owner;

    /**
     * Supplies the view ids that newView looks up in each inflated row.
     */
    private final DisplaySettings preferences;
    /**
     * Pairs in the order they were selected; contains and remove compare by equals, so lookups
     * with a newly built pair rely on IntLongPair's equals.
     */
    private final ArrayList selectedItems;
    /**
     * While this is false, bindView draws no row as selected, whatever selectedItems holds.
     */
    private boolean selectionActive;

    /**
     * Indices into the current cursor, refreshed by swapCursor; bindView reads them, so they must
     * match the cursor being bound.
     */
    private int idColumn;
    private int mimeTypeColumn;
    private int albumColumn;
    private int artistColumn;
    private int titleColumn;
    private int data1Column;
    private int data2Column;

    /**
     * The fragment's activity, which receives the art update intents.
     */
    private final ArtIntentListener activity;

    private final String unknownAlbumName;
    private final String unknownArtistName;
    private final String searchArtistsLabel;
    private final String searchAlbumsLabel;
    private final String searchTracksLabel;

    private final Drawable playingIcon;
    private final int textColorNormal;
    private final int textColorHighlighted;
    private final Drawable selectedBackground;
    private final Drawable playingBackground;

    public TrackListAdapter(MediaListFragment owner, String[] from, int[] to)
    {
        // No cursor yet; one arrives later through swapCursor.
        super(owner.activity, R.layout.list_item_icon, null, from, to);
        this.owner = owner;
        // Throws ClassCastException unless the activity implements ArtIntentListener.
        activity = (ArtIntentListener) owner.activity;

        unknownAlbumName = owner.activity.getString(R.string.unknown_album_name);
        unknownArtistName = owner.activity.getString(R.string.unknown_artist_name);
        searchArtistsLabel = owner.activity.getString(R.string.search_artists);
        searchAlbumsLabel = owner.activity.getString(R.string.search_albums);
        searchTracksLabel = owner.activity.getString(R.string.search_tracks);
        playingIcon = owner.iconProvider.getPlayingListIcon();
        textColorNormal = owner.iconProvider.getListItemPrimaryColor();
        textColorHighlighted = owner.iconProvider.getHighlightColor();
        selectedBackground = owner.iconProvider.getListSelectedSelector();
        playingBackground = owner.iconProvider.getListBgPressed();
        preferences = owner.iconProvider.getListItemIds();
        selectedItems = new ArrayList<IntLongPair>();
    }

    public TrackListAdapter(MediaListFragment owner, String[] from, int[] to, byte flag)
    {
        // Same setup as the other constructor, but with adapter flags 0; the byte argument is
        // ignored.
        super(owner.activity, R.layout.list_item_icon, null, from, to, 0);
        this.owner = owner;
        activity = (ArtIntentListener) owner.activity;

        unknownAlbumName = owner.activity.getString(R.string.unknown_album_name);
        unknownArtistName = owner.activity.getString(R.string.unknown_artist_name);
        searchArtistsLabel = owner.activity.getString(R.string.search_artists);
        searchAlbumsLabel = owner.activity.getString(R.string.search_albums);
        searchTracksLabel = owner.activity.getString(R.string.search_tracks);
        playingIcon = owner.iconProvider.getPlayingListIcon();
        textColorNormal = owner.iconProvider.getListItemPrimaryColor();
        textColorHighlighted = owner.iconProvider.getHighlightColor();
        selectedBackground = owner.iconProvider.getListSelectedSelector();
        playingBackground = owner.iconProvider.getListBgPressed();
        preferences = owner.iconProvider.getListItemIds();
        selectedItems = new ArrayList<IntLongPair>();
    }

    @Override
    public final void bindView(View row, Context context, Cursor cursor)
    {
        // Set by newView; a header holder fills only rowBackground and title, so header rows must
        // not reach the data branch.
        ViewHolder viewHolder = (ViewHolder) row.getTag();

        long id = cursor.getLong(idColumn);
        String mimeType = cursor.getString(mimeTypeColumn);

        // HeaderCursor returns -1 as the id of a header row and the section name as its mime type;
        // any name other than album or artist gets the tracks label.
        if (id == -1) {
            if ("album".equals(mimeType)) {
                viewHolder.title.setText(searchAlbumsLabel);
            } else if ("artist".equals(mimeType)) {
                viewHolder.title.setText(searchArtistsLabel);
            } else {
                viewHolder.title.setText(searchTracksLabel);
            }
            row.setBackgroundDrawable(viewHolder.rowBackground);

        } else {
            // This is the combined position with headers counted, which is what selection pairs
            // and the menu listener store.
            int position = cursor.getPosition();
            // A match needs both position and id, so a pair stops matching once another row moves
            // to that position.
            boolean selected = selectionActive && selectedItems.contains(new IntLongPair(position, id));
            // Recycled views may still show an earlier selection, so the plain look is restored
            // first and the selected look is applied at the end of each branch.
            if (!selected) {
                row.setBackgroundDrawable(viewHolder.rowBackground);
                viewHolder.badge.setBackgroundDrawable(viewHolder.checkBackground);
                viewHolder.overlay.setVisibility(View.GONE);
            }

            // A null mime type is handled as a track, since audio/ matches the track branch below.
            if (mimeType == null) {
                mimeType = "audio/";
            }
            if ("artist".equals(mimeType)) {
                viewHolder.iconSecondary.setImageDrawable(owner.defaultArtistArt);

                String name = cursor.getString(artistColumn);
                boolean isUnknown = MusicUtils.isUnknown(name);
                if (isUnknown) {
                    name = unknownArtistName;
                }
                viewHolder.title.setText(name);

                // The subtitle is built from the data1 and data2 counts and from whether the
                // artist is unknown.
                int numAlbums = cursor.getInt(data1Column);
                int numTracks = cursor.getInt(data2Column);
                String songcount = MusicUtils.buildSubtitle(context, numAlbums, numTracks, isUnknown);
                viewHolder.subtitle.setText(songcount);

                Drawable artistArt;
                // Unknown artists skip the cache and show the default art.
                if (!isUnknown) {
                    ArtDrawableResult result = ArtworkCache.getAlbumDrawable(context, id, cursor.getString(artistColumn),
                            owner.artSize, owner.artSize);
                    artistArt = result.drawable;
                    if (artistArt == null) {
                        artistArt = owner.defaultArtistArt;
                        // A fetch is requested only when the drawable is null, the result's
                        // isCached flag is set and the fragment shows artist art.
                        if (result.isCached && owner.showArtistArt) {
                            Intent intent = new Intent();
                            intent.setAction("com.tbig.lanbetor.artistartupdate");
                            intent.putExtra("artist", cursor.getString(artistColumn));
                            intent.putExtra("artistid", id);
                            activity.handleIntent(intent);
                        }
                    }
                } else {
                    artistArt = owner.defaultArtistArt;
                }

                viewHolder.iconSecondary.setVisibility(View.VISIBLE);
                viewHolder.iconSecondary.setImageDrawable(artistArt);

                // Records this row in the reused menu listener, so a later menu choice acts on it.
                viewHolder.menuHandler.isAlbum = false;
                viewHolder.menuHandler.isArtist = true;
                viewHolder.menuHandler.itemId = id;
                viewHolder.menuHandler.position = position;
                viewHolder.menuHandler.artistName = cursor.getString(artistColumn);
                viewHolder.menuHandler.artistUnknown = isUnknown;

                // Only the row whose id equals the fragment's playing artist id gets the playing
                // icon and the highlight color.
                if (owner.playingArtistId == id) {
                    viewHolder.icon.setImageDrawable(playingIcon);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.title.setTextColor(textColorHighlighted);
                } else {
                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.title.setTextColor(textColorNormal);
                }

                if (selected) {
                    row.setBackgroundDrawable(selectedBackground);
                    viewHolder.badge.setBackgroundDrawable(null);
                    viewHolder.overlay.setVisibility(View.VISIBLE);
                }

            } else if ("album".equals(mimeType)) {
                String name = cursor.getString(albumColumn);
                boolean isAlbumUnknown = MusicUtils.isUnknown(name);
                if (isAlbumUnknown) {
                    name = unknownAlbumName;
                }
                viewHolder.title.setText(name);

                String artistName = cursor.getString(artistColumn);
                boolean isArtistUnknown = MusicUtils.isUnknown(artistName);
                if (isArtistUnknown) {
                    artistName = unknownArtistName;
                }
                viewHolder.subtitle.setText(artistName);

                Drawable albumArt;
                if (!isAlbumUnknown) {
                    ArtDrawableResult result = ArtworkCache.getIdCacheBDrawableDefault(context, id, owner.artSize, owner.artSize);
                    albumArt = result.drawable;
                    if (albumArt == null) {
                        albumArt = owner.defaultAlbumArt;
                        // Unlike on artist rows, this request is not gated by a display setting;
                        // showAlbumArt travels as the internet extra instead.
                        if (result.isCached) {
                            Intent intent = new Intent();
                            intent.setAction("com.tbig.lanbetor.albumartupdate");
                            intent.putExtra("album", cursor.getString(albumColumn));
                            intent.putExtra("artist", cursor.getString(artistColumn));
                            intent.putExtra("albumid", id);
                            intent.putExtra("internet", owner.showAlbumArt);
                            activity.handleIntent(intent);
                        }
                    }
                } else {
                    albumArt = owner.defaultAlbumArt;
                }

                viewHolder.iconSecondary.setVisibility(View.VISIBLE);
                viewHolder.iconSecondary.setImageDrawable(albumArt);

                viewHolder.menuHandler.isAlbum = true;
                viewHolder.menuHandler.isArtist = false;
                viewHolder.menuHandler.itemId = id;
                viewHolder.menuHandler.position = position;
                viewHolder.menuHandler.albumName = cursor.getString(albumColumn);
                viewHolder.menuHandler.albumUnknown = isAlbumUnknown;
                viewHolder.menuHandler.artistName = cursor.getString(artistColumn);
                viewHolder.menuHandler.artistUnknown = isArtistUnknown;

                // Album rows compare against playingAlbumId, and track rows below compare against
                // playingId.
                if (owner.playingAlbumId == id) {
                    viewHolder.icon.setImageDrawable(playingIcon);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.title.setTextColor(textColorHighlighted);
                } else {
                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.title.setTextColor(textColorNormal);
                }

                if (selected) {
                    row.setBackgroundDrawable(selectedBackground);
                    viewHolder.badge.setBackgroundDrawable(null);
                    viewHolder.overlay.setVisibility(View.VISIBLE);
                }

            } else if (mimeType.startsWith("audio/") || mimeType.equals("application/ogg")
                    || mimeType.equals("application/x-ogg")) {

                // Tracks show no artwork, and the image is cleared so art from a recycled album or
                // artist row does not stay on screen.
                viewHolder.iconSecondary.setVisibility(View.GONE);
                viewHolder.iconSecondary.setImageDrawable(null);

                String title = cursor.getString(titleColumn);
                viewHolder.title.setText(title);

                String artistName = cursor.getString(artistColumn);
                boolean isArtistUnknown = MusicUtils.isUnknown(artistName);
                if (isArtistUnknown) {
                    artistName = unknownArtistName;
                }
                String albumName = cursor.getString(albumColumn);
                boolean isAlbumUnknown = MusicUtils.isUnknown(albumName);
                if (isAlbumUnknown) {
                    albumName = unknownAlbumName;
                }
                viewHolder.subtitle.setText(artistName + " - " + albumName);

                // Album and artist names are not written for tracks; the song branch of
                // ItemMenuListener loads song info by position instead.
                viewHolder.menuHandler.isAlbum = false;
                viewHolder.menuHandler.isArtist = false;
                viewHolder.menuHandler.itemId = id;
                viewHolder.menuHandler.position = position;
                viewHolder.menuHandler.artistUnknown = isArtistUnknown;
                viewHolder.menuHandler.albumUnknown = isAlbumUnknown;

                if (owner.playingId == id) {
                    viewHolder.icon.setImageDrawable(playingIcon);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.title.setTextColor(textColorHighlighted);
                } else {
                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.title.setTextColor(textColorNormal);
                }

                // Selected tracks use the playing background and keep the overlay hidden, unlike
                // album and artist rows.
                if (selected) {
                    row.setBackgroundDrawable(playingBackground);
                    viewHolder.badge.setBackgroundDrawable(null);
                    viewHolder.overlay.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final void changeCursor(Cursor cursor)
    {
        // Every call throws, so the cursor can only be replaced through swapCursor, which also
        // refreshes the column indices.
        throw new RuntimeException();
    }

    public final long[] getSelectedIds()
    {
        // Ids in selection order, index-aligned with getSelectedPositions.
        long[] selectedIds = new long[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedIds[i] = ((IntLongPair)selectedItems.get(i)).id;
        }
        return selectedIds;
    }

    public final int[] getSelectedPositions()
    {
        int[] selectedPositions = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedPositions[i] = ((IntLongPair)selectedItems.get(i)).position;
        }
        return selectedPositions;
    }

    public final int getFirstSelectedPosition()
    {
        // Returns the earliest-selected pair still held, not the lowest position; throws
        // IndexOutOfBoundsException when nothing is selected.
        return ((IntLongPair)selectedItems.get(0)).position;
    }

    public final boolean isSelecting()
    {
        return selectionActive;
    }

    public final int getSelectedCount()
    {
        return selectedItems.size();
    }

    public final void toggleItem(int position, long id)
    {
        IntLongPair pair = new IntLongPair(position, id);
        // remove succeeds only when an equal pair is held, so calling this twice with (3, 42)
        // leaves the selection as it was.
        if (!selectedItems.remove(pair)) {
            selectedItems.add(pair);
        }
        // Rebinds the visible rows so the highlights follow the change.
        notifyDataSetChanged();
    }

    public final void toggleItems(int[] positions, long[] ids)
    {
        // ids must be at least as long as positions; each pair toggles on its own, so a pair
        // listed twice cancels out.
        for (int i = 0; i < positions.length; i++) {
            IntLongPair pair = new IntLongPair(positions[i], ids[i]);
            if (!selectedItems.remove(pair)) {
                selectedItems.add(pair);
            }
        }
        notifyDataSetChanged();
    }

    public final void setSelecting(boolean selecting)
    {
        // Starting keeps any existing pairs; stopping clears them, so the next selection begins
        // empty.
        if (selecting) {
            selectionActive = true;
            notifyDataSetChanged();
        } else {
            selectionActive = false;
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemViewType(int position)
    {
        // Asks the fragment's dataCursor, which must be the same HeaderCursor this adapter binds,
        // or headers and data rows get the wrong view kind.
        if (owner.dataCursor.isHeaderPosition(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public final int getViewTypeCount()
    {
        // Must cover both values from getItemViewType so the list recycles header and data views
        // separately.
        return 2;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View row;
        ViewHolder viewHolder;
        // The adapter has already moved the cursor to the row being created, so its position picks
        // the view kind.
        int position = cursor.getPosition();
        int itemViewType = getItemViewType(position);

        if (itemViewType == 0) {
            // Header views carry only a title, and their background comes from getListBg rather
            // than the selector that data rows use.
            row = owner.iconProvider.inflateListItemHeader(parent);
            viewHolder = new ViewHolder();
            viewHolder.rowBackground = owner.iconProvider.getListBg();
            viewHolder.title = (TextView)row.findViewById(preferences.titleId);
            row.setTag(viewHolder);

        } else {
            row = owner.iconProvider.inflateListItemIcon(parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rowBackground = owner.iconProvider.getListSelector();
            viewHolder.title = (TextView)row.findViewById(preferences.titleId);
            viewHolder.subtitle = (TextView)row.findViewById(preferences.subtitleId);
            viewHolder.icon = (ImageView)row.findViewById(preferences.iconId);
            viewHolder.iconSecondary = (ImageView)row.findViewById(preferences.iconSecondaryId);
            viewHolder.badge = (ImageView)row.findViewById(preferences.badgeId);
            viewHolder.overlay = (ImageView)row.findViewById(preferences.overlayId);
            viewHolder.checkBackground = owner.iconProvider.getListTransparentSelector();

            // Each data row gets its own menu listener, which is shared by the popup menu callback
            // and the badge click listener and rewritten by every bindView.
            ItemMenuListener menuHandler = new ItemMenuListener(owner, (byte) 0);
            viewHolder.menuHandler = menuHandler;
            MenuHelper mh = MenuHelper.create(context, viewHolder.badge);
            mh.setCallback(menuHandler);
            viewHolder.badge.setOnClickListener(new ItemClickListener(this, menuHandler, mh));
            // The hotspot listener calls Drawable.setHotspot, which needs API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                row.setOnTouchListener(new TouchHotspotListener(this));
            }

            row.setTag(viewHolder);
        }
        return row;
    }

    @Override
    public final Cursor swapCursor(Cursor cursor)
    {
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column before
            // the swap happens, leaving the old cursor in place.
            idColumn = cursor.getColumnIndexOrThrow("_id");
            mimeTypeColumn = cursor.getColumnIndexOrThrow("mime_type");
            albumColumn = cursor.getColumnIndexOrThrow("album");
            artistColumn = cursor.getColumnIndexOrThrow("artist");
            titleColumn = cursor.getColumnIndexOrThrow("title");
            data1Column = cursor.getColumnIndexOrThrow("data1");
            data2Column = cursor.getColumnIndexOrThrow("data2");
        }
        // A null cursor keeps the previous indices; the old cursor is returned, not closed.
        return super.swapCursor(cursor);
    }
}
