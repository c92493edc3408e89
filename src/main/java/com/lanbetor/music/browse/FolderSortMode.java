package com.lanbetor.music.browse;

/**
 * The orders a folder listing can be sorted in.
 */
enum FolderSortMode {
    NAME, DATE, SIZE, TYPE
}
