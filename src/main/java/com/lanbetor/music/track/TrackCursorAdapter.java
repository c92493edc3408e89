/*
 * Binds picker list rows from a track cursor and supplies fast-scroll sections for them.
 * changeCursor records the column indexes that bindView reads, so it must see a cursor before
 * bindView does. It also rebuilds the section indexer when the picker's sort mode changes and
 * stores the cursor on the picker. The first time it runs, it fades the progress view out and the
 * list in. Each row shows the title, the duration, an "album - artist" line, a selected background
 * for picker.selectedId and a play icon for picker.playingId.
 */
package com.lanbetor.music.track;

import android.content.Context;
import android.content.res.Resources;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanbetor.music.CursorSectionIndexer;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;

final class TrackCursorAdapter extends SimpleCursorAdapter implements
		SectionIndexer {
	final MusicPicker picker;

	private final StringBuilder builder = new StringBuilder();
	private boolean suppressEmpty = true;
	private final Drawable playingIcon;
	private Resources resources;
	final ListView listView;
	private CursorSectionIndexer indexer;
	private final String unknownArtist;
	private final String unknownAlbum;

	private int titleColumn;
	private int artistColumn;
	private int albumColumn;
	private int durationColumn;
	private int idColumn;
	private int sortMode;

	TrackCursorAdapter(MusicPicker picker, Context context, ListView list,
			String[] from, int[] to) {
		super(context, R.layout.music_picker_item, null, from, to);

		this.picker = picker;

		resources = context.getResources();

		this.listView = list;

		unknownArtist = resources.getString(R.string.unknown_artist_name);
		unknownAlbum = resources.getString(R.string.unknown_album_name);

		// One drawable instance is shared by every row that shows the playing icon.
		playingIcon = resources
				.getDrawable(R.drawable.indicator_ic_mp_playing_list);
		playingIcon.setFilterBitmap(false);
		playingIcon.setDither(false);
	}

	// Same as above, but uses the constructor that takes cursor adapter flags.
	TrackCursorAdapter(MusicPicker picker, Context context, ListView list,
			String[] from, int[] to, byte withFlags) {
		// Flags 0 means the cursor is neither requeried automatically nor watched for content
		// changes; the byte parameter only selects this constructor.
		super(context, R.layout.music_picker_item, null, from, to, 0);

		this.picker = picker;

		resources = context.getResources();

		this.listView = list;

		unknownArtist = resources.getString(R.string.unknown_artist_name);
		unknownAlbum = resources.getString(R.string.unknown_album_name);

		playingIcon = resources
				.getDrawable(R.drawable.indicator_ic_mp_playing_list);
		playingIcon.setFilterBitmap(false);
		playingIcon.setDither(false);
	}

	public final void setSuppressEmpty(final boolean suppressEmpty) {
		// While true, isEmpty always reports false, so the list's empty state stays hidden before
		// the first query result.
		this.suppressEmpty = suppressEmpty;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// Relies on newView having stored a PickerViewHolder as the view's tag.
		PickerViewHolder holder = (PickerViewHolder) view.getTag();

		// Copying into the holder's reusable buffer avoids creating a new String for each title.
		cursor.copyStringToBuffer(titleColumn, holder.titleBuffer);
		holder.title.setText(holder.titleBuffer.data, 0,
				holder.titleBuffer.sizeCopied);

		// Runtime
		int seconds = (int) (cursor.getInt(durationColumn) / 1000);
		if (seconds == 0)
			holder.info.setText("");
		else
			holder.info.setText(MusicUtils.makeTimeString(
					context, seconds));

		// Get album name
		final StringBuilder builder = this.builder;
		// The builder is shared by all rows and is emptied before each one, so binding must stay
		// on a single thread.
		builder.delete(0, builder.length());

        String album = cursor.getString(albumColumn);
        // Both null and "<unknown>" map to the localized unknown text; the artist below follows
        // the same rule.
        if (album == null || album.equals("<unknown>")) {
            builder.append(unknownAlbum);
        } else {
            builder.append(album);
        }
        builder.append(" - ");
        String artistName = cursor.getString(artistColumn);
        if (artistName == null || artistName.equals("<unknown>")) {
            builder.append(unknownArtist);
        } else {
            builder.append(artistName);
        }
        int len = builder.length();
        // The char array only grows. A 250-char line replaces the starting 200-char array, and
        // shorter lines reuse it with an explicit length.
        if (holder.titleChars.length < len) {
            holder.titleChars = new char[len];
        }
        builder.getChars(0, len, holder.titleChars, 0);
        holder.subtitle.setText(holder.titleChars, 0, len);

		long selectedId = picker.selectedId;
		long id = cursor.getLong(idColumn);
		// Each bind sets one of the two backgrounds, so a recycled view never keeps the previous
		// row's selection.
		boolean isSelected = id == selectedId;
		if (isSelected) {
			view.setBackgroundDrawable(holder.selectedBackground);
		} else {
			view.setBackgroundDrawable(holder.selectorBackground);
		}

		// Play indicator
		ImageView playIndicator = holder.icon;
		if (id == picker.playingId) {
			playIndicator.setImageDrawable(playingIcon);
			playIndicator.setVisibility(View.VISIBLE);
		} else {
			playIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);

		// The picker's cursor field follows every change, including null.
		picker.cursor = cursor;

		if (cursor != null) {
			idColumn = cursor.getColumnIndex("_id");
			titleColumn = cursor.getColumnIndex("title");
			artistColumn = cursor
					.getColumnIndex("artist");
			albumColumn = cursor
					.getColumnIndex("album");
			durationColumn = cursor
					.getColumnIndex("duration");

			// The indexer is reused with the new cursor while the sort mode is unchanged.
			// Otherwise it is rebuilt on the album column for mode 2, the artist column for mode
			// 3, and the title column for any other value.
			if (sortMode == picker.sortMode
					&& indexer != null) {
				indexer.setCursor(cursor);
			} else {
				sortMode = picker.sortMode;
				int column = titleColumn;
				switch (sortMode) {
				case 2:
					column = albumColumn;
					break;
				case 3:
					column = artistColumn;
					break;

				default:
					column = titleColumn;
					break;
				}

				indexer = new CursorSectionIndexer(cursor, column,
						picker.getResources().getString(
								R.string.fast_scroll_alphabet));
			}
		}

		// listShown is set on the first call, so the fade from progress to list happens only once.
		if (!picker.listShown) {
			picker.listShown = true;
			picker.progressContainer
					.startAnimation(AnimationUtils.loadAnimation(picker,
							android.R.anim.fade_out));
			picker.progressContainer.setVisibility(View.GONE);
			picker.listContainer
					.startAnimation(AnimationUtils.loadAnimation(picker,
							android.R.anim.fade_in));
			picker.listContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final int getPositionForSection(int section) {
		// With no cursor, every section maps to position 0.
		return getCursor() == null ? 0 : indexer
				.getPositionForSection(section);
	}

	@Override
	public final int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public final Object[] getSections() {
		Object[] sections = indexer != null ? indexer.getSections() : null;
		// Never returns null: without an indexer or its sections, an empty array comes back.
		return sections != null ? sections : new String[0];
	}

	@Override
	public final boolean isEmpty() {
		if (suppressEmpty) {
			return false;
		}
		return super.isEmpty();
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// The holder is stored as the view's tag for bindView to cast back. Its buffers start at
		// 100 title chars and 200 subtitle chars and grow when needed.
		PickerViewHolder holder = new PickerViewHolder(this);
		holder.selectedBackground = resources.getDrawable(R.drawable.list_bg_selected);
		holder.selectorBackground = resources.getDrawable(R.drawable.list_selector);
		holder.title = (TextView) view.findViewById(R.id.line1);
		holder.subtitle = (TextView) view.findViewById(R.id.line2);
		holder.info = (TextView) view.findViewById(R.id.duration);
		holder.icon = (ImageView) view.findViewById(R.id.play_indicator);
		holder.titleBuffer = new CharArrayBuffer(100);
		holder.titleChars = new char[200];
		view.setTag(holder);
		return view;
	}

	@Override
	public final Cursor runQueryOnBackgroundThread(CharSequence query) {
		// Filtering reuses the picker's own query, passing the constraint as text.
		return picker.doQuery(true, query.toString());
	}
}
