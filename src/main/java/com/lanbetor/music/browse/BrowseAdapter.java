/*
 * Binds folder-browser cursor rows to list items and tracks a multi-selection of rows. swapCursor
 * caches column indices, and newView builds each row's ViewHolder with a per-row menu state and
 * click listeners. bindView then fills each recycled row from the cursor: text, duration, track
 * count, art, the now-playing marker and the checked highlight. The selection is kept as
 * (position, id) pairs in two lists, one for audio files and one for every other row type. Toggle
 * methods edit these lists, and getters export them as parallel arrays.
 */
package com.lanbetor.music.browse;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetor.music.IntLongPair;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtBitmapResult;
import com.lanbetor.music.artwork.ArtIntentListener;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.rows.DisplaySettings;

import java.util.ArrayList;

/**
 * Cursor adapter for the folder browser list, with multi-selection of folders and audio files.
 */
final class BrowseAdapter extends SimpleCursorAdapter {

	/**
	 * Reusable array for message formatting.
	 */
	private final Object[] formatArgs = new Object[1];
	
    /**
     * Checked rows of every non-audio type (folders, albums, the parent folder), kept as
     * IntLongPair of cursor position and _id in the order they were toggled on.
     */
    private ArrayList checkedFolders;
    /**
     * Checked rows whose FILE_TYPE is AUDIO_FILE, in the same pair form; toggleItem picks the list
     * by that type.
     */
    private ArrayList checkedAudioFiles;
    
	/**
	 * Scratch buffer reused by bindView for the subtitle; it is cleared before each use, so
	 * binding a row creates no new builder.
	 */
	private final StringBuilder builder = new StringBuilder();

    private final Resources resources;

    private final String unknownArtist;

    private final String unknownTitle;
    
    private final int normalTextColor;
    
    private final int playingTextColor;
    
    private final Drawable playingIcon;
    
    /**
     * Resource ids of the row's views, which newView uses with findViewById.
     */
    private final DisplaySettings settings;

    /**
     * When false, bindView draws no row as checked even if the lists still hold pairs.
     */
    private boolean selectionMode;
    
    /**
     * Column indices set by swapCursor from column names; they stay 0 until a non-null cursor
     * arrives.
     */
    private int idColumn;
    private int dataColumn;
    private int fileNameColumn;
    private int fileTypeColumn;
    private int artistColumn;
    private int albumIdColumn;
    private int durationColumn;
    private int trackCountColumn;
    /**
     * The host activity, cast at construction, so it must implement ArtIntentListener or the
     * constructor throws ClassCastException.
     */
    private final ArtIntentListener activityHost;

    final FolderBrowserFragment fragment;
    
    public BrowseAdapter(FolderBrowserFragment fragment, String[] from, int[] to) {
        // Starts with no cursor; this five-argument super constructor turns on the framework's
        // auto-requery, while the other constructor passes flags 0.
        super(fragment.activity, R.layout.list_item_icon, 
        		null, from, to);
        this.fragment = fragment;
        activityHost = (ArtIntentListener)fragment.activity;

        this.resources = fragment.activity.getResources();
        
        unknownArtist = fragment.activity.getString(R.string.unknown_artist_name);
        unknownTitle = fragment.activity.getString(R.string.unknown_title_name);
        
        playingIcon = fragment.iconSet.getPlayingListIcon();
        normalTextColor = fragment.iconSet.getListItemPrimaryColor();
        playingTextColor = fragment.iconSet.getHighlightColor();
        
        settings = fragment.iconSet.getListItemIds();
        
        checkedFolders = new ArrayList();
        checkedAudioFiles = new ArrayList();
    }

    public BrowseAdapter(FolderBrowserFragment fragment, String[] from, int[] to, byte unused) {
        // Same setup as the other constructor; only this super call differs, with flags 0, so new
        // data arrives only through swapCursor.
        super(fragment.activity, R.layout.list_item_icon, 
        		null, from, to, 0);
        this.fragment = fragment;
        activityHost = (ArtIntentListener)fragment.activity;

        this.resources = fragment.activity.getResources();
        
        unknownArtist = fragment.activity.getString(R.string.unknown_artist_name);
        unknownTitle = fragment.activity.getString(R.string.unknown_title_name);
        
        playingIcon = fragment.iconSet.getPlayingListIcon();
        normalTextColor = fragment.iconSet.getListItemPrimaryColor();
        playingTextColor = fragment.iconSet.getHighlightColor();
        
        settings = fragment.iconSet.getListItemIds();
        
        checkedFolders = new ArrayList();
        checkedAudioFiles = new ArrayList();
    }
    
    /**
     * Checks or unchecks one row. It reads FILE_TYPE at the position, picks the audio or folder
     * list, and removes an equal pair if one is present, otherwise adds it, so a second call
     * undoes the first. It does nothing without a cursor.
     */
    public final void toggleItem(int position, long id) {
    	Cursor cursor = getCursor();
		if(cursor == null) {
			return;
		}
		
		cursor.moveToPosition(position);
		
		final String fileType = cursor.getString(fileTypeColumn);
		
		final IntLongPair pair = new IntLongPair(position, id);
		
		final ArrayList arrayList = "AUDIO_FILE".equals(fileType) ? checkedAudioFiles : checkedFolders;
		
		if (!arrayList.remove(pair)) {
			arrayList.add(pair);
		}
		
		notifyDataSetChanged();
    }
    
    /**
     * Entering keeps any pairs already checked; leaving clears both lists, so the next selection
     * starts empty.
     */
    public final void setSelectionMode(boolean active) {
		if(active) {
			selectionMode = true;
            notifyDataSetChanged();
		} else {
			selectionMode = false;
            checkedFolders.clear();
            checkedAudioFiles.clear();
            notifyDataSetChanged();
		}
    }
    
    /**
     * Toggles each pair in turn. ids must be at least as long as positions, or the loop throws
     * ArrayIndexOutOfBoundsException. A pair repeated in the arrays is toggled twice and cancels
     * out.
     */
    public final void toggleFolders(int[] positions, long[] ids) {
		for(int i = 0; i < positions.length; i++) {
			IntLongPair pair = new IntLongPair(positions[i], ids[i]);
			if(!checkedFolders.remove(pair)) {
				checkedFolders.add(pair);
			}			
		}
		notifyDataSetChanged();
    }
    
    public final boolean isSelectionMode() {
    	return selectionMode;
    }
    
    public final int getCheckedCount() {
    	return checkedAudioFiles.size() + checkedFolders.size();
    }
    
    /**
     * Same toggle rule as toggleFolders, applied to the audio-file list.
     */
    public final void toggleAudioFiles(int[] positions, long[] ids) {
		for(int i = 0; i < positions.length; i++) {
			IntLongPair pair = new IntLongPair(positions[i], ids[i]);
			if(!checkedAudioFiles.remove(pair)) {
				checkedAudioFiles.add(pair);
			}			
		}
		notifyDataSetChanged();
    }
    
    /**
     * Fills a recycled row. Each branch must reset what another row type may have set on the same
     * views, such as icon visibility, text colour, overlay and albumId.
     */
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder)view.getTag();
		
    	final int position = cursor.getPosition();
    	final long id = cursor.getLong(idColumn);
    	
    	// Built the same way as in toggleItem, from cursor position and _id, so contains matches a
    	// row checked there.
    	final IntLongPair pair = new IntLongPair(position, id);
    	
		boolean checked = selectionMode 
				? checkedAudioFiles.contains(pair) 
				  || checkedFolders.contains(pair)
				: false;
	
		// Highlight checked rows
		if(checked) {
			view.setBackgroundDrawable(holder.selectedFolderBackground);
			// A checked row drops the badge's checkbox background; an unchecked row gets it back,
			// since views are reused.
			holder.badge.setBackgroundDrawable(null);
		} else {
			view.setBackgroundDrawable(holder.normalBackground);
			holder.badge.setBackgroundDrawable(holder.checkBoxBackground);
		}

        String name = cursor.getString(fileNameColumn);
        
        final boolean unknownName = MusicUtils.isUnknown(name);
        
        if (unknownName) {
        	name = unknownTitle;
        }
        
        holder.title.setText(name);

        final String fileType = cursor.getString(fileTypeColumn);
        
        // Reset because only ALBUM_FOLDER rows set it below; otherwise a reused view would keep an
        // earlier row's album id.
        holder.albumId = -1;
        
        // The ContextMenuClickListener was made once in newView; updating it here lets the badge
        // menu act on whichever row the view now shows.
        holder.state.position = position;
		holder.state.unknownName = unknownName;
        holder.state.fileType = fileType;
        
        if (!"PARENT_FOLDER".equals(fileType)) {
	        // Integer division truncates: 215400 ms gives 215 s, and anything under 1000 ms gives
	        // 0 and leaves the info field empty.
	        long duration = cursor.getLong(durationColumn) / 1000; // milliseconds to seconds
	        if(duration == 0) {
	        	holder.info.setText("");
	        } else {
	    		holder.info.setText(MusicUtils.makeTimeString(context, duration));
	        }
	        holder.badge.setVisibility(View.VISIBLE);
        } else {
        	holder.info.setText("");
        	// INVISIBLE rather than GONE keeps the badge's space, so parent-folder rows keep the
        	// same layout.
        	holder.badge.setVisibility(View.INVISIBLE);
        }
        
        if (!"AUDIO_FILE".equals(fileType)) {
        	// The overlay is shown only for checked audio rows, so every non-audio row hides it.
        	holder.overlay.setVisibility(View.GONE);
	        if (!"PARENT_FOLDER".equals(fileType)) {
		        // Correct background drawable if this is folder or album
		        if(checked) {
		        	view.setBackgroundDrawable(holder.selectedFolderBackground);
				} else {
		        	view.setBackgroundDrawable(holder.normalBackground);
				}
		        
				// NUMBER_TRACKS both picks the plural form and fills the format argument, so a
				// count of 1 and a count of 12 can use different Nsongs strings.
				final int count = cursor.getInt(trackCountColumn);
	    		
				final StringBuilder builder = this.builder;
				// Clears text left in the shared builder by the previous row.
				builder.delete(0, builder.length());
	    		
	    		final Object[] args = formatArgs;
	    		args[0] = count;
	    		
	    		final String subtitle = resources.getQuantityString(R.plurals.Nsongs, count, args);
	    		
	    		builder.append(subtitle);
	    		
	            holder.subtitle.setText(builder.toString());
	            
	            // Apply "Now Playing" marker, this means comparing the prefix of the Now Playing title
	            // with this path
	            final String nowPlayingTitle = fragment.nowPlayingTitle;
	            
	            String data = cursor.getString(dataColumn);
	            // The added separator makes the prefix test match whole path segments only: folder
	            // /music/a matches /music/a/x.mp3 but not /music/ab/x.mp3.
	            data+= "/";
	            if ((nowPlayingTitle != null) && nowPlayingTitle.startsWith(data)) {
	                holder.icon.setImageDrawable(playingIcon);
	                holder.icon.setVisibility(View.VISIBLE);
	                holder.title.setTextColor(playingTextColor);
	            } else {
	                holder.icon.setVisibility(View.GONE);
	                holder.title.setTextColor(normalTextColor);
	            }
	
	    		// Load album art
	            if ("COMPIL_FOLDER".equals(fileType)) {
	            	// Compilation folders and plain folders get the placeholder; only ALBUM_FOLDER
	            	// rows look up real art.
	            	holder.iconSecondary.setImageDrawable(fragment.placeholderDrawable);
	            } else if ("ALBUM_FOLDER".equals(fileType)) {
	            	final long albumId = cursor.getLong(albumIdColumn);
	            	holder.albumId = albumId;
	            	
	        		// Looks up art for the album at thumbSize by thumbSize; a null bitmap in the
	        		// result sends the row to the fallback branch.
	        		final ArtBitmapResult artResult = ArtworkCache.getIdCacheCResult(context, albumId, fragment.thumbSize, fragment.thumbSize);
	            	Bitmap artwork = artResult.bitmap;
	            	
	                if (artwork != null) {
	            		Bitmap resizedArt = FolderBrowserFragment.applyRotation(fragment, artwork);

	            		BitmapDrawable artDrawable = new BitmapDrawable(resources, resizedArt);
	            		artDrawable.setGravity(Gravity.CENTER);
	                    
	                    // Layers are drawn in array order, so the art sits above
	                    // frontLayerDrawable and under backLayerDrawable.
	                    LayerDrawable drawable = new LayerDrawable(new Drawable[] {
	                    		fragment.frontLayerDrawable,
	                    		artDrawable,
	                    		fragment.backLayerDrawable}); 
	                    // Insets only the art layer (index 1), by the thumb offsets on its left
	                    // and bottom edges; the two frame layers stay full size.
	                    drawable.setLayerInset(1, fragment.thumbOffsetLeft, 0, 0, fragment.thumbOffsetBottom);	    
	                    holder.iconSecondary.setImageDrawable(drawable);
	            	} else {
	            		// The update intent is sent only when the result reports isCached; either
	            		// way, the row shows the default art for now.
	            		if (artResult.isCached) {
	                		// Try to fetch image from the internet
		                	Intent updateIntent = new Intent();
		                	updateIntent.setAction("com.tbig.lanbetor.albumartupdate");
		                	updateIntent.putExtra("albumid", albumId);
		                	// The internet extra carries fragment.useDefaultArt unchanged.
		                	updateIntent.putExtra("internet", fragment.useDefaultArt);
	                		
	                		activityHost.handleIntent(updateIntent);
	            		}
	        			holder.iconSecondary.setImageDrawable(fragment.defaultArtDrawable);
	            	}
	            } else if ("FOLDER".equals(fileType)) {
	        		holder.iconSecondary.setImageDrawable(fragment.placeholderDrawable);
	            } else if ("UNKNOWN_ALBUM_FOLDER".equals(fileType)) {
	        		holder.iconSecondary.setImageDrawable(fragment.defaultArtDrawable);
	            } else {
	        		// Any other folder type falls back to the plain folder drawable.
	        		holder.iconSecondary.setImageDrawable(fragment.folderDrawable);
	            }
	        } else {
	        	// Parent-folder row: always the normal background, even when checked, with no
	        	// track count and never the now-playing marker.
	        	view.setBackgroundDrawable(holder.normalBackground);
	        	holder.iconSecondary.setImageDrawable(fragment.folderDrawable);
	        	holder.subtitle.setText("");
	        	holder.icon.setVisibility(View.GONE);
	        	holder.title.setTextColor(normalTextColor);
	        }
        } else {
        	if(checked) {
	        	// Checked audio rows use their own selected background and show the overlay.
	        	view.setBackgroundDrawable(holder.selectedAudioBackground);
	        	holder.overlay.setVisibility(View.VISIBLE);
			} else {
	        	view.setBackgroundDrawable(holder.normalBackground);
	        	holder.overlay.setVisibility(View.GONE);
			}
        	
        	// Use artist as subtitle for audio files
        	
        	String who = cursor.getString(artistColumn);
        	if (MusicUtils.isUnknown(who)) {
        		holder.subtitle.setText(unknownArtist);
        	} else {
        		holder.subtitle.setText(who);
        	}
        	
        	final long albumId = cursor.getLong(albumIdColumn);
        	final String path = cursor.getString(dataColumn);

        	final int overlaySize = fragment.listItemSize;
        	// Looks up art by file path or album id at listItemSize; a row with no art gets
        	// overlayDrawable instead.
        	final Drawable cachedArt = ArtworkCache.getDrawableByNameOrId(context, path, albumId, overlaySize, overlaySize).drawable;
        	Drawable artwork;
        	
        	if (cachedArt != null) {
        		artwork = cachedArt;
        	} else {
        		artwork = fragment.overlayDrawable;
        	}
            holder.iconSecondary.setImageDrawable(artwork);
            
            // Apply "Now Playing" marker
            if (path.equals(fragment.nowPlayingTitle)) {
                // Audio rows need an exact path match, unlike folder rows, which match by prefix.
                holder.icon.setImageDrawable(playingIcon);
                holder.icon.setVisibility(View.VISIBLE);
                holder.title.setTextColor(playingTextColor);
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.title.setTextColor(normalTextColor);
            }
        }
    }
    
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Runs only when the list has no view to reuse; it does the per-view setup once, so
        // bindView only updates content.
        View view = fragment.iconSet.inflateListItem(parent);
		ViewHolder holder = new ViewHolder();
		
		holder.selectedFolderBackground = fragment.iconSet.getListSelectedSelector();
		// Each background is requested by its own call and kept on the holder for bindView to swap
		// in.
		holder.selectedAudioBackground = fragment.iconSet.getListSelectedSelector();
		holder.normalBackground = fragment.iconSet.getListSelector();

		holder.title = (TextView)view.findViewById(settings.titleId);
		holder.subtitle = (TextView)view.findViewById(settings.subtitleId);
		holder.icon = (ImageView)view.findViewById(settings.iconId);
		holder.info = (TextView)view.findViewById(settings.infoId);
		holder.iconSecondary = (ImageView)view.findViewById(settings.iconSecondaryId);
		holder.badge = (ImageView)view.findViewById(settings.badgeId);
		holder.overlay = (ImageView)view.findViewById(settings.overlayId);
		holder.checkBoxBackground = fragment.iconSet.getListTransparentSelector();
		
		// One state object per row view. The menu callback and the badge listener share it, and
		// bindView rewrites it each time the view shows another row.
		ContextMenuClickListener state = new ContextMenuClickListener(fragment);
		
		holder.state = state; 
		
		MenuHelper menuController = MenuHelper.create(context, holder.badge);
		menuController.setCallback(state);
		
		holder.badge.setOnClickListener(new ItemClickListener(this, menuController, state));
		
		// Drawable.setHotspot exists only from API 21, so the touch listener is attached only
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.setOnTouchListener(new TouchListener(this));
		}

        // bindView reads the holder back from this tag.
        view.setTag(holder);
        return view;
    }

	/**
	 * Caches column indices before handing the cursor to the superclass, which then notifies the
	 * list. getColumnIndexOrThrow throws IllegalArgumentException if any column is missing. A null
	 * cursor keeps the old indices. The old cursor is returned unclosed, so closing it is the
	 * caller's job.
	 */
	@Override
	public final Cursor swapCursor(Cursor cursor) {

        if (cursor != null) {
            idColumn = cursor.getColumnIndexOrThrow("_id");
            dataColumn = cursor.getColumnIndexOrThrow("_data");
            fileNameColumn = cursor.getColumnIndexOrThrow("FILE_NAME");
            artistColumn = cursor.getColumnIndexOrThrow("artist");
            durationColumn = cursor.getColumnIndexOrThrow("duration");
            trackCountColumn = cursor.getColumnIndexOrThrow("NUMBER_TRACKS");
         // this one is needed for icon decision
            fileTypeColumn = cursor.getColumnIndexOrThrow("FILE_TYPE");
	        albumIdColumn = cursor.getColumnIndexOrThrow("album_id");
        }
        
		return super.swapCursor(cursor);
	}
	
	@Override
	public final void changeCursor(Cursor cursor) {
		// changeCursor would close the old cursor itself; forbidding it keeps cursor ownership
		// with whoever calls swapCursor.
		throw new RuntimeException("Not allowed to change cursor");
	}

    public final int getCheckedFolderCount() {
        return checkedFolders.size();
    }

    public final int getCheckedAudioFileCount() {
        return checkedAudioFiles.size();
    }

	/**
	 * Ids come in toggle order and line up index by index with getCheckedFolderPositions; an empty
	 * selection gives an empty array.
	 */
	public final long[] getCheckedFolderIds() {
    	final int size = checkedFolders.size();
    	long[] longs = new long[size];
    	
		for(int i = 0; i < size; i++) {
			longs[i] = ((IntLongPair)checkedFolders.get(i)).id;
		}
		
		return longs;
	}
	
	public final int[] getCheckedFolderPositions() {
    	final int size = checkedFolders.size();
    	int[] ints = new int[size];
    	for(int i = 0; i < size; i++) {
    		ints[i] = ((IntLongPair)checkedFolders.get(i)).position;
    	}
		return ints;
	}
	
	/**
	 * Same order rule as the folder getters, applied to audio files.
	 */
	public final long[] getCheckedAudioFileIds() {
    	final int size = checkedAudioFiles.size();
    	long[] ids = new long[size];
		for(int i = 0; i < size; i++) {
			ids[i] = ((IntLongPair)checkedAudioFiles.get(i)).id;
		}
		return ids;
	}

	public final int[] getCheckedAudioFilePositions() {
    	final int size = checkedAudioFiles.size();
    	int[] ints = new int[size];
    	for(int i = 0; i < size; i++) {
    		ints[i] = ((IntLongPair)checkedAudioFiles.get(i)).position;
    	}
		return ints;
	}

	/*
	 * MUST be called after making sure that there is at least one checked item
	 * in either folders or in audiofiles.
	 */
	public final int getFirstCheckedPosition() {
		// Folders take precedence over audio files, and first means earliest toggled on among rows
		// still checked, not lowest position.
		if(checkedFolders.size() > 0) {
			return ((IntLongPair)checkedFolders.get(0)).position;
		} else if(checkedAudioFiles.size() > 0) {
			return ((IntLongPair)checkedAudioFiles.get(0)).position;
		} else {
			throw new IllegalStateException("No item is checked");
		}
	}	
}
