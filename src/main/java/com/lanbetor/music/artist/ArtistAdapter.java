/*
 * Binds an artist cursor to square grid cells, keeps a multi-selection as position/id pairs, and
 * serves as the section indexer for fast scrolling. swapCursor caches the id and artist column
 * indexes and sets up the section indexer. newView builds each cell's holder and wires its
 * overflow badge to a per-row ArtistSelection. bindView then fills in the title, the artwork, the
 * selection highlight and the now-playing icon, and asks the activity to fetch artwork that is
 * missing.
 */
package com.lanbetor.music.artist;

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

final class ArtistAdapter extends android.support.v4.widget.SimpleCursorAdapter implements SectionIndexer
{
    final ArtistListFragment2 host;
	private final ArtIntentListener artworkLoader;
	private final Drawable defaultArtwork;
	/**
	 * Holds IntLongPair entries of (position, id) in the order they were selected.
	 */
	private ArrayList selectedItems;
	private int thumbnailSize;
	private final String fastScrollAlphabet;
	private final String unknownArtistName;
	private boolean sectionIndexEnabled;
	/**
	 * Null whenever section indexing is off; the SectionIndexer methods then fall back to fixed
	 * defaults.
	 */
	private CursorSectionIndexer sectionIndexer;
	private boolean selectionMode;
	private int artistColumn;
	private int idColumn;
	private final ListRowIds listSettings;
	
	public ArtistAdapter(final ArtistListFragment2 host, final String[] from, final int[] to)
	{
		// The cursor starts out null; swapCursor supplies it and sets the column indexes used by
		// bindView.
		super(host.activity, R.layout.list_item_icon, null, from, to);
		this.host = host;
		artworkLoader = (ArtIntentListener)host.activity;
		unknownArtistName = host.activity.getString(R.string.unknown_artist_name);
		fastScrollAlphabet = host.activity.getString(R.string.fast_scroll_alphabet);
		defaultArtwork = host.iconTheme.getPlayingGridIcon();
		listSettings = host.iconTheme.getListRowIds();
		thumbnailSize = ArtworkHelper2.getGridColumnWidthUnpadded(host.activity);
		selectedItems = new ArrayList();
	}
	
	public ArtistAdapter(final ArtistListFragment2 host, final String[] from, final int[] to, final byte unusedFlag)
	{
		// Same setup as the constructor above, but with adapter flags 0 passed to
		// SimpleCursorAdapter; the byte argument is ignored.
		super(host.activity, R.layout.list_item_icon, null, from, to, 0);
		this.host = host;
		artworkLoader = (ArtIntentListener)host.activity;
		unknownArtistName = host.activity.getString(R.string.unknown_artist_name);
		fastScrollAlphabet = host.activity.getString(R.string.fast_scroll_alphabet);
		defaultArtwork = host.iconTheme.getPlayingGridIcon();
		listSettings = host.iconTheme.getListRowIds();
		thumbnailSize = ArtworkHelper2.getGridColumnWidthUnpadded(host.activity);
		selectedItems = new ArrayList();
	}
	
	@Override
	public void bindView(final View view, final Context context, final Cursor cursor)
	{
		final ArtistViewHolder tag = (ArtistViewHolder)view.getTag();
		final String string = cursor.getString(artistColumn);
		// Unknown artists get the localized placeholder title and the default art, and they never
		// trigger an artwork request.
		final boolean isUnknown = MusicUtils.isUnknown(string);
		String artistName;
		if(isUnknown)
		{
			artistName = unknownArtistName;
		}
		else
		{
			artistName = string;
		}
		
		tag.title.setText(artistName);
		final long artistId = cursor.getLong(idColumn);
		tag.artistId = artistId;
		if(!isUnknown && host.allowArtEdit)
		{
			// The artwork is looked up at host.artSize in both dimensions, keyed by the artist id
			// and the raw name rather than the display title.
			final ArtDrawableResult artwork = ArtworkCache.getLargeAlbumDrawable(context, Long.valueOf(artistId), string, host.artSize, host.artSize);
			if(artwork.drawable == null)
			{
				tag.iconSecondary.setImageDrawable(host.defaultArt);
				// A miss shows the default art. A fetch is requested through the activity only
				// when isCached is set and artwork is enabled.
				if(artwork.isCached && host.artEnabled)
				{
					final Intent intent = new Intent();
					intent.setAction("com.tbig.lanbetor.artistartupdate");
					intent.putExtra("artist", string);
					intent.putExtra("artistid", artistId);
					artworkLoader.handleIntent(intent);
				}
			}
			else
			{
				tag.iconSecondary.setImageDrawable(artwork.drawable);
			}
			tag.selected = true;
		}
		else
		{
			tag.iconSecondary.setImageDrawable(host.defaultArt);
			tag.selected = true;
		}
		int selected = 0;
		// A row is highlighted only in selection mode and when its exact (position, id) pair was
		// toggled on.
		if(this.selectionMode && this.selectedItems.contains(new IntLongPair(cursor.getPosition(), artistId)))
		{
			selected = 1;
		}
		if(selected != 0)
		{
			tag.overlay.setSelected(true);
			tag.badge.setSelected(true);
			// Selected cells make the badge unclickable, so the overflow popup can't open on them.
			tag.badge.setClickable(false);
		}
		else
		{
			tag.overlay.setSelected(false);
			tag.badge.setSelected(false);
			tag.badge.setClickable(true);
		}
		// Views are recycled, so the row's ArtistSelection is refreshed on every bind; the
		// overflow menu reads these fields when it is used.
		tag.selection.artistId = artistId;
		tag.selection.position = cursor.getPosition();
		tag.selection.artistName = string;
		tag.selection.isUnknown = isUnknown;
		// The playing icon appears only on the artist whose id equals host.playbackExtraId; every
		// other row has it cleared.
		if(host.playbackExtraId == artistId)
		{
			tag.icon.setImageDrawable(defaultArtwork);
		}
		else
		{
			tag.icon.setImageDrawable(null);
		}
	}
	
	@Override
	public void changeCursor(final Cursor cursor)
	{
		// Any changeCursor call fails, so cursors must come in through swapCursor, which also
		// resets the column indexes and the indexer.
		throw new RuntimeException();
	}
	
	public int getFirstSelectedPosition()
	{
		// Returns the position of the earliest pair still selected. It throws on an empty
		// selection, so callers need at least one selected row.
		return ((IntLongPair)this.selectedItems.get(0)).position;
	}
	
	@Override
	public int getPositionForSection(final int section)
	{
		int position;
		if(this.sectionIndexer != null)
		{
			position = this.sectionIndexer.getPositionForSection(section);
		}
		else
		{
			position = 0;
		}
		return position;
	}
	
	@Override
	public int getSectionForPosition(final int position)
	{
		int sectionIndex;
		if(this.sectionIndexer != null)
		{
			sectionIndex = this.sectionIndexer.getSectionForPosition(position);
		}
		else
		{
			sectionIndex = 0;
		}
		return sectionIndex;
	}
	
	@Override
	public Object[] getSections()
	{
		Object[] sections;
		if(this.sectionIndexer != null)
		{
			sections = this.sectionIndexer.getSections();
			if(sections == null)
			{
				// The fast scroller always gets at least one section, a single blank label, when
				// no indexer or sections exist.
				sections = new String[] { " " };
			}
		}
		else
		{
			sections = new String[] { " " };
		}
		return sections;
	}
	
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup)
	{
		final View rowView = host.iconTheme.inflateGridItem(viewGroup);
		final ViewGroup.LayoutParams layoutParams = rowView.getLayoutParams();
		// Each cell is forced to a thumbnailSize square, the unpadded grid column width measured
		// in the constructor.
		layoutParams.width = this.thumbnailSize;
		layoutParams.height = this.thumbnailSize;
		final ArtistViewHolder tag = new ArtistViewHolder((byte)0);
		tag.title = (TextView)rowView.findViewById(listSettings.titleId);
		tag.title.setWidth(host.artSize);
		tag.icon = (ImageView)rowView.findViewById(listSettings.iconId);
		tag.iconSecondary = (ImageView)rowView.findViewById(listSettings.iconSecondaryId);
		tag.badge = (ImageView)rowView.findViewById(listSettings.badgeId);
		final ArtistSelection selection = new ArtistSelection(host, (byte)0);
		tag.selection = selection;
		final MenuHelper withAnchor = MenuHelper.createWithAnchor(context, tag.badge);
		withAnchor.setCallback(selection);
		tag.badge.setOnClickListener(new ArtistOverflowClickListener(this, withAnchor, selection));
		tag.overlay = (ImageView)rowView.findViewById(listSettings.overlayId);
		// setHotspot exists only from API 21, so the ripple-tracking touch listener is attached
		// only there.
		if(Build.VERSION.SDK_INT >= 21)
		{
			tag.overlay.setOnTouchListener(new ArtistTouchRippleListener(this));
		}
		rowView.setTag(tag);
		return rowView;
	}
	
	public long[] getSelectedIds()
	{
		// The ids come out in selection order, matching getSelectedPositions index for index.
		final long[] array = new long[this.selectedItems.size()];
		for(int i = 0; i < this.selectedItems.size(); ++i)
		{
			array[i] = ((IntLongPair)this.selectedItems.get(i)).id;
		}
		return array;
	}
	
	@Override
	public Cursor swapCursor(final Cursor cursor)
	{
		// A null cursor skips the column and indexer setup but is still passed on to the
		// superclass.
		if(cursor != null)
		{
			final String mediaFolder = host.mediaFolder;
			// getColumnIndexOrThrow throws if the cursor lacks the _id or artist column.
			this.idColumn = cursor.getColumnIndexOrThrow("_id");
			this.artistColumn = cursor.getColumnIndexOrThrow("artist");
			if(this.sectionIndexEnabled)
			{
				if(this.sectionIndexer != null)
				{
					// An existing indexer is rebound to the new cursor rather than rebuilt; a
					// change to setSectionIndexEnabled takes effect only on the next swapCursor.
					this.sectionIndexer.setCursor(cursor);
				}
				else
				{
					this.sectionIndexer = new CursorSectionIndexer(cursor, this.artistColumn, this.fastScrollAlphabet);
				}
			}
			else
			{
				this.sectionIndexer = null;
			}
		}
		return super.swapCursor(cursor);
	}
	
	public void toggleSelection(final int position, final long id)
	{
		final IntLongPair intLongPair = new IntLongPair(position, id);
		// Toggling removes a pair that is present and adds one that is not, so two calls on the
		// same row restore the original state.
		if(!this.selectedItems.remove(intLongPair))
		{
			this.selectedItems.add(intLongPair);
		}
		this.notifyDataSetChanged();
	}
	
	public void setSectionIndexEnabled(final boolean sectionIndexEnabled)
	{
		this.sectionIndexEnabled = sectionIndexEnabled;
	}
	
	public void toggleSelections(final int[] positions, final long[] ids)
	{
		// positions[i] is paired with ids[i], so ids must be at least as long as positions. The
		// views are refreshed once, after all toggles.
		for(int i = 0; i < positions.length; ++i)
		{
			final IntLongPair intLongPair = new IntLongPair(positions[i], ids[i]);
			if(!this.selectedItems.remove(intLongPair))
			{
				this.selectedItems.add(intLongPair);
			}
		}
		this.notifyDataSetChanged();
	}
	
	public boolean isSelectionMode()
	{
		return this.selectionMode;
	}
	
	public int getSelectionCount()
	{
		return this.selectedItems.size();
	}
	
	public void setSelectionMode(final boolean enabled)
	{
		if(enabled)
		{
			this.selectionMode = true;
			this.notifyDataSetChanged();
		}
		else
		{
			this.selectionMode = false;
			// Leaving selection mode drops every selected pair, so the next mode starts empty.
			this.selectedItems.clear();
			this.notifyDataSetChanged();
		}
	}
	
	public int[] getSelectedPositions()
	{
		final int[] array = new int[this.selectedItems.size()];
		for(int i = 0; i < this.selectedItems.size(); ++i)
		{
			array[i] = ((IntLongPair)this.selectedItems.get(i)).position;
		}
		return array;
	}
}
