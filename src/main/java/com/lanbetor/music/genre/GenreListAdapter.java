/*
 * Binds genre cursor rows to list items. Each row shows the name (or a localized label for unknown
 * genres), a song count cached per id in the fragment's artResults, artwork with a placeholder
 * fallback, and selected-state styling. Selection is a list of (position, id) pairs; it drives row
 * styling and the arrays the fragment reads for actions. swapCursor refreshes the column indexes
 * and the optional fast-scroll section indexer, so it must run before binding; changeCursor is
 * refused. Each inflated row gets a view holder with its own popup menu and menu callback, and
 * these are reused across binds.
 */
package com.lanbetor.music.genre;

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

import com.lanbetor.music.R;
import com.lanbetor.music.CursorSectionIndexer;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.IntLongPair;
import com.lanbetor.music.artwork.ArtDrawableResult;
import com.lanbetor.music.artwork.ArtIntentListener;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.rows.DisplaySettings;

import java.util.ArrayList;

final class GenreListAdapter extends android.support.v4.widget.SimpleCursorAdapter implements SectionIndexer
{
	final GenreFragment owner;
	
	/**
	 * Reused for every subtitle so that each bind does not allocate a new builder.
	 */
	private final StringBuilder builder = new StringBuilder();
	/**
	 * One-slot argument array for the plural string, refilled with the song count on each bind.
	 */
	private final Object[] formatArgs = new Object[1];
	/**
	 * Holds IntLongPair (position, id) entries in selection order, so index 0 is the earliest item
	 * still selected.
	 */
	private final ArrayList selectedItems;
	private final DisplaySettings settings;
	private final ArtIntentListener artUpdater;	
	private final Resources resources;
	
	private CursorSectionIndexer sectionIndexer;
	private final String unknownGenreName;
	private final String alphabet;
	/**
	 * Only read in swapCursor, so enableSections must be called before a cursor is swapped in for
	 * it to apply to that cursor.
	 */
	private boolean sectionsEnabled;	
	/**
	 * While false, bindView draws every row as unselected.
	 */
	private boolean selectionMode;	
	private int idColumn;
	private int nameColumn;	

	public GenreListAdapter(GenreFragment owner, String[] from, int[] to) {
		super(owner.activity, R.layout.list_item_icon, null, from, to);
		this.owner = owner;
		artUpdater = (ArtIntentListener)(owner.activity);
		resources = owner.activity.getResources();
		unknownGenreName = owner.activity.getString(R.string.unknown_genre_name);
		alphabet = owner.activity.getString(R.string.fast_scroll_alphabet);
		settings = owner.skinHelper.getListItemIds();
		selectedItems = new ArrayList();
	}

	/**
	 * Variant that calls the superclass overload taking flags, passing 0.
	 */
	public GenreListAdapter(GenreFragment owner, String[] from, int[] to, byte flags) {
		super(owner.activity, R.layout.list_item_icon, null, from, to, 0);
		this.owner = owner;
		artUpdater = (ArtIntentListener)(owner.activity);
		resources = owner.activity.getResources();
		unknownGenreName = owner.activity.getString(R.string.unknown_genre_name);
		alphabet = owner.activity.getString(R.string.fast_scroll_alphabet);
		settings = owner.skinHelper.getListItemIds();
		selectedItems = new ArrayList();
	}
	
	public final void enableSections() {
		sectionsEnabled = true;
	}
	
	/**
	 * Removes the pair if present and adds it otherwise, then redraws the list.
	 */
	public final void toggleSelection(int position, long id) {
		final IntLongPair pair = new IntLongPair(position, id);
		if (!selectedItems.remove(pair)) selectedItems.add(pair); 
		notifyDataSetChanged();
	}
	
	/**
	 * Turning selection mode off also clears the selections, so the next action mode starts empty.
	 */
	public final void setSelectionMode(boolean val) {
		if (val) {
			selectionMode = true;
			notifyDataSetChanged();
		} else {
			selectionMode = false;
			selectedItems.clear();
			notifyDataSetChanged();			
		}		
	}

	/**
	 * Toggles each (positions[i], ids[i]) pair the same way toggleSelection does, so an
	 * already-selected pair gets deselected. ids must be at least as long as positions.
	 */
	public final void addSelections(int[] positions, long[] ids) {
		for (int i=0; i<positions.length; i++) {
			final IntLongPair pair = new IntLongPair(positions[i], ids[i]);
			if (!selectedItems.remove(pair)) selectedItems.add(pair); 			
		}
		notifyDataSetChanged();			
	}
	
	public final boolean isSelectionMode() {
		return selectionMode;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void bindView(View convertView, Context context, Cursor cursor) {
		GenreRowViewHolder holder = (GenreRowViewHolder)convertView.getTag();
		final String genreName = cursor.getString(nameColumn);
		final boolean unknownGenre = MusicUtils.isUnknown(genreName);
		holder.title.setText(unknownGenre ? unknownGenreName : (genreName));
		final long id = cursor.getLong(idColumn);
		holder.genreId = id;
		// The song count is looked up once per id and cached in artResults. If getGenreSongCount
		// returns null, that null is stored, get still returns null, and the next bind queries
		// again.
		Integer songCount = (Integer) owner.artResults.get(id);
		if (songCount==null) {
			songCount = MusicUtils.getGenreSongCount(owner.activity, id, owner.musicFolder);
			owner.artResults.put(id, songCount);
		}
		if (songCount!=null) {
			builder.delete(0, builder.length());
			formatArgs[0] = songCount;
			// For example, a count of 12 puts 12 in formatArgs[0] and selects the plural form for
			// 12.
			builder.append(resources.getQuantityString(R.plurals.Nsongs, songCount.intValue(), formatArgs));
			holder.subtitle.setText(builder.toString());
		} else {
			holder.subtitle.setText("");
		}
		Drawable res;
		// Selection is checked only in selection mode, using the row's cursor position paired with
		// its id.
		boolean isSelected = selectionMode ? selectedItems.contains(new IntLongPair(cursor.getPosition(), id)) : false;
		if (isSelected) {
			// Selected rows swap in the selected background, drop the badge background and show
			// the overlay. The else branch restores all three, which is needed because views are
			// recycled.
			convertView.setBackgroundDrawable(holder.selectedBackground);
			holder.badge.setBackgroundDrawable(null);
			holder.overlay.setVisibility(View.VISIBLE);
		} else {
			convertView.setBackgroundDrawable(holder.normalBackground);
			holder.badge.setBackgroundDrawable(holder.iconBackground);
			holder.overlay.setVisibility(View.GONE);
		}
		// Unknown genres get no art lookup or download request and always show the placeholder.
		if (!unknownGenre) {
			final ArtDrawableResult result = ArtworkCache.getIdCacheEDrawableDefault(context, id, genreName, owner.artSize, owner.artSize);
			if (result.drawable==null) {
				res = owner.placeholderArt;
				// When there is no drawable but the result is marked isCached and auto download is
				// on, the activity is asked to update this genre's art. The row shows the
				// placeholder in the meantime.
				if (result.isCached && owner.genreAutoArtDownload) {
					final Intent intent = new Intent();
					intent.setAction("com.tbig.lanbetor.genreartupdate");
					intent.putExtra("genre", genreName);
					intent.putExtra("genreid", id);
					artUpdater.handleIntent(intent);
				}
			} else {
		        res = result.drawable;
			}
		} else {
			res = owner.placeholderArt;
		}
        holder.iconSecondary.setImageDrawable(res);
        // The holder and its menu callback are reused by other rows after recycling, so the
        // callback's fields are reset on every bind.
        holder.menuHandler.genreId = id;
        holder.menuHandler.position = cursor.getPosition();
        holder.menuHandler.genreName = genreName;
        holder.menuHandler.checked = unknownGenre;
	}		
	
	public final int getSelectionCount() {
		return  selectedItems.size();
	}
	
	/** {@inheritDoc} */
	@Override
	public final void changeCursor(Cursor cursor) {
		// Always throws; cursors must arrive through swapCursor, which also updates the column
		// indexes and sections.
		throw new RuntimeException();
	}

	public final long[] getSelectedIds() {
		long[] result = new long[selectedItems.size()];
		for (int i=0; i<selectedItems.size(); i++) {
			result[i] = ((IntLongPair)selectedItems.get(i)).id;
		}
		return result;
	}

	public final int[] getSelectedPositions() {
		int[] result = new int[selectedItems.size()];
		for (int i=0; i<selectedItems.size(); i++) {
			result[i] = ((IntLongPair)selectedItems.get(i)).position;
		}
		return result;
	}

	/**
	 * Throws if nothing is selected. updateActionMode calls it only when exactly one item is
	 * selected.
	 */
	public final int getFirstSelectedPosition() {
		return ((IntLongPair)selectedItems.get(0)).position;
	}	
	
	/** {@inheritDoc} */
	@Override
	public final int getPositionForSection(int section) {
		return (sectionIndexer!=null) ? sectionIndexer.getPositionForSection(section) : 0;
	}

	/** {@inheritDoc} */
	@Override
	public final int getSectionForPosition(int position) {
		return (sectionIndexer!=null) ? sectionIndexer.getSectionForPosition(position) : 0;
	}

	/** {@inheritDoc} */
	@Override
	public final Object[] getSections() {
		if (sectionIndexer!=null) {
			Object[] result = sectionIndexer.getSections();
			// Falls back to a single blank section so the fast scroller always has at least one
			// section.
			if (result==null) result = new String[] {" "};
			return result;
		} else {
			return new String[] {" "};
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View retval = owner.skinHelper.inflateListItem(parent);
		
		GenreRowViewHolder holder = new GenreRowViewHolder();
		holder.selectedBackground = owner.skinHelper.getListSelectedSelector();
		holder.normalBackground = owner.skinHelper.getListSelector();
		holder.title = (TextView) retval.findViewById(settings.titleId);
		holder.subtitle = (TextView) retval.findViewById(settings.subtitleId);
		holder.icon = (ImageView) retval.findViewById(settings.iconId);
		// The primary icon is hidden, and art is drawn in iconSecondary instead.
		holder.icon.setVisibility(View.GONE);
		holder.iconSecondary = (ImageView) retval.findViewById(settings.iconSecondaryId); 
		holder.iconBackground = owner.skinHelper.getListTransparentSelector();
		holder.badge = (ImageView) retval.findViewById(settings.badgeId);
		holder.overlay = (ImageView) retval.findViewById(settings.overlayId);
		
		final GenreContextMenuItem menuHandler = new GenreContextMenuItem(owner);
		holder.menuHandler = menuHandler;
		// The popup menu is anchored on the badge and reports selections to this row's
		// menuHandler.
		final MenuHelper actionMenu = MenuHelper.create(context, holder.badge);
		actionMenu.setCallback(menuHandler);
		holder.badge.setOnClickListener(new GenreItemButtonClickListener(this, actionMenu, menuHandler));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			retval.setOnTouchListener(new GenreItemTouchListener(this));
		}
		
		retval.setTag(holder);
		return retval;		
	}
	
	@Override
	public final Cursor swapCursor(Cursor cursor)
	{
		// A null cursor skips the column lookups and keeps the current indexer before being passed
		// to the superclass.
		if (cursor!=null) {
			idColumn = cursor.getColumnIndexOrThrow("_id");
			nameColumn = cursor.getColumnIndexOrThrow("name");
			// An existing indexer is reused with the new cursor. With sections disabled the
			// indexer is dropped, and the section methods then return 0 or a single blank section.
			if (sectionsEnabled) {
				if (sectionIndexer!=null) {					
		    		sectionIndexer.setCursor(cursor);
		    	} else {
		    		sectionIndexer = new CursorSectionIndexer(cursor, nameColumn, alphabet);
		    	}
			} else {
				sectionIndexer = null;
			}
		}
		return super.swapCursor(cursor);
	}
}
