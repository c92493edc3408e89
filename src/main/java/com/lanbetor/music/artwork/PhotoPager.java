/*
 * Pages through a Flickr photo result, keeping the photos of each loaded page in arrays indexed by
 * page number from 1. The current page starts at 0, meaning none, so goToPage or moveToFirst must
 * run before storePage, loadPage or getResults. loadPage fetches a missing page through
 * FlickrGenreArt.fetchPhotosPage, which stores the photos back into this same pager.
 */
package com.lanbetor.music.artwork;

import com.lanbetor.music.AlbumInfoResult;

import java.util.ArrayList;
import java.util.List;

final class PhotoPager implements AlbumInfoResult {

    /**
     * Total photo count reported by the server, or the parsed photo count when that total was
     * unreadable.
     */
    private final int itemCount;
    private final int pageCount;
    /**
     * Both arrays have pageCount + 1 slots so page numbers index them directly; slot 0 is never
     * written.
     */
    private final boolean[] loaded;
    private final Object[] pageData;
    private int page;
    private String genreTag;
    private int perPage;

    public PhotoPager(int itemCount, int pageCount, String tag, int perPage) {
        this.itemCount = itemCount;
        this.pageCount = pageCount;

        this.loaded = new boolean[pageCount + 1];
        this.pageData = new Object[pageCount + 1];
        this.page = 0;
        this.genreTag = tag;
        this.perPage = perPage;
    }

    @Override
    public final int getResultCount() {
        return this.itemCount;
    }

    /**
     * Needs a current page, so goToPage or moveToFirst must come first; otherwise throws
     * IllegalStateException.
     */
    public final void storePage(List list) {
        if (this.page > 0) {
            this.pageData[this.page] = list;
            this.loaded[this.page] = true;
        } else {
            throw new IllegalStateException("Invalid state");
        }
    }

    @Override
    public final boolean goToPage(int page) {
        boolean moved = false;
        if (page > 0 && page <= this.pageCount) {
            this.page = page;
            moved = true;
        }
        return moved;
    }

    @Override
    public final int getCurrentPage() {
        return this.page;
    }

    @Override
    public final int getPageCount() {
        return this.pageCount;
    }

    @Override
    public final boolean moveToFirst() {
        boolean moved = false;
        if (this.pageCount > 0) {
            this.page = 1;
            moved = true;
        }
        return moved;
    }

    @Override
    public final boolean nextPage() {
        boolean moved = false;
        // From page 0 this moves to page 1 when pageCount is above 0; at the last page it stays
        // put.
        if (this.page != this.pageCount) {
            this.page = 1 + this.page;
            moved = true;
        }
        return moved;
    }

    @Override
    public final boolean previousPage() {
        boolean moved = false;
        if (this.page > 1) {
            this.page = -1 + this.page;
            moved = true;
        }
        return moved;
    }

    @Override
    public final boolean loadPage() {
        boolean pageReady = false;
        if (this.page > 0) {
            if (!this.loaded[this.page]) {
                // fetchPhotosPage stores into this pager itself, so success is judged only by a
                // non-null return. A failed fetch leaves the page unloaded, so a later call
                // fetches it again.
                AlbumInfoResult albuminforesult = FlickrGenreArt.fetchPhotosPage(this.genreTag, this.page, this.perPage, this);
                boolean loadedPage = false;
                if (albuminforesult != null) {
                    loadedPage = true;
                }
                pageReady = loadedPage;
            } else
                pageReady = true;
        } else {
            throw new IllegalStateException("Invalid state");
        }

        return pageReady;
    }

    @Override
    public final List getResults() {
        if (this.page > 0) {
            // An unloaded page throws IllegalArgumentException rather than returning an empty
            // list.
            if (this.loaded[this.page]) {
                return (List) this.pageData[page];
            } else {
                throw new IllegalArgumentException((new StringBuilder()).append("Page not loaded: ").append(this.page).toString());
            }
        } else {
            throw new IllegalStateException("Invalid state");
        }
    }

    @Override
    public final List getAllItems() {
        // Concatenates every loaded page in page order and skips pages not yet loaded; the current
        // page does not matter.
        List list = new ArrayList();
        for (int i = 0; i < this.pageData.length; i++) {
            if (this.pageData[i] != null) {
                list.addAll((List) pageData[i]);
            }
        }
        return list;
    }
}
