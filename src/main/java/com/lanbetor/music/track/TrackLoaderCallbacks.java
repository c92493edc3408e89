/*
 * Creates and consumes the fragment's two loaders: id 0 yields the track cursor and id 1 the
 * header cursor. For id 0 the source is chosen in this order: a smart playlist for negative
 * playlist ids, a favorite entry's loader, genre members, the now-playing queue, playlist members,
 * or the whole media table. The SQL selection and arguments for these queries are assembled from
 * the fragment's filter fields. For id 1, the first key that is set among album, artist, genre,
 * playlist, composer and favorite decides the header query. Finished cursors go to onCursorLoaded
 * or bindHeader, and a reset detaches the adapter's cursor.
 */
package com.lanbetor.music.track;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.cache.ArtworkSourceLoader;
import com.lanbetor.music.cache.FavoriteEntry;
import com.lanbetor.music.playlist.SmartPlaylist;
import com.lanbetor.music.playlist.PlaylistCursorLoader;

import java.text.Collator;

final class TrackLoaderCallbacks implements LoaderCallbacks {
	@Override
	public final Loader onCreateLoader(final int id, final Bundle args) {
		Loader loader;
		if (id == 0) {
			// Negative playlist ids select a smart playlist; the id is narrowed to int and passed
			// with the name to look the playlist up.
			if (fragment.playlistId < 0L) {
				final SmartPlaylist playlist = fragment.playlistStore.getPlaylistOrFirstOfType(fragment.playlistName,
						(int) fragment.playlistId);
				loader = new PlaylistCursorLoader(fragment.activity, playlist, fragment.sourceFilter,
						fragment.filterText);
			} else {
				FavoriteEntry entry = null;
				// A favoriteId of -1 means no favorite; entry then stays null and is passed to
				// buildSelection as null.
				if (fragment.favoriteId != -1) {
					entry = fragment.favoritesStore.findById(fragment.favoriteId);
				}
				// The result of buildSelection is the sort order for every query below, except the
				// playlist members query, which sorts by play_order and then title_key.
				final String sortOrder = MusicUtils.buildSelection(fragment.settings, fragment.artistId,
						fragment.albumId, fragment.genreId, null, fragment.playlistName,
						entry);
				if (fragment.favoriteId != -1) {
					loader = new ArtworkSourceLoader(this.fragment.activity, entry, this.fragment.sourceFilter,
							this.fragment.filterText, sortOrder);
				} else {
					final StringBuilder sb = new StringBuilder();
					// The folder LIKE clause is added only when a source folder is set outside a
					// playlist; the argument arrays below follow the same rule so that
					// placeholders and arguments line up.
					if (fragment.sourceFilter != null && fragment.playlistName == null) {
						sb.append("_data LIKE ? AND title != ''");
					} else {
						sb.append("title != ''");
					}
					String[] selectionArgs;
					if (fragment.filterText != null) {
						final String[] words = fragment.filterText.split(" ");
						// Folder pattern comes first, composer last, one LIKE pattern per word in between
						if (fragment.sourceFilter == null || fragment.playlistName != null) {
							if (fragment.composerName == null) {
								selectionArgs = new String[words.length];
							} else {
								selectionArgs = new String[1 + words.length];
								selectionArgs[words.length] = fragment.composerName;
							}
						} else if (fragment.composerName == null) {
							selectionArgs = new String[1 + words.length];
							selectionArgs[0] = fragment.sourceFilter + "/%";
						} else {
							// Example: filter "blue moon" with folder "/music" and a composer
							// gives ["/music/%", "%k1%", "%k2%", composer], where k1 and k2 are
							// the escaped keys of the two words.
							selectionArgs = new String[2 + words.length];
							selectionArgs[0] = fragment.sourceFilter + "/%";
							selectionArgs[1 + words.length] = fragment.composerName;
						}
						Collator.getInstance().setStrength(0);
						for (int i = 0; i < words.length; ++i) {
							// Each word becomes its MediaStore key, then backslash, % and _ are
							// escaped, backslash first so the later escapes are not doubled; this
							// matches ESCAPE '\' in the clause.
							String key = MediaStore.Audio.keyFor(words[i]);
							final String backslashEscaped = key.replace("\\", "\\\\");
							key = backslashEscaped.replace("%", "\\%");
							final String escapedKey = key.replace("_", "\\_");
							if (fragment.sourceFilter == null || fragment.playlistName != null) {
								selectionArgs[i] = "%" + escapedKey + "%";
							} else {
								selectionArgs[i + 1] = "%" + escapedKey + "%";
							}
						}
						// This holds when genre and artist are both set; words are then matched
						// against album_key||title_key, and otherwise against
						// artist_key||title_key, with one ANDed clause per word.
						if (fragment.genreId != null && (fragment.genreId == null || fragment.artistId != null)) {
							for (int k = 0; k < words.length; ++k) {
								sb.append(" AND ");
								sb.append("album_key||");
								sb.append("title_key LIKE ? ESCAPE '\\'");
							}
						} else {
							for (int j = 0; j < words.length; ++j) {
								sb.append(" AND ");
								sb.append("artist_key||");
								sb.append("title_key LIKE ? ESCAPE '\\'");
							}
						}
					} else if (fragment.sourceFilter != null && fragment.playlistName == null) {
						if (fragment.composerName != null) {
							selectionArgs = new String[] { fragment.sourceFilter + "/%", fragment.composerName };
						} else {
							selectionArgs = new String[] { fragment.sourceFilter + "/%" };
						}
					} else if (fragment.composerName != null) {
						selectionArgs = new String[] { fragment.composerName };
					} else {
						selectionArgs = null;
					}
					// Genre views query the genre members table, narrowed to the album and artist
					// when those are set, and to music rows.
					if (fragment.genreId != null) {
						if (fragment.albumId != null) {
							sb.append(" AND album_id=" + fragment.albumId);
						}
						if (fragment.artistId != null) {
							sb.append(" AND artist_id=" + fragment.artistId);
						}
						sb.append(" AND is_music=1");
						loader = new CursorLoader(this.fragment.activity,
								MediaStore.Audio.Genres.Members.getContentUri("external",
										Long.valueOf(fragment.genreId)),
								TrackListFragment.SONG_PROJECTION, sb.toString(), selectionArgs, sortOrder);
					} else if (fragment.isNowPlaying) {
						// This loader takes only the activity, so the selection built above is not
						// used for the queue.
						loader = new TrackCursorLoader2(this.fragment.activity);
					} else if (fragment.isPlaylist) {
						loader = new CursorLoader(this.fragment.activity,
								MediaStore.Audio.Playlists.Members.getContentUri("external", fragment.playlistId),
								TrackListFragment.PLAYLIST_PROJECTION, sb.toString(), selectionArgs,
								"play_order,title_key");
					} else {
						if (fragment.albumId != null) {
							sb.append(" AND album_id=" + fragment.albumId);
						}
						if (fragment.artistId != null) {
							sb.append(" AND artist_id=" + fragment.artistId);
						}
						if (fragment.composerName != null) {
							sb.append(" AND composer=?");
						}
						sb.append(" AND is_music=1");
						loader = new CursorLoader(this.fragment.activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								TrackListFragment.SONG_PROJECTION, sb.toString(), selectionArgs, sortOrder);
					}
				}
			}
		} else {
			// Any loader id other than 0 or 1 is rejected.
			if (id != 1) {
				throw new IllegalArgumentException("Id is unknown: " + id);
			}
			if (fragment.albumId != null) {
				loader = new CursorLoader(this.fragment.activity, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
						TrackListFragment.ALBUM_PROJECTION, "_id=?", new String[] { fragment.albumId }, null);
			} else if (fragment.artistId != null) {
				loader = new CursorLoader(this.fragment.activity, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
						TrackListFragment.ARTIST_PROJECTION, "_id=?", new String[] { fragment.artistId }, null);
			} else if (fragment.genreId != null) {
				loader = MusicUtils.createGenreLoader(this.fragment.activity, fragment.genreName,
						fragment.sourceFilter);
			} else if (fragment.playlistName != null) {
				loader = MusicUtils.createPlaylistLoader(this.fragment.activity, fragment.playlistName,
						fragment.playlistId, fragment.sourceFilter);
			} else if (fragment.composerName != null) {
				loader = MusicUtils.createComposerLoader(this.fragment.activity, fragment.composerName,
						fragment.sourceFilter);
			} else {
				// When none of the other keys is set, a favorite must be selected; otherwise the
				// state is rejected.
				if (fragment.favoriteId == -1) {
					throw new IllegalArgumentException("Unknown state");
				}
				loader = fragment.favoritesStore.findById(fragment.favoriteId).createLoader(fragment.activity,
						fragment.sourceFilter);
			}
		}
		return loader;
	}

	public final void onLoadFinished(final Loader loader, final Object cursor) {
		final int loaderId = loader.getId();
		switch (loaderId) {
		default: {
			throw new IllegalArgumentException("id unknown: " + loaderId);
		}
		case 0: {
			// Results from loader 0 feed the track list, and results from loader 1 fill the
			// header.
			fragment.onCursorLoaded((Cursor) cursor);
			break;
		}
		case 1: {
			fragment.bindHeader((Cursor) cursor);
			break;
		}
		}
	}

	public final void onLoaderReset(final Loader loader) {
		// The adapter drops its cursor on reset, so the list stops using data the loader is about
		// to release.
		fragment.adapter.swapCursor(null);
	}

	final TrackListFragment fragment;

	TrackLoaderCallbacks(final TrackListFragment fragment) {
		this.fragment = fragment;
	}
}
