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

/**
 * Cursor adapter for the video browser, whose rows are folders, a parent-folder row and video
 * files, told apart by the FILE_TYPE column. Checked rows are kept as (position, _id) pairs in two
 * lists, one for folders and one for videos.
 */
final class VideoCursorAdapter extends SimpleCursorAdapter
{
    /**
     * Reused on every bind so a row allocates no new builder or argument array.
     */
    private final Object formatArgs[] = new Object[1];
    private int lastDotIndex;
    private final DisplaySettings imageLoader;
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
    private final StringBuilder titleBuilder = new StringBuilder();
    private final ArrayList checkedFolders;
    private final ArrayList checkedVideos;
    final VideoListFragment owner;
    private boolean inSelectionMode;

    public VideoCursorAdapter(VideoListFragment videolistfragment, String as[], int ai[])
    {
        super(videolistfragment.activity, R.layout.list_item_icon, null, as, ai);
        owner = videolistfragment;
        imageLoader = videolistfragment.iconSet.getListItemIds();
        checkedFolders = new ArrayList();
        checkedVideos = new ArrayList();
    }

    public VideoCursorAdapter(VideoListFragment videolistfragment, String as[], int ai[], byte byte0)
    {
        super(videolistfragment.activity, R.layout.list_item_icon, null, as, ai, 0);
        owner = videolistfragment;
        imageLoader = videolistfragment.iconSet.getListItemIds();
        checkedFolders = new ArrayList();
        checkedVideos = new ArrayList();
    }

    /**
     * Flips the checked state of row i. Every row whose type is not VIDEO_FILE, the parent-folder
     * row included, goes to the folder list. Does nothing while there is no cursor.
     */
    public final void toggleItem(int i, long l)
    {
        Object obj = getCursor();
        if (obj != null)
        {
            ((Cursor) (obj)).moveToPosition(i);
            obj = ((Cursor) (obj)).getString(fileTypeColumn);
            IntLongPair intlongpair = new IntLongPair(i, l);
            if (!"VIDEO_FILE".equals(obj))
            {
                obj = checkedFolders;
            } else
            {
                obj = checkedVideos;
            }
            // remove returns false when the pair was absent, so one call both checks and unchecks.
            // remove matches by equals, so unchecking depends on IntLongPair comparing by value.
            if (!((ArrayList) (obj)).remove(intlongpair))
            {
                ((ArrayList) (obj)).add(intlongpair);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Leaving selection mode drops all checks, so the next session starts empty.
     */
    public final void setSelectionMode(boolean flag)
    {
        if (flag)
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
     * Toggles each pair in the folder list only. ai and al are parallel, and al must be at least
     * as long as ai.
     */
    public final void toggleItems(int ai[], long al[])
    {
        for (int i = 0; i < ai.length; i++)
        {
            IntLongPair intlongpair = new IntLongPair(ai[i], al[i]);
            if (!checkedFolders.remove(intlongpair))
            {
                checkedFolders.add(intlongpair);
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
     * Same as toggleItems, but for the video list.
     */
    public final void toggleCheckedVideos(int ai[], long al[])
    {
        for (int i = 0; i < ai.length; i++)
        {
            IntLongPair intlongpair = new IntLongPair(ai[i], al[i]);
            if (!checkedVideos.remove(intlongpair))
            {
                checkedVideos.add(intlongpair);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Checked highlighting shows only in selection mode, even if the lists still hold pairs.
     */
    public final void bindView(View view, Context context, Cursor cursor)
    {
        VideoViewHolder videoviewholder = (VideoViewHolder)view.getTag();
        int i = cursor.getPosition();
        long l = cursor.getLong(idColumn);
        IntLongPair intlongpair = new IntLongPair(i, l);
        boolean flag;
        boolean flag1;
        if (inSelectionMode && (checkedFolders.contains(intlongpair) || checkedVideos.contains(intlongpair)))
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if (inSelectionMode && flag)
        {
            view.setBackgroundDrawable(((VideoViewHolder) (videoviewholder)).selectedBackground);
            ((VideoViewHolder) (videoviewholder)).badge.setBackgroundDrawable(null);
        } else
        {
            view.setBackgroundDrawable(((VideoViewHolder) (videoviewholder)).thumbBackground);
            ((VideoViewHolder) (videoviewholder)).badge.setBackgroundDrawable(((VideoViewHolder) (videoviewholder)).normalBackground);
        }
        String s2 = cursor.getString(fileNameColumn);
        ((VideoViewHolder) (videoviewholder)).title.setText(s2);
        String s = cursor.getString(fileTypeColumn);
        // Row views are recycled, so per-row state is reset first; folder rows keep videoId and
        // actions.id at -1.
        videoviewholder.videoId = -1L;
        String s1 = cursor.getString(mimeTypeColumn);
        videoviewholder.actions.position = i;
        videoviewholder.actions.id = -1L;
        videoviewholder.actions.filePath = s2;
        videoviewholder.actions.mimeType = s1;
        if (!"PARENT_FOLDER".equals(s))
        {
            // Duration is in milliseconds and is cut to whole seconds, e.g. 95500 gives 95. Zero
            // shows no text, and so does any duration under one second.
            long l1 = cursor.getLong(durationColumn) / 1000L;
            if (l1 == 0L)
            {
                videoviewholder.info.setText("");
            } else
            {
                videoviewholder.info.setText(MusicUtils.makeTimeString(context, l1));
            }
            videoviewholder.badge.setVisibility(0);
        } else
        {
            videoviewholder.info.setText("");
            // 4 is INVISIBLE: the badge keeps its space so text stays aligned, but the
            // parent-folder row offers no menu.
            videoviewholder.badge.setVisibility(4);
        }
        if (!"VIDEO_FILE".equals(s))
        {
            if (!"PARENT_FOLDER".equals(s))
            {
                // Subtitle is the Nvideos plural for the folder's count, e.g. 3 selects the plural
                // form and formats 3 into it.
                i = cursor.getInt(numVideosColumn);
                titleBuilder.delete(0, titleBuilder.length());
                formatArgs[0] = Integer.valueOf(i);
                titleBuilder.append(owner.resources.getQuantityString(R.plurals.Nvideos, i, formatArgs));
                ((VideoViewHolder) (videoviewholder)).subtitle.setText(titleBuilder.toString());
            } else
            {
                ((VideoViewHolder) (videoviewholder)).subtitle.setText("");
            }
            ((VideoViewHolder) (videoviewholder)).progress.setVisibility(8);
            // Alpha is reset because a recycled row may have faded this icon to 0 while showing
            // progress.
            ViewHelper.setAlpha(((VideoViewHolder) (videoviewholder)).iconSecondary, 1.0F);
            ((VideoViewHolder) (videoviewholder)).iconSecondary.setVisibility(0);
            ((VideoViewHolder) (videoviewholder)).iconSecondary.setBackgroundDrawable(owner.folderIcon);
            ((VideoViewHolder) (videoviewholder)).iconSecondary.setImageDrawable(null);
            return;
        }
        titleBuilder.delete(0, titleBuilder.length());
        // Video subtitle is "extension | size | resolution", e.g. "mkv | <size> | 1280x720". A
        // path without a dot drops the extension part, and a null resolution drops the last part.
        s = cursor.getString(dataColumn);
        lastDotIndex = s.lastIndexOf('.');
        if (lastDotIndex != -1 && lastDotIndex > s.lastIndexOf('/'))
        {
            // Text after the last dot, so "a.b.mkv" gives "mkv".
            titleBuilder.append(s.substring(lastDotIndex + 1));
            titleBuilder.append(" | ");
        }
        long l2 = cursor.getLong(sizeColumn);
        titleBuilder.append(MusicUtils.formatFileSize(l2));
        String s3 = cursor.getString(resolutionColumn);
        if (s3 != null)
        {
            titleBuilder.append(" | ");
            titleBuilder.append(s3);
        }
        ((VideoViewHolder) (videoviewholder)).subtitle.setText(titleBuilder);
        videoviewholder.videoId = cursor.getLong(videoIdColumn);
        videoviewholder.actions.id = videoviewholder.videoId;
        ArtDrawableResult artdrawableresult = ArtworkCache.getFolderDrawable(Long.valueOf(videoviewholder.videoId));
        // Without artwork that is still pending, show the icon; otherwise show the progress bar
        flag1 = artdrawableresult.drawable != null || !artdrawableresult.isCached && !artdrawableresult.isFallback;
        if (flag1)
        {
            videoviewholder.progress.setVisibility(8);
            ViewHelper.setAlpha(videoviewholder.iconSecondary, 1.0F);
            videoviewholder.iconSecondary.setVisibility(0);
            if (artdrawableresult.drawable == null)
            {
                videoviewholder.iconSecondary.setBackgroundDrawable(owner.defaultArtwork);
            } else
            {
                videoviewholder.iconSecondary.setBackgroundDrawable(new InsetDrawable(artdrawableresult.drawable, owner.itemInset));
            }
        } else
        {
            // Progress bar shown at full alpha, icon hidden at alpha 0; the other branch restores
            // both.
            ViewHelper.setAlpha(((VideoViewHolder) (videoviewholder)).progress, 1.0F);
            videoviewholder.progress.setVisibility(0);
            ViewHelper.setAlpha(((VideoViewHolder) (videoviewholder)).iconSecondary, 0.0F);
            videoviewholder.iconSecondary.setVisibility(8);
            // Only a result marked cached triggers a broadcast asking for this video's art; a
            // fallback result just shows the progress bar.
            if (artdrawableresult.isCached)
            {
                Intent intent = new Intent();
                intent.setAction("com.tbig.lanbetor.videoartupdate");
                intent.putExtra("videoid", videoviewholder.videoId);
                owner.artworkHost.handleIntent(intent);
            }
        }
    }

    /**
     * Ids and positions come back in the order rows were checked, with index i matching across
     * both getters.
     */
    public final long[] getCheckedFolderIds()
    {
        int j = checkedFolders.size();
        long al[] = new long[j];
        for (int i = 0; i < j; i++)
        {
            al[i] = ((IntLongPair)checkedFolders.get(i)).id;
        }

        return al;
    }

    /**
     * Always throws; cursors must come through swapCursor, which also reloads the column indexes.
     */
    public final void changeCursor(Cursor cursor)
    {
        throw new RuntimeException("Not allowed to change cursor");
    }

    public final int[] getCheckedFolderPositions()
    {
        int j = checkedFolders.size();
        int ai[] = new int[j];
        for (int i = 0; i < j; i++)
        {
            ai[i] = ((IntLongPair)checkedFolders.get(i)).position;
        }

        return ai;
    }

    public final long[] getCheckedVideoIds()
    {
        int j = checkedVideos.size();
        long al[] = new long[j];
        for (int i = 0; i < j; i++)
        {
            al[i] = ((IntLongPair)checkedVideos.get(i)).id;
        }

        return al;
    }

    public final int[] getCheckedVideoPositions()
    {
        int j = checkedVideos.size();
        int ai[] = new int[j];
        for (int i = 0; i < j; i++)
        {
            ai[i] = ((IntLongPair)checkedVideos.get(i)).position;
        }

        return ai;
    }

    /**
     * Folders take precedence over videos. Throws when nothing is checked, so check
     * getCheckedCount first.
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
     * One holder per inflated view. The same menu listener serves the badge click and the popup
     * callback, so bindView can retarget it per row.
     */
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        View view = owner.iconSet.inflateListItem(viewgroup);
        VideoViewHolder videoviewholder = new VideoViewHolder((byte)0);
        videoviewholder.selectedBackground = owner.iconSet.getListSelectedSelector();
        videoviewholder.thumbBackground = owner.iconSet.getListSelector();
        videoviewholder.title = (TextView)view.findViewById(imageLoader.titleId);
        videoviewholder.subtitle = (TextView)view.findViewById(imageLoader.subtitleId);
        videoviewholder.info = (TextView)view.findViewById(imageLoader.infoId);
        videoviewholder.iconSecondary = (ImageView)view.findViewById(imageLoader.iconSecondaryId);
        videoviewholder.badge = (ImageView)view.findViewById(imageLoader.badgeId);
        videoviewholder.normalBackground = owner.iconSet.getListTransparentSelector();
        MenuItemClickListener menuitemclicklistener = new MenuItemClickListener(owner);
        videoviewholder.actions = menuitemclicklistener;
        MenuHelper menuhelper = MenuHelper.create(context, videoviewholder.badge);
        menuhelper.setCallback(menuitemclicklistener);
        videoviewholder.badge.setOnClickListener(new MenuButtonClickListener(this, menuhelper, menuitemclicklistener));
        // Drawable.setHotspot exists only from API 21, so the listener is attached only there.
        if (Build.VERSION.SDK_INT >= 21)
        {
            view.setOnTouchListener(new HotspotTouchListener(this));
        }
        videoviewholder.progress = (ProgressBar)view.findViewById(imageLoader.progressId);
        view.setTag(videoviewholder);
        return view;
    }

    /**
     * Column indexes are looked up by name for every new cursor; a missing column throws
     * IllegalArgumentException before the swap. A null cursor keeps the old indexes.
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
