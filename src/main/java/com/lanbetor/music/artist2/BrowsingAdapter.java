/*
 * Binds composer rows from a cursor with _id, composer and NUMBER_TRACKS columns into list items,
 * and keeps a multi-selection of rows. swapCursor resolves the column indices, plus a fast-scroll
 * section indexer when selectable, before handing the cursor to the superclass. newView builds a
 * row with an ArtistMenuEntry holder and a popup menu for that row. bindView fills the holder from
 * the current cursor row, including the selection look, the plural track count and the art. The
 * selection is a list of position/id pairs edited by toggleItem and addItems and read by the
 * getSelected methods; leaving selection mode empties it.
 */
package com.lanbetor.music.artist2;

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

final class BrowsingAdapter extends android.support.v4.widget.SimpleCursorAdapter implements SectionIndexer {

	/**
	 * The fragment's activity, cast to ArtIntentListener; the constructors throw
	 * ClassCastException if the activity does not implement it.
	 */
	private final ArtIntentListener artworkContext;
	private final Resources resources;
	/**
	 * A one-element argument array reused by every bindView call to format the track count.
	 */
	private final Object[] quantityArgs = new Object[1];

	private final String unknownComposerName;
	private final String fastScrollAlphabet;
	private final int textColor;
	private final int itemBackground;
	private final Drawable placeholderDrawable;
	/**
	 * Null unless the adapter was selectable at the last non-null swapCursor. While it is null,
	 * the section methods report one blank section.
	 */
	private CursorSectionIndexer sectionIndexer;
	private final DisplaySettings imageOptions;
	/**
	 * Read only by swapCursor, so a change takes effect with the next non-null cursor.
	 */
	private boolean selectable;
	private boolean selectionMode;
	/**
	 * Holds IntLongPair entries of cursor position and row id, kept in the order the rows were
	 * selected.
	 */
	private ArrayList selectedItems;
	final ComposerFragment2 fragment;

	/**
	 * Resolved by swapCursor; bindView uses them on whatever cursor it is given.
	 */
	private int idColumn;
	private int tracksColumn;
	private int composerColumn;

	/**
	 * Loads strings, colours and drawables once from the fragment's activity and icon set, so
	 * every row shares them.
	 */
	public BrowsingAdapter(final ComposerFragment2 fragment,
			final String[] from, final int[] to) {
		super(fragment.activity, R.layout.list_item_icon, null, from, to);
		this.fragment = fragment;

		artworkContext = (ArtIntentListener) fragment.activity;
		resources = fragment.activity.getResources();
		unknownComposerName = fragment.activity
				.getString(R.string.unknown_composer_name);
		fastScrollAlphabet = fragment.activity
				.getString(R.string.fast_scroll_alphabet);
		textColor = fragment.iconSet.getListItemPrimaryColor();
		itemBackground = fragment.iconSet.getHighlightColor();
		placeholderDrawable = fragment.iconSet.getPlayingListIcon();
		imageOptions = fragment.iconSet.getListItemIds();

		selectedItems = new ArrayList();
	}

	/**
	 * Same setup as the other constructor, but it passes flags 0 to the support
	 * SimpleCursorAdapter.
	 */
	public BrowsingAdapter(final ComposerFragment2 fragment,
			final String[] from, final int[] to, byte cursor) {
		super(fragment.activity, R.layout.list_item_icon, null, from, to, 0);
		this.fragment = fragment;

		artworkContext = (ArtIntentListener) fragment.activity;
		resources = fragment.activity.getResources();
		unknownComposerName = fragment.activity
				.getString(R.string.unknown_composer_name);
		fastScrollAlphabet = fragment.activity
				.getString(R.string.fast_scroll_alphabet);
		textColor = fragment.iconSet.getListItemPrimaryColor();
		itemBackground = fragment.iconSet.getHighlightColor();
		placeholderDrawable = fragment.iconSet.getPlayingListIcon();
		imageOptions = fragment.iconSet.getListItemIds();

		selectedItems = new ArrayList();
	}

	/**
	 * Always throws, so cursors must arrive through swapCursor, which also refreshes the column
	 * indices and the section indexer.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		throw new RuntimeException();
	}

	@Override
	public void bindView(final View view, final Context context,
			final Cursor cursor) {
		final ArtistMenuEntry viewHolder = (ArtistMenuEntry) view.getTag();

		final long id = cursor.getLong(idColumn);

		final boolean isSelected;
		// The selection is shown only in selection mode. A row counts as selected when the list
		// contains a pair equal to its position and id.
		if (selectionMode) {
			final int position = cursor.getPosition();
			IntLongPair element = new IntLongPair(position, id);
			isSelected = selectedItems.contains(element);
		} else {
			isSelected = false;
		}

		// A selected row gets the selected background and overlay, and its badge loses its
		// background. Otherwise all three are reset, because the view may be recycled.
		if (isSelected) {
			view.setBackgroundDrawable(viewHolder.selectedBackground);
			viewHolder.badge.setBackgroundDrawable(null);
			viewHolder.overlay.setVisibility(View.VISIBLE);
		} else {
			view.setBackgroundDrawable(viewHolder.normalBackground);
			viewHolder.badge.setBackgroundDrawable(viewHolder.badgeBackground);
			viewHolder.overlay.setVisibility(View.GONE);
		}

		final String composer = cursor.getString(composerColumn);
		final String displayText;
		final boolean isUnknown = MusicUtils.isUnknown(composer);
		// An unknown composer is displayed with the placeholder string, but the holder keeps the
		// raw value.
		if (isUnknown) {
			displayText = unknownComposerName;
		} else {
			displayText = composer;
		}
		viewHolder.title.setText(displayText);
		viewHolder.name = composer;

		final int tracks = cursor.getInt(tracksColumn);

		// getQuantityString picks the plural form for the count and formats that count into it.
		// For example, 12 tracks selects the form for 12 and inserts 12.
		quantityArgs[0] = tracks;
		final String displayCount = resources.getQuantityString(
				R.plurals.Nsongs, tracks, quantityArgs);

		viewHolder.subtitle.setText(displayCount);

		final Drawable drawable;
		// Art is looked up by composer name with the fragment's square art size. Unknown composers
		// and failed lookups get the placeholder, and with art disabled the icon is cleared.
		if (fragment.showArtOption) {
			if (!isUnknown) {
				final ArtDrawableResult result = ArtworkCache.getAlbumDrawable(
						context, null, composer, fragment.artSize,
						fragment.artSize);
				if (result.drawable == null) {
					drawable = fragment.placeholderArt;
					// When no drawable came back but the result is flagged cached and art is
					// shown, the activity is sent an artistartupdate intent naming the composer,
					// with artist id -1.
					if (result.isCached && fragment.showArt) {
						final Intent intent = new Intent();
						intent.setAction("com.tbig.lanbetor.artistartupdate");
						intent.putExtra("artist", composer);
						intent.putExtra("artistid", -1L);
						artworkContext.handleIntent(intent);
					}
				} else {
					drawable = result.drawable;
				}
			} else {
				drawable = fragment.placeholderArt;
			}
			viewHolder.icon.setImageDrawable(drawable);
		} else {
			viewHolder.icon.setImageDrawable(null);
		}

		// The row's menu listener is re-pointed at this cursor row on every bind, so a popup
		// opened later acts on the right item. checked carries the unknown flag into the menu.
		viewHolder.menuListener.itemId = id;
		viewHolder.menuListener.position = cursor.getPosition();
		viewHolder.menuListener.label = composer;
		viewHolder.menuListener.checked = isUnknown;

		viewHolder.iconSecondary.setVisibility(View.GONE);

		viewHolder.title.setTextColor(textColor);

	}

	public void setSelectable(boolean value) {
		selectable = value;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	/**
	 * Both branches notify, so every visible row rebinds with the new selection look; turning the
	 * mode off also drops all selected pairs.
	 */
	public void setSelectionMode(boolean value) {

		if (value) {
			selectionMode = true;
			notifyDataSetChanged();

		} else {
			selectionMode = false;
			selectedItems.clear();
			notifyDataSetChanged();
		}

	}

	public int getSelectedCount() {
		return selectedItems.size();
	}

	/**
	 * Ids come out in selection order, the same order as getSelectedPositions.
	 */
	public long[] getSelectedIds() {
		long[] list = new long[selectedItems.size()];

		for (int i = 0; i < selectedItems.size(); i++) {
			IntLongPair pair = (IntLongPair) selectedItems.get(i);
			list[i] = pair.id;
		}
		return list;
	}

	public int[] getSelectedPositions() {
		int[] list = new int[selectedItems.size()];

		for (int i = 0; i < selectedItems.size(); i++) {
			IntLongPair pair = (IntLongPair) selectedItems.get(i);
			list[i] = pair.position;
		}
		return list;
	}

	/**
	 * The selection must not be empty, or get(0) throws IndexOutOfBoundsException.
	 */
	public int getFirstSelectedPosition() {
		IntLongPair pair = (IntLongPair) selectedItems.get(0);
		return pair.position;
	}

	/**
	 * Each position/id pair toggles: a pair equal to a selected one is removed, otherwise it is
	 * added. The ids array must be at least as long as positions, and one notify follows the whole
	 * batch.
	 */
	public void addItems(int[] positions, long[] ids) {

		for (int i = 0; i < positions.length; i++) {
			IntLongPair thisValue = new IntLongPair(positions[i], ids[i]);
			if (!selectedItems.remove(thisValue)) {
				selectedItems.add(thisValue);
			}
		}
		notifyDataSetChanged();
	}

	public void toggleItem(int position, long id) {

		IntLongPair thisValue = new IntLongPair(position, id);

		if (!selectedItems.remove(thisValue)) {
			selectedItems.add(thisValue);
		}
		notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		// Without an indexer, or when it returns null sections, a single " " section is reported,
		// so the fast scroller always has at least one section.
		if (sectionIndexer != null) {
			Object[] sections = (Object[]) sectionIndexer.getSections();
			if (sections == null)
				sections = new String[] { " " };
			return sections;
		} else
			return new String[] { " " };
	}

	/**
	 * Without an indexer, every section maps to position 0 and every position to section 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (sectionIndexer != null)
			return sectionIndexer.getPositionForSection(section);
		else
			return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (sectionIndexer != null)
			return sectionIndexer.getSectionForPosition(position);
		else
			return 0;
	}

	@Override
	public View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		// The holder is stored as the view's tag, and bindView reads it back from there. Art-less
		// lists hide the icon here once rather than on every bind.
		View v = fragment.iconSet.inflateListItem(parent);
		ArtistMenuEntry viewHolder = new ArtistMenuEntry();
		viewHolder.selectedBackground = fragment.iconSet.getListSelectedSelector();
		viewHolder.normalBackground = fragment.iconSet.getListSelector();
		viewHolder.title = (TextView) v.findViewById(imageOptions.titleId);
		viewHolder.subtitle = (TextView) v.findViewById(imageOptions.subtitleId);
		viewHolder.iconSecondary = (ImageView) v.findViewById(imageOptions.iconId);
		viewHolder.icon = (ImageView) v.findViewById(imageOptions.iconSecondaryId);
		if (!fragment.showArtOption) {
			viewHolder.icon.setVisibility(View.GONE);
		}
		viewHolder.badge = (ImageView) v.findViewById(imageOptions.badgeId);
		viewHolder.overlay = (ImageView) v.findViewById(imageOptions.overlayId);

		viewHolder.badgeBackground = fragment.iconSet.getListTransparentSelector();
		// Each row gets its own MenuItemListener and popup anchored on the badge; a badge click
		// fills and shows that popup.
		final MenuItemListener itemListener = new MenuItemListener(fragment);
		viewHolder.menuListener = itemListener;
		final MenuHelper menu = MenuHelper.create(context, viewHolder.badge);
		menu.setCallback(itemListener);
		viewHolder.badge.setOnClickListener(new ArtworkClickListener(this,
				menu, itemListener));
		// The touch listener calls Drawable.setHotspot, which exists only from API 21.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			v.setOnTouchListener(new ArtworkTouchListener(this));
		}
		v.setTag(viewHolder);
		return v;
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// A null cursor leaves the column indices and the indexer untouched. getColumnIndexOrThrow
		// throws if a column is missing.
		if (cursor != null) {
			idColumn = cursor.getColumnIndexOrThrow("_id");
			composerColumn = cursor
					.getColumnIndexOrThrow("composer");
			tracksColumn = cursor
					.getColumnIndexOrThrow("NUMBER_TRACKS");

			// An existing indexer is reused with the new cursor. Turning selectable off drops it
			// at the next cursor.
			if (selectable) {
				if (sectionIndexer != null) {
					sectionIndexer.setCursor(cursor);
				} else {
					sectionIndexer = new CursorSectionIndexer(cursor,
							composerColumn, fastScrollAlphabet);
				}
			} else {
				sectionIndexer = null;
			}
		}
		// The superclass swap triggers rebinding, so the indices above must already match the new
		// cursor.
		return super.swapCursor(cursor);
	}

}
