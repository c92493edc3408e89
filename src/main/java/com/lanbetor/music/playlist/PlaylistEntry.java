package com.lanbetor.music.playlist;

/**
 * One track of an M3U playlist: the #EXTINF display name, the path as written in the file, the
 * file name part of that path and the duration in seconds (-1 when unknown).
 */
final class PlaylistEntry {
	final String displayName;
	final String path;
	final String fileName;
	final long duration;

	PlaylistEntry(String displayName, String path, String fileName, long duration) {
		this.displayName = displayName;
		this.path = path;
		this.fileName = fileName;
		this.duration = duration;
	}
}
