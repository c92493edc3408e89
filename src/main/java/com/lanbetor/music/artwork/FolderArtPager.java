/*
 * Splits a list of image file paths into pages of eight ArtworkImage entries. Each entry's width
 * and height are read from the file header without decoding pixels. Pages are numbered from 1, and
 * slot 0 of the pages array is never filled, so currentPage 0 means no page has been selected. The
 * navigation methods keep currentPage within 1..pageCount once a page is chosen, and getResults
 * returns that page's list. All pages are built in the constructor.
 */
package com.lanbetor.music.artwork;

import android.graphics.BitmapFactory;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.artwork.model.ArtworkImage;

import java.util.ArrayList;
import java.util.List;

final class FolderArtPager implements AlbumInfoResult {
    final FolderArtTask task;
    private final int pageSize;
    private final Object[] pages;
    private int currentPage;
    private int pageCount;
    private int total;
    
    public FolderArtPager(final FolderArtTask task, final List artPaths) {
        this.task = task;
        this.pageSize = 8;
        this.currentPage = 0;
        this.total = artPaths.size();
        // Ceiling division gives the page count: 17 paths give (17+7)/8 = 3 pages, 16 give 2, and
        // 0 give 0.
        this.pageCount = (total + pageSize - 1) / pageSize;
        // There is one extra slot because pages are 1-based and slot 0 stays null.
        this.pages = new Object[pageCount+1];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixel memory.
        options.inJustDecodeBounds = true;
        List results = new ArrayList();
        int pageIndex = 0, resultCount = 0;
        for (int i=0; i<artPaths.size(); i++) {
            String filePath = (String)artPaths.get(i);
            BitmapFactory.decodeFile(filePath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            
            ArtworkImage image = new ArtworkImage();
            image.setLocalPath(filePath);
            image.setWidth(width);
            image.setHeight(height);
            results.add(image);
            
            resultCount++;
            if (resultCount == pageSize) {
                // A full page is stored one slot ahead of pageIndex. For example, paths 0–7 go to
                // page 1 and paths 8–15 go to page 2.
                pages[pageIndex+1] = results;
                pageIndex++;
                results = new ArrayList();
                resultCount = 0;
            }
        }
        
        // Leftover paths form a shorter last page. With 17 paths, page 3 holds a single image.
        if (resultCount > 0) {
            pages[pageIndex+1] = results;
        }
    }
    
    @Override
    public final int getResultCount() {
        return total;
    }
    
    @Override
    public final boolean goToPage(final int pageIndex) {
        boolean result = false;
        // Only 1..pageCount is accepted. Zero, negative or out-of-range indexes leave currentPage
        // unchanged and return false.
        if (pageIndex > 0 && pageIndex <= pageCount) {
            currentPage = pageIndex;
            result = true;
        }
        return result;
    }
    
    @Override
    public final int getCurrentPage() {
        return currentPage;
    }
    
    @Override
    public final int getPageCount() {
        return pageCount;
    }
    
    @Override
    public final boolean moveToFirst() {
        boolean result = false;
        if (pageCount > 0) {
            currentPage = 1;
            result = true;
        }
        return result;
    }
    
    @Override
    public final boolean nextPage() {
        boolean result = false;
        // When currentPage is 0 and pages exist, this moves to page 1. When currentPage equals
        // pageCount, including 0 with no pages, it returns false.
        if (currentPage!=pageCount) {
            currentPage++;
            result = true;
        }
        return result;
    }
    
    @Override
    public final boolean previousPage() {
        boolean result = false;
        if (currentPage>1) {
            currentPage--;
            result = true;
        }
        return result;
    }
    
    @Override
    public final boolean loadPage() {
        // Everything is loaded in the constructor, so this only reports success.
        return true;
    }
    
    @Override
    public final List getResults() {
        // currentPage stays 0 until moveToFirst or goToPage succeeds, and reading items before then
        // throws.
        if (currentPage > 0) {
            return (List)pages[currentPage];
        }
        throw new IllegalStateException("Invalid state"); //$NON-NLS-1$
    }
    
    @Override
    public final List getAllItems() {
        List list = new ArrayList();
        // The loop includes slot 0 and any unfilled slots, but null pages are skipped.
        for (int i=0; i<pages.length; i++) {
            List page = (List)pages[i];
            if (page!=null) {
                list.addAll(page);
            }
        }
        return list;
    }
}
