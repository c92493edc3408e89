package com.lanbetor.music.album;

import com.lanbetor.music.AlbumInfoResult;

/**
 * What AlbumArtPickerActivity carries across a configuration change: the grid adapter, the
 * results, and the callbacks of the search, save and page-load tasks still running.
 */
final class ArtPickerState
{
    final AlbumArtGridAdapter adapter;
    final AlbumInfoResult results;
    final AlbumInfoCallback downloadTask;
    final LoadStateCallback saveTask;
    final ProgressStateCallback searchTask;

    ArtPickerState(AlbumArtGridAdapter adapter, AlbumInfoResult results, AlbumInfoCallback downloadTask, LoadStateCallback saveTask, ProgressStateCallback searchTask)
    {
        this.adapter = adapter;
        this.results = results;
        this.downloadTask = downloadTask;
        this.saveTask = saveTask;
        this.searchTask = searchTask;
    }
}
