package com.lanbetor.music.artist;

import com.lanbetor.music.AlbumInfoResult;

/**
 * What ArtistArtPickerActivity carries across a configuration change: the grid adapter, the
 * results, and the callbacks of the search, save and page-load tasks still running.
 */
final class RetainedState
{
	final ArtPickerGridAdapter adapter;
	final AlbumInfoResult artworkList;
	final ArtPickerCallback downloadTask;
	final ArtPickerDoneCallback saveTask;
	final ArtPickerBusyCallback loadTask;

	RetainedState(ArtPickerGridAdapter adapter, AlbumInfoResult artworkList, ArtPickerCallback downloadTask, ArtPickerDoneCallback saveTask, ArtPickerBusyCallback loadTask)
	{
		this.adapter = adapter;
		this.artworkList = artworkList;
		this.downloadTask = downloadTask;
		this.saveTask = saveTask;
		this.loadTask = loadTask;
	}
}
