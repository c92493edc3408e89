package com.lanbetor.music.genre;

import com.lanbetor.music.AlbumInfoResult;

/**
 * What GenreArtPickerActivity carries across a configuration change: the grid adapter, the
 * results, and the callbacks of the search, save and page-load tasks still running.
 */
final class RetainedState
{
	final GenreArtAdapter adapter;
	final AlbumInfoResult artworkResults;
	final AlbumInfoCallback downloadTask;
	final FlagCallback saveTask;
	final BooleanCallback loadTask;

	RetainedState(GenreArtAdapter adapter, AlbumInfoResult artworkResults, AlbumInfoCallback downloadTask, FlagCallback saveTask, BooleanCallback loadTask)
	{
		this.adapter = adapter;
		this.artworkResults = artworkResults;
		this.downloadTask = downloadTask;
		this.saveTask = saveTask;
		this.loadTask = loadTask;
	}
}
