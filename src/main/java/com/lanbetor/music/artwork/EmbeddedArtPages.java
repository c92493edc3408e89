/*
 * Builds a paged list of the audio files in a cursor that carry embedded artwork, in pages of 8
 * stored from index 1. The constructor reads each file path from column 0 and keeps the paths for
 * which EmbeddedArtLoader.getEmbeddedArt, using the task's context, returns non-null. It fills the
 * pages and closes the cursor, and the other methods only move a current-page index.
 */
package com.lanbetor.music.artwork;

import android.database.Cursor;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.artwork.model.ArtworkImage;

import java.util.ArrayList;
import java.util.List;

final class EmbeddedArtPages
    implements AlbumInfoResult
{

    public EmbeddedArtPages(EmbeddedArtTask embeddedarttask, Cursor cursor)
    {
        super();
        task = embeddedarttask;
        pageSize = 8;
        currentPage = 0;
        // Pages are 1-based; slot 0 stays empty.
        pages = new Object[1 + (cursor.getCount() / 8 + 1)];
        ArrayList arraylist = new ArrayList();
        int i = 0;
        int j = 0;
        boolean flag = cursor.moveToNext();
        while(flag) 
        {
            String s = cursor.getString(0);
            // Each file's artwork is fetched just to test whether it exists, so building costs one
            // lookup per row; EmbeddedArtTask does this in doInBackground.
            if(EmbeddedArtLoader.getEmbeddedArt(embeddedarttask.context, s) != null)
            {
                ArtworkImage artworkimage = new ArtworkImage();
                // Only the path is recorded; no width or height is set.
                artworkimage.setLocalPath(s);
                arraylist.add(artworkimage);
                j++;
            }
            // j changes only when an item is added, so a page is stored exactly when it reaches 8
            // items.
            if(j == 8)
            {
                pages[i + 1] = arraylist;
                i++;
                arraylist = new ArrayList();
                j = 0;
            }
            flag = cursor.moveToNext();
        }
        if(j > 0)
            pages[i + 1] = arraylist;
        // For example, 1 full page and 5 leftover items give 5 + 8 = 13, and pageCount = (13 + 7) /
        // 8 = 2.
        totalCount = j + 8 * i;
        pageCount = (totalCount + 7) / 8;
        cursor.close();
    }

    @Override
    public final int getResultCount()
    {
        return totalCount;
    }

    @Override
    public final boolean goToPage(int i)
    {
        if (i > 0 && i <= pageCount)
        {
            currentPage = i;
            return true;
        }
        return false;
    }

    @Override
    public final int getCurrentPage()
    {
        return currentPage;
    }

    @Override
    public final int getPageCount()
    {
        return pageCount;
    }

    @Override
    public final boolean moveToFirst()
    {
        // With no embedded art pageCount is 0, and the index stays 0.
        if (pageCount > 0)
        {
            currentPage = 1;
            return true;
        }
        return false;
    }

    @Override
    public final boolean nextPage()
    {
        // When no page is selected yet and pageCount is positive, this moves from 0 to page 1.
        if (currentPage != pageCount)
        {
            currentPage = 1 + currentPage;
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public final boolean previousPage()
    {
        // The index never drops below 1 here, so a selected page cannot be unselected.
        if (currentPage > 1)
        {
            currentPage = -1 + currentPage;
            return true;
        }
        return false;
    }

    @Override
    public final boolean loadPage()
    {
        return true;
    }

    @Override
    public final List getResults()
    {
        // This throws before moveToFirst or goToPage has set a page, because currentPage starts at
        // 0.
        if (currentPage <= 0)
            throw new IllegalStateException("Invalid state");
        else
            return (List)pages[currentPage];
    }

    @Override
    public final List getAllItems()
    {
        ArrayList arraylist = new ArrayList();
        // Null slots, including slot 0, are skipped, and items keep cursor order.
        for (int i = 0; i < pages.length; i++) {
            if(pages[i] != null)
            {
                arraylist.addAll((List)pages[i]);
            }
        }


        return arraylist;
    }

    final EmbeddedArtTask task;
    private final Object pages[];
    private final int pageSize;
    private int totalCount;
    private int pageCount;
    private int currentPage;
}
