/*
 * Binds rows of a video browser cursor, where each row is a folder, a parent-folder entry or a
 * video file, and tracks checked rows while a selection mode is active. swapCursor must receive a
 * cursor before rows bind, since it looks up every column index that bindView reads. Checked rows
 * are kept as position and id pairs in two lists, folders and videos, which the owning fragment
 * reads back through the getChecked methods. newView builds each row's holder, menu and listeners
 * once per view; bindView refills them for each cursor row and requests artwork updates for videos
 * whose art is not ready.
 */
package com.lanbetor.music.video;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.lanbetor.music.IntLongPair;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtDrawableResult;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.rows.DisplaySettings;

import java.util.ArrayList;

final class VideoCursorAdapter extends SimpleCursorAdapter
{
    /**
     * Reused as the single format argument for the plural video count, so binding allocates no
     * array per row.
     */
    private final Object formatArgs[] = new Object[1];
    /**
     * Only meaningful during one bindView call, where it holds the last dot in the video path.
     */
    private int lastDotIndex;
    /**
     * View ids inside the inflated row layout, used by newView to find the child views.
     */
    private final DisplaySettings listItemIds;
    /**
     * Column indexes below stay 0 until swapCursor receives a non-null cursor.
     */
    private int idColumn;
    private int dataColumn;
    private int fileNameColumn;
    private int videoIdColumn;
    private int durationColumn;
    private int mimeTypeColumn;
    private int numVideosColumn;
    private int sizeColumn;
    private int fileTypeColumn;
    private int resolutionColumn;
    /**
     * Scratch buffer for subtitles, shared across rows and cleared before each use.
     */
    private final StringBuilder titleBuilder = new StringBuilder();
    /**
     * Checked folder and parent-folder rows as position and id pairs; a toggle removes an equal
     * pair or else adds the new one.
     */
    private final ArrayList checkedFolders;
    /**
     * Checked video rows, in the same pair form as the folder list.
     */
    private final ArrayList checkedVideos;
    final VideoListFragment owner;
    /**
     * Checked state is drawn only while this is true; leaving the mode clears both lists.
     */
    private boolean inSelectionMode;

    public VideoCursorAdapter(VideoListFragment fragment, String from[], int to[])
    {
        // Starts with a null cursor; rows appear once swapCursor is called.
        super(fragment.activity, R.layout.list_item_icon, null, from, to);
        owner = fragment;
        listItemIds = fragment.iconSet.getListItemIds();
        checkedFolders = new ArrayList();
        checkedVideos = new ArrayList();
    }

    public VideoCursorAdapter(VideoListFragment fragment, String from[], int to[], byte unused)
    {
        // Flags 0 keep the adapter from registering a content observer on the cursor.
        super(fragment.activity, R.layout.list_item_icon, null, from, to, 0);
        owner = fragment;
        listItemIds = fragment.iconSet.getListItemIds();
        checkedFolders = new ArrayList();
        checkedVideos = new ArrayList();
    }

    /**
     * Flips the checked state of the row. Every row whose type is not VIDEO_FILE, the parent-folder
     * row included, goes to the folder list. Does nothing while there is no cursor.
     */
    public final void toggleItem(int position, long id)
    {
        Object obj = getCursor();
        if (obj != null)
        {
            ((Cursor) (obj)).moveToPosition(position);
            // The cursor is moved first because the file type is read from its current row.
            obj = ((Cursor) (obj)).getString(fileTypeColumn);
            IntLongPair pair = new IntLongPair(position, id);
            if (!"VIDEO_FILE".equals(obj))
            {
                obj = checkedFolders;
            } else
            {
                obj = checkedVideos;
            }
            // remove returns false when no equal pair is present, and only then is the pair added,
            // so each call flips membership.
            if (!((ArrayList) (obj)).remove(pair))
            {
                ((ArrayList) (obj)).add(pair);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Turning the mode on keeps existing checks; turning it off drops them; both redraw every row.
     */
    public final void setSelectionMode(boolean active)
    {
        if (active)
        {
            inSelectionMode = true;
            notifyDataSetChanged();
        } else
        {
            inSelectionMode = false;
            checkedFolders.clear();
            checkedVideos.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles each pair in the folder list only. positions and ids are parallel, and ids must be at
     * least as long as positions.
     */
    public final void toggleItems(int positions[], long ids[])
    {
        for (int i = 0; i < positions.length; i++)
        {
            IntLongPair pair = new IntLongPair(positions[i], ids[i]);
            if (!checkedFolders.remove(pair))
            {
                checkedFolders.add(pair);
            }
        }

        notifyDataSetChanged();
    }

    public final boolean isSelectionMode()
    {
        return inSelectionMode;
    }

    public final int getCheckedCount()
    {
        return checkedVideos.size() + checkedFolders.size();
    }

    /**
     * Same toggle as toggleItems but on the video list; ids must be at least as long as positions
     * or the loop throws.
     */
    public final void toggleCheckedVideos(int positions[], long ids[])
    {
        for (int i = 0; i < positions.length; i++)
        {
            IntLongPair pair = new IntLongPair(positions[i], ids[i]);
            if (!checkedVideos.remove(pair))
            {
                checkedVideos.add(pair);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Fills a recycled row from the current cursor row, resetting holder fields before branching
     * so a view reused from another row type keeps nothing stale.
     */
    public final void bindView(View view, Context context, Cursor cursor)
    {
        VideoViewHolder holder = (VideoViewHolder)view.getTag();
        int position = cursor.getPosition();
        long id = cursor.getLong(idColumn);
        IntLongPair pair = new IntLongPair(position, id);
        boolean checked;
        boolean showIcon;
        // Checked state is matched on cursor position plus _id, so stored pairs only line up with
        // the cursor they were taken from.
        if (inSelectionMode && (checkedFolders.contains(pair) || checkedVideos.contains(pair)))
        {
            checked = true;
        } else
        {
            checked = false;
        }
        if (inSelectionMode && checked)
        {
            view.setBackgroundDrawable(holder.selectedBackground);
            holder.badge.setBackgroundDrawable(null);
        } else
        {
            view.setBackgroundDrawable(holder.thumbBackground);
            holder.badge.setBackgroundDrawable(holder.normalBackground);
        }
        String fileName = cursor.getString(fileNameColumn);
        holder.title.setText(fileName);
        String fileType = cursor.getString(fileTypeColumn);
        // Folder and parent rows keep -1 here and in actions.id; only the video branch sets a real
        // id.
        holder.videoId = -1L;
        String mimeType = cursor.getString(mimeTypeColumn);
        holder.actions.position = position;
        holder.actions.id = -1L;
        holder.actions.filePath = fileName;
        holder.actions.mimeType = mimeType;
        if (!"PARENT_FOLDER".equals(fileType))
        {
            // Divided by 1000 before formatting, e.g. 95500 becomes 95; any value under 1000
            // becomes 0 and shows no text.
            long duration = cursor.getLong(durationColumn) / 1000L;
            if (duration == 0L)
            {
                holder.info.setText("");
            } else
            {
                holder.info.setText(MusicUtils.makeTimeString(context, duration));
            }
            holder.badge.setVisibility(View.VISIBLE);
        } else
        {
            holder.info.setText("");
            // Invisible, not gone: the badge keeps its space so text stays aligned, but the
            // parent-folder row offers no menu.
            holder.badge.setVisibility(View.INVISIBLE);
        }
        // Non-video rows stop here with the folder icon; folders show a plural video count, the
        // parent entry an empty subtitle.
        if (!"VIDEO_FILE".equals(fileType))
        {
            if (!"PARENT_FOLDER".equals(fileType))
            {
                int videoCount = cursor.getInt(numVideosColumn);
                titleBuilder.delete(0, titleBuilder.length());
                formatArgs[0] = Integer.valueOf(videoCount);
                titleBuilder.append(owner.resources.getQuantityString(R.plurals.Nvideos, videoCount, formatArgs));
                holder.subtitle.setText(titleBuilder.toString());
            } else
            {
                holder.subtitle.setText("");
            }
            holder.progress.setVisibility(View.GONE);
            ViewHelper.setAlpha(holder.iconSecondary, 1.0F);
            holder.iconSecondary.setVisibility(View.VISIBLE);
            holder.iconSecondary.setBackgroundDrawable(owner.folderIcon);
            holder.iconSecondary.setImageDrawable(null);
            return;
        }
        titleBuilder.delete(0, titleBuilder.length());
        String path = cursor.getString(dataColumn);
        // Example: /a/b.c/clip.mp4 gives "mp4 | " then the size; for /a/b.c/clip the dot precedes
        // the last slash, so no extension is shown.
        lastDotIndex = path.lastIndexOf('.');
        if (lastDotIndex != -1 && lastDotIndex > path.lastIndexOf('/'))
        {
            titleBuilder.append(path.substring(lastDotIndex + 1));
            titleBuilder.append(" | ");
        }
        long size = cursor.getLong(sizeColumn);
        titleBuilder.append(MusicUtils.formatFileSize(size));
        String resolution = cursor.getString(resolutionColumn);
        // Without a resolution the subtitle ends after the size.
        if (resolution != null)
        {
            titleBuilder.append(" | ");
            titleBuilder.append(resolution);
        }
        holder.subtitle.setText(titleBuilder);
        holder.videoId = cursor.getLong(videoIdColumn);
        holder.actions.id = holder.videoId;
        // Artwork is looked up by the video id read just above, so videoId must be set first.
        ArtDrawableResult artResult = ArtworkCache.getFolderDrawable(Long.valueOf(holder.videoId));
        // Without artwork that is still pending, show the icon; otherwise show the progress bar
        showIcon = artResult.drawable != null || !artResult.isCached && !artResult.isFallback;
        if (showIcon)
        {
            holder.progress.setVisibility(View.GONE);
            ViewHelper.setAlpha(holder.iconSecondary, 1.0F);
            holder.iconSecondary.setVisibility(View.VISIBLE);
            if (artResult.drawable == null)
            {
                holder.iconSecondary.setBackgroundDrawable(owner.defaultArtwork);
            } else
            {
                holder.iconSecondary.setBackgroundDrawable(new InsetDrawable(artResult.drawable, owner.itemInset));
            }
        } else
        {
            ViewHelper.setAlpha(holder.progress, 1.0F);
            holder.progress.setVisibility(View.VISIBLE);
            ViewHelper.setAlpha(holder.iconSecondary, 0.0F);
            holder.iconSecondary.setVisibility(View.GONE);
            // Art that is cached but not yet loaded triggers an update intent carrying the video
            // id to the artwork host; a fallback-only result just shows progress.
            if (artResult.isCached)
            {
                Intent intent = new Intent();
                intent.setAction("com.tbig.lanbetor.videoartupdate");
                intent.putExtra("videoid", holder.videoId);
                owner.artworkHost.handleIntent(intent);
            }
        }
    }

    /**
     * Ids in list order, parallel with getCheckedFolderPositions.
     */
    public final long[] getCheckedFolderIds()
    {
        int size = checkedFolders.size();
        long ids[] = new long[size];
        for (int i = 0; i < size; i++)
        {
            ids[i] = ((IntLongPair)checkedFolders.get(i)).id;
        }

        return ids;
    }

    /**
     * Any call throws; swapCursor is the only way to set a cursor here, and it is where the column
     * indexes are read.
     */
    public final void changeCursor(Cursor cursor)
    {
        throw new RuntimeException("Not allowed to change cursor");
    }

    public final int[] getCheckedFolderPositions()
    {
        int size = checkedFolders.size();
        int positions[] = new int[size];
        for (int i = 0; i < size; i++)
        {
            positions[i] = ((IntLongPair)checkedFolders.get(i)).position;
        }

        return positions;
    }

    /**
     * Ids in list order, parallel with getCheckedVideoPositions.
     */
    public final long[] getCheckedVideoIds()
    {
        int size = checkedVideos.size();
        long ids[] = new long[size];
        for (int i = 0; i < size; i++)
        {
            ids[i] = ((IntLongPair)checkedVideos.get(i)).id;
        }

        return ids;
    }

    public final int[] getCheckedVideoPositions()
    {
        int size = checkedVideos.size();
        int positions[] = new int[size];
        for (int i = 0; i < size; i++)
        {
            positions[i] = ((IntLongPair)checkedVideos.get(i)).position;
        }

        return positions;
    }

    /**
     * Folders take precedence over videos; with nothing checked it throws, so getCheckedCount
     * should be above zero first.
     */
    public final int getFirstCheckedPosition()
    {
        if (checkedFolders.size() > 0)
        {
            return ((IntLongPair)checkedFolders.get(0)).position;
        }
        if (checkedVideos.size() > 0)
        {
            return ((IntLongPair)checkedVideos.get(0)).position;
        } else
        {
            throw new IllegalStateException("No item is checked");
        }
    }

    /**
     * Each row gets its own MenuItemClickListener, which bindView later fills with position, id,
     * path and mime type and which also serves as the menu callback.
     */
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view = owner.iconSet.inflateListItem(parent);
        VideoViewHolder holder = new VideoViewHolder((byte)0);
        holder.selectedBackground = owner.iconSet.getListSelectedSelector();
        holder.thumbBackground = owner.iconSet.getListSelector();
        holder.title = (TextView)view.findViewById(listItemIds.titleId);
        holder.subtitle = (TextView)view.findViewById(listItemIds.subtitleId);
        holder.info = (TextView)view.findViewById(listItemIds.infoId);
        holder.iconSecondary = (ImageView)view.findViewById(listItemIds.iconSecondaryId);
        holder.badge = (ImageView)view.findViewById(listItemIds.badgeId);
        holder.normalBackground = owner.iconSet.getListTransparentSelector();
        MenuItemClickListener menuListener = new MenuItemClickListener(owner);
        holder.actions = menuListener;
        MenuHelper menuHelper = MenuHelper.create(context, holder.badge);
        menuHelper.setCallback(menuListener);
        holder.badge.setOnClickListener(new MenuButtonClickListener(this, menuHelper, menuListener));
        // The hotspot listener is attached only on API 21 and up, where Drawable.setHotspot
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            view.setOnTouchListener(new HotspotTouchListener(this));
        }
        holder.progress = (ProgressBar)view.findViewById(listItemIds.progressId);
        view.setTag(holder);
        return view;
    }

    /**
     * Any missing column makes getColumnIndexOrThrow throw IllegalArgumentException before the
     * swap; a null cursor keeps the old indexes.
     */
    public final Cursor swapCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            idColumn = cursor.getColumnIndexOrThrow("_id");
            videoIdColumn = cursor.getColumnIndexOrThrow("VIDEO_ID");
            dataColumn = cursor.getColumnIndexOrThrow("_data");
            fileNameColumn = cursor.getColumnIndexOrThrow("FILE_NAME");
            durationColumn = cursor.getColumnIndexOrThrow("duration");
            mimeTypeColumn = cursor.getColumnIndexOrThrow("mime_type");
            numVideosColumn = cursor.getColumnIndexOrThrow("NUMBER_VIDEOS");
            sizeColumn = cursor.getColumnIndexOrThrow("_size");
            fileTypeColumn = cursor.getColumnIndexOrThrow("FILE_TYPE");
            resolutionColumn = cursor.getColumnIndexOrThrow("resolution");
        }
        return super.swapCursor(cursor);
    }
}
