/*
 * Splits a result list into fixed-size pages numbered from 1 and keeps a current page for the
 * AlbumInfoResult interface. The constructor builds every page as a subList view of the given list
 * and marks it loaded, so paging needs no further loading. The current page starts at 0, meaning
 * none is selected. Until goToPage, moveToFirst or nextPage selects a page, getResults and
 * loadPage throw.
 */
package com.lanbetor.music.artwork;

import com.lanbetor.music.AlbumInfoResult;

import java.util.ArrayList;
import java.util.List;

final class ListPager implements AlbumInfoResult {
    /**
     * Indexed by page number; slot 0 holds no page.
     */
    private final Object[] pages;
    private final boolean[] loaded;
    private int currentPage;
    private final int pageSize;
    private final int pageCount;
    private final int totalCount;

    public ListPager(List list, int pageSize) {
        this.totalCount = list.size();
        // Rounds up: 25 items with pageSize 10 leave a remainder of 5, so pageCount is 2 + 1 = 3.
        // A pageSize of 0 throws ArithmeticException here.
        if (totalCount % pageSize == 0) {
            this.pageCount = totalCount / pageSize;
        }
        else {
            this.pageCount = totalCount / pageSize + 1;
        }

        this.pageSize = pageSize;
        this.loaded = new boolean[this.pageCount + 1];
        this.pages = new Object[this.pageCount + 1];

        // Full pages 1 to pageCount-1 are filled here, and the last, possibly short, page is set
        // below. For 25 items of size 10, pages 1 and 2 cover 0-10 and 10-20, and page 3 covers
        // 20-25.
        for (int i = 1; i < this.pageCount; i++) {
            pages[i] = list.subList((i - 1) * pageSize, i * pageSize);
            this.loaded[i] = true;
        }

        // For an empty list pageCount is 0, so this writes null into slot 0 and marks it loaded.
        this.pages[this.pageCount] = this.pageCount > 0 ? list.subList((this.pageCount - 1) * pageSize, totalCount) : null;
        this.loaded[this.pageCount] = true;
        this.currentPage = 0;
    }

    @Override
    public final int getResultCount() {
        return totalCount;
    }

    @Override
    public final boolean goToPage(int page) {
        boolean moved;
        if (page > 0 && page <= this.pageCount) {
            this.currentPage = page;
            moved = true;
        } else {
            moved = false;
        }

        return moved;
    }

    @Override
    public final int getCurrentPage() {
        return this.currentPage;
    }

    @Override
    public final int getPageCount() {
        return this.pageCount;
    }

    @Override
    public final boolean moveToFirst() {
        boolean moved;
        if (this.pageCount > 0) {
            this.currentPage = 1;
            moved = true;
        } else {
            moved = false;
        }

        return moved;
    }

    @Override
    public final boolean nextPage() {
        boolean moved;
        // From page 0 this moves to page 1 and never passes pageCount; with no pages it returns
        // false.
        if (this.currentPage != this.pageCount) {
            ++this.currentPage;
            moved = true;
        } else {
            moved = false;
        }

        return moved;
    }

    @Override
    public final boolean previousPage() {
        boolean moved;
        if (this.currentPage > 1) {
            --this.currentPage;
            moved = true;
        } else {
            moved = false;
        }

        return moved;
    }

    @Override
    public final boolean loadPage() {
        if (this.currentPage <= 0) {
            throw new IllegalStateException("Invalid state");
        } else if (!this.loaded[this.currentPage]) {
            throw new IllegalStateException("Invalid state: " + this.currentPage);
        } else {
            return true;
        }
    }

    @Override
    public final List getResults() {
        if (this.currentPage <= 0) {
            throw new IllegalStateException("Invalid state");
        } else if (!this.loaded[this.currentPage]) {
            throw new IllegalArgumentException("Page not loaded: " + this.currentPage);
        } else {
            return (List) this.pages[this.currentPage];
        }
    }

    @Override
    public final List getAllItems() {
        List list = new ArrayList();

        // Concatenates the pages in order and skips null slots, yielding every item of the
        // original list.
        for (int i = 0; i < this.pages.length; ++i) {
            if (this.pages[i] != null) {
                list.addAll((List) this.pages[i]);
            }
        }

        return list;
    }
}
