/*
 * Moves playlists between MediaStore, extended M3U files in the app's playlist folder, and
 * MediaStore audio ids. saveFromMediaStore reads each chosen MediaStore playlist's members in play
 * order and writes one file per playlist through saveToFile. loadNamed parses a file with
 * readFile, and resolveMediaIds then matches the parsed entries back to music or podcast rows.
 * listPlaylistNames lists the saved files with their suffix removed.
 */
package com.lanbetor.music.playlist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.MusicUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds playlist entries in file order. Playlists are read from and written to extended M3U files
 * named "<name>.m3u.ppo" in LanbeTor/Playlists on external storage.
 */
public final class Playlist {
	/**
	 * PlaylistEntry objects in the order they were added; each load or export builds a fresh
	 * Playlist.
	 */
	private ArrayList entries = new ArrayList();

	/**
	 * Parses line by line: an #EXTINF line sets the name and duration for the next path line,
	 * which uses them up. Any exception stops parsing and returns the entries read so far, so a
	 * missing file yields an empty playlist.
	 */
	private static Playlist readFile(File file) {
		BufferedReader reader = null;
		Playlist playlist = new Playlist();
		try {
			reader = new BufferedReader(new FileReader(file));
			String displayName = null;
			String duration = null;
			for (;;) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				if (line.trim().length() == 0)
					continue;
				// Any non-blank line that does not start with # is a track path; its separators
				// are converted to the platform's before the file name is split off.
				if (!line.startsWith("#")) {
					if ("/".equals(File.separator)) {
						line = line.replaceAll("\\\\", "/");
					} else if ("\\".equals(File.separator)) {
						line = line.replaceAll("/", "\\");
					}
					int index = line.lastIndexOf(File.separator);
					String name = line; // File name
					if (index != -1) {
						name = line.substring(index + 1);
					}
					String fileName = name;
					if (displayName == null) {
						displayName = line; // Fall back if the playlist
											// doesn't contain the
											// displayname
					}
					if (duration == null) {
						duration = "-1"; // Fall back if the playlist doesn't
											// contain the duration
					}
					// A non-numeric duration makes parseLong throw, which ends parsing at this
					// entry.
					PlaylistEntry entry = new PlaylistEntry(displayName, line,
							fileName, Long.parseLong(duration));
					playlist.addEntry(entry);
					// Reset so that metadata from one #EXTINF is never applied to a later path.
					duration = displayName = null;
					continue;
				}
				// Other # lines, including #EXTM3U, are skipped; the tag check ignores case.
				String toUpper = line.toUpperCase();
				if (!toUpper.startsWith("#EXTINF"))
					continue;
				// For #EXTINF:215,Artist - Title, the name is the text after the first comma, and
				// the duration is the trimmed text between the first colon and that comma, here
				// 215.
				int index = line.indexOf(",", 0);
				if (index != -1) {
					displayName = line.substring(index + 1);
				}
				int index2 = line.indexOf(":", 0);
				// The duration is kept only when a colon comes before the comma; with no comma,
				// index is -1 and the line is skipped.
				if (index2 == -1 || index2 >= index)
					continue;
				duration = line.substring(index2 + 1, index).trim();
			}
		} catch (Exception e) {
			Log.e("Playlist", "Failed to load playlist: ", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return playlist;
	}

	public static Playlist loadNamed(String name) {
		File basePath = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Playlists");
		File file = new File(basePath, name + ".m3u.ppo");
		return readFile(file);
	}

	/**
	 * Exports MediaStore playlists to files and returns how many files were written. If names or
	 * ids is null, all MediaStore playlists are exported; otherwise names[k] pairs with ids[k],
	 * and arrays of different lengths export nothing. It returns 0 unless external storage is
	 * mounted, and progressListener must be non-null once any playlist is processed.
	 */
	public static Integer saveFromMediaStore(Context context, String[] names,
			long[] ids, boolean overwrite, PlaylistProgressListener progressListener) {
		Integer i = 0;
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			Cursor cursor;
			if (names == null || ids == null) {
				cursor = context.getContentResolver().query(
						MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Playlists._ID,
								MediaStore.Audio.Playlists.NAME }, null, null, null);
				if (cursor != null) {
					names = new String[cursor.getCount()];
					ids = new long[cursor.getCount()];
					int index = 0;
					while (cursor.moveToNext()) {
						ids[index] = cursor.getLong(0);
						names[index] = cursor.getString(1);
						index++;
					}
					cursor.close();
				}
			}
			if (names != null && ids != null && names.length == ids.length) {
				int len = names.length;
				for (int i2 = 0; i2 < len; i2++) {
					// A null name skips the playlist without reporting progress for it.
					if (names[i2] == null) {
						continue;
					}
					long playlistId = ids[i2];
					final String[] cols = new String[] {
							MediaStore.Audio.Playlists.Members.DATA,
							"artist", MediaStore.Audio.Media.TITLE, "duration" };
					Playlist playlist = new Playlist();
					Uri query = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
					cursor = context.getContentResolver().query(query, cols, null, null,
							MediaStore.Audio.Playlists.Members.PLAY_ORDER);
					if (cursor != null) {
						String basePath = MusicUtils.getStorageRoot(context).getAbsolutePath();
						while (cursor.moveToNext()) {
							String path = cursor.getString(0);
							if (path == null) {
								continue;
							}
							// Paths under the storage root are stored relative to it, dropping the
							// root and its separator; for example, root /sdcard and
							// /sdcard/Music/a.mp3 give Music/a.mp3.
							if (path.startsWith(basePath) != false) {
								path = path.substring(basePath.length() + 1);
							}
							String artist = cursor.getString(1);
							String track = cursor.getString(2);
							// MediaStore gives milliseconds and the file keeps whole seconds; for
							// example, 215999 becomes 215.
							long duration = cursor.getLong(3) / 1000L;
							PlaylistEntry entry = new PlaylistEntry(artist
									+ " - " + track, path, path, duration);
							playlist.addEntry(entry);
						}
						cursor.close();
					}

					String name = names[i2];
					File basePath = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Playlists");
					File file = new File(basePath, name + ".m3u.ppo");
					// An existing file is kept unless overwrite is set; skipping it still advances
					// progress but not the count.
					if (overwrite || !file.exists()) {
						if (playlist.saveToFile(file)) {
							i++;
						}
					}
					// Percent done; for example, the 2nd of 3 playlists reports 200/3 = 66.
					progressListener.onProgress((int) ((i2 + 1) * 100 / len));
				}
			}
		}
		return i;
	}

	private void addEntry(PlaylistEntry entry) {
		this.entries.add(entry);
	}

	public static String[] listPlaylistNames() {
		File basePath = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Playlists");
		// File.list returns null if the folder is missing or can't be read, and that null is
		// returned as is.
		String[] retval = basePath.list(new M3uFileFilter());
		if (retval != null) {
			for (int i = 0; i < retval.length; i++) {
				// Cuts at the first .m3u.ppo, so a.m3u.ppo becomes a.
				int index = retval[i].indexOf(".m3u.ppo");
				if (index != -1) {
					retval[i] = retval[i].substring(0, index);
				}
			}
		}
		return retval;
	}

	/**
	 * Writes #EXTM3U, then an #EXTINF:seconds,name line and a path line for each entry, replacing
	 * any existing file. Returns true only if every write and the close succeed.
	 */
	private boolean saveToFile(File file) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file));

			writer.write("#EXTM3U");
			writer.newLine();
			for (int i = 0; i < this.entries.size(); i++) {
				PlaylistEntry entry = (PlaylistEntry) this.entries.get(i);
				writer.write("#EXTINF:");
				writer.write(String.valueOf(entry.duration));
				writer.write(",");
				writer.write(entry.displayName);
				writer.newLine();
				writer.write(entry.path);
				writer.newLine();
			}

			writer.close();
			return true;
		} catch (IOException e) {
			Log.e("Playlist", "Failed to save playlist", e);
		} finally {
			if (writer != null) {
				try {
					writer.flush();

					writer.close();
				} catch (IOException e) {

				}
			}
		}
		return false;
	}

	/**
	 * Maps entries to MediaStore music or podcast ids, keeping playlist order. A row matches the
	 * first unmatched entry whose path it contains, or the first unmatched entry with the same file name and the same
	 * duration in seconds. Unmatched entries are left out. Returns null if the query fails.
	 */
	public final long[] resolveMediaIds(Context context) {
		// An empty playlist returns an empty array without running a query.
		if (this.entries.size() == 0) {
			return new long[0];
		}
		final String[] cols = new String[] { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION };

		Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
					"is_music=1 OR is_podcast=1", null, null);
		if (cursor != null) {
			long[] ids = new long[this.entries.size()];
			// -1 marks an entry that is still unmatched, so later rows skip entries already taken.
			Arrays.fill(ids, -1);

			int count = 0;
			int numSongs = this.entries.size();
			while (cursor.moveToNext()) {
				String fileFull = cursor.getString(1);
				if (fileFull != null) {
					for (int i = 0; i < numSongs; i++) {
						if (ids[i] != -1) {
							continue;
						}
						PlaylistEntry entry = (PlaylistEntry) this.entries
								.get(i);
						// Containment rather than equality lets the relative paths written by
						// saveFromMediaStore match absolute DATA values.
						if ((fileFull.indexOf(entry.path) != -1)) {
							ids[i] = cursor.getLong(0);
							count++;
							break; // get next cursor db row
						}
						if (fileFull.endsWith(entry.fileName) != true) {
							continue;
						}
						// Compared in seconds, the precision the file stores.
						long duration = cursor.getLong(2) / 1000L;
						if (entry.duration == duration) {
							ids[i] = cursor.getLong(0);
							count++;
							break;
						}

					}
				}
				if (count == numSongs) {
					break;
				}

			}

			cursor.close();
			if (count == numSongs) {
				return ids;
			}
			// Packs the matched ids in playlist order; for example, ids [7,-1,9] give [7,9].
			long[] retval = new long[count];
			int index = 0;
			for (int i2 = 0; i2 < numSongs; i2++) {
				if (ids[i2] != -1) {
					retval[index] = ids[i2];
					index++;
				}
			}

			return retval;
		}
		return null;
	}

	public final int size() {
		return this.entries.size();
	}
}
