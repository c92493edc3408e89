/*
 * Builds a paged list of album artwork images that already exist in a cache folder on external
 * storage, for the albums in a cursor. The constructor does all the work: for each album it
 * derives the cache file name from the album key, decodes only the image bounds, and groups the
 * found images into pages of 8 stored from index 1. It then closes the cursor. The other methods
 * only move a current-page index over those pages; loadPage does nothing and returns true, and
 * getResults needs a page selected first.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.artwork.model.ArtworkImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class CachedAlbumArtPages
    implements AlbumInfoResult {

    public CachedAlbumArtPages(AlbumArtFromCacheTask albumartfromcachetask, Cursor cursor, Context context)
    {
        super();
        task = albumartfromcachetask;
        pageSize = 8;
        currentPage = 0;
        // Pages are 1-based; slot 0 stays empty.
        pages = new Object[1 + (cursor.getCount() / 8 + 1)];
        // The pages array holds n / 8 + 1 page slots for n rows, enough even when every row has an
        // image; for example, 16 rows give 2 full pages and 3 slots.
        ArrayList arraylist = new ArrayList();
        File albumsDir = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Albums");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the width and height are decoded, so no pixel memory is allocated for any image.
        options.inJustDecodeBounds = true;
        int i = 0;
        int j = 0;
        boolean flag = cursor.moveToNext();
        while(flag) 
        {
            Long albumId = Long.valueOf(cursor.getLong(0));
            String albumKey = AlbumArtHelper.getAlbumKey(context, null, null, albumId);
            if(albumId != null)
            {
                String fileName = (new StringBuilder("lanbetor.album.")).append(albumKey).append(".ppo").toString();
                File artFile = new File(albumsDir, fileName);
                // Missing or empty files are skipped, so an album without a cached image adds
                // nothing to any page.
                if(artFile.exists() && artFile.length() > 0L)
                {
                    String path = artFile.getAbsolutePath();
                    BitmapFactory.decodeFile(path, options);
                    ArtworkImage artworkimage = new ArtworkImage();
                    artworkimage.setLocalPath(path);
                    artworkimage.setWidth(options.outWidth);
                    artworkimage.setHeight(options.outHeight);
                    arraylist.add(artworkimage);
                    i++;
                    // A full page is stored at index j + 1, and a new list starts the next page.
                    if(i == 8)
                    {
                        pages[j + 1] = arraylist;
                        j++;
                        i = 0;
                        arraylist = new ArrayList();
                    }
                }
            }
            flag = cursor.moveToNext();
        }
        // A partly filled last page is stored only when it has items, so the stored pages match
        // pageCount.
        if(i > 0)
            pages[j + 1] = arraylist;
        // For example, 2 full pages and 3 leftover items give 3 + 16 = 19, and pageCount = (19 + 7)
        // / 8 = 3.
        totalCount = i + 8 * j;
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
        // With no images pageCount is 0, so the current page stays 0 and getResults keeps
        // throwing.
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
        // This stops at pageCount, and previousPage stops at 1.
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
        // This throws until moveToFirst or a successful goToPage has run, because currentPage starts
        // at 0.
        if (currentPage <= 0)
            throw new IllegalStateException("Invalid state");
        else
            return (List)pages[currentPage];
    }

    @Override
    public final List getAllItems()
    {
        ArrayList arraylist = new ArrayList();
        // Slot 0 and unused slots are null and skipped, so items come back in cursor order across
        // all pages.
        for (int i = 0; i < pages.length; i++) {
            if(pages[i] != null)
            {
                arraylist.addAll((List)pages[i]);
            }
        }

        return arraylist;
    }

    final AlbumArtFromCacheTask task;
    private final Object pages[];
    private final int pageSize;
    private int totalCount;
    private int pageCount;
    private int currentPage;
}
