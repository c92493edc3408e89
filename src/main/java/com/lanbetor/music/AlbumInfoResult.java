package com.lanbetor.music;

import java.util.List;

/**
 * A paged list of found artwork images. Pages are numbered from 1; 0 means no page is selected.
 */
public interface AlbumInfoResult {
    int getResultCount();

    boolean goToPage(int page);

    int getCurrentPage();

    int getPageCount();

    boolean moveToFirst();

    boolean nextPage();

    boolean previousPage();

    boolean loadPage();

    List getResults();

    List getAllItems();
}
