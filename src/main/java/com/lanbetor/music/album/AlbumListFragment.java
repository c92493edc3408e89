/*
 * Shows a list of albums, optionally narrowed by an artist, a genre, the music folder setting or
 * typed filter text, and runs actions on the albums picked from it. Loader 0 produces the album
 * cursor, which setCursor hands to the art prefetcher and the adapter. Once a cursor exists and
 * content may be shown, tryRestoreScroll restores the list position. Clicks and the contextual
 * action bar expand the chosen albums to track ids through MusicUtils to play, queue, edit,
 * delete, favourite or change art. The selected* fields carry the current album between actions,
 * dialogs and onActivityResult, and are saved with the instance state.
 */
package com.lanbetor.music.album;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.lanbetor.music.DeleteFragment;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.PlaybackService;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.AlbumArtSaveTask;
import com.lanbetor.music.artwork.AlbumArtHelper;
import com.lanbetor.music.artwork.AlbumBatchArtTask;
import com.lanbetor.music.artwork.ArtCropperActivity;
import com.lanbetor.music.artwork.ArtPickerActivity;
import com.lanbetor.music.dialogs.AddToPlaylistDialog;
import com.lanbetor.music.dialogs.AlbumArtCallback;
import com.lanbetor.music.dialogs.CreatePlaylistDialog;
import com.lanbetor.music.dialogs.DeleteCallback;
import com.lanbetor.music.dialogs.DeleteConfirmDialog;
import com.lanbetor.music.dialogs.ItemPickCallback;
import com.lanbetor.music.dialogs.ListProgressFragment;
import com.lanbetor.music.dialogs.AlbumArtDialog;
import com.lanbetor.music.dialogs.PlaylistCallback;
import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.tageditor.EditActivity;

public final class AlbumListFragment extends ListProgressFragment
		implements
			PlaybackListener,
			ItemPickCallback,
			PlaylistCallback,
			DeleteCallback,
			AlbumArtCallback {
	/**
	 * Scroll position of the unfiltered all-albums list, kept in static fields so every instance
	 * shares it: savedListPosition is the first visible row, savedListTop that row's top offset in
	 * pixels.
	 */
	private static int savedListPosition;
	private static int savedListTop;

	SherlockFragmentActivity activity;
	Cursor cursor;
	/**
	 * Holds the album click action read from settings; buildActionMenu leaves out the contextual
	 * item whose action matches it.
	 */
	String sortKey;
	boolean artEnabled;
	int viewMode;
	String artistFilter;
	String artistNameFilter;
	String genreFilter;
	String genreNameFilter;
	String folderFilter;
	String filterText;
	/**
	 * True only when neither an artist nor a genre filter is set. Only such a list, and only
	 * without filter text, uses the static scroll position and stores the album count.
	 */
	private boolean allAlbums;
	AlbumArtPrefetcher artPreloader;
	int artSize;
	Drawable defaultArt;
	SkinHelper iconSet;
	/**
	 * Set by skipProgress, by onActivityCreated when no progress view is wanted, or from the saved
	 * state; tryRestoreScroll waits for it.
	 */
	private boolean showContent;
	private boolean showProgress;
	boolean contentReady;
	/**
	 * Set once a scroll restore has been scheduled; after that, setCursor restores the position
	 * directly for each new cursor.
	 */
	boolean scrollRestored;
	private CoverLoadTask loadTask;
	ListView listView;
	/**
	 * Current position as first visible row (course) and top offset (fine); -1 means nothing saved
	 * yet, and restoreListPosition then falls back to the static pair or to zero.
	 */
	private int lastListPosCourse = -1;
	private int lastListPosFine = -1;
	/**
	 * Position saved on entering a search, put back when the filter text is cleared.
	 */
	private int savedListPosCourse;
	private int savedListPosFine;
	int listIndex;
	PlaybackService host;
	PlayerSettings settings;
	/**
	 * Settings change count seen at the last load; onResume reloads settings only when
	 * PlayerSettings reports a different count.
	 */
	private int settingsVersion;
	ActionMode actionMode;
	AlbumAdapter adapter;
	/**
	 * Identity of the track last reported by onTrackUpdate, compared to decide whether visible
	 * rows need redrawing.
	 */
	private int nowPlayingType;
	private long nowPlayingId;
	private long nowPlayingArtistId;
	long nowPlayingAlbumId;
	private String nowPlayingName;
	private final BroadcastReceiver artReceiver = new AlbumUpdateReceiver(this);
	final Handler handler = new AlbumMessageHandler(this);
	/**
	 * The album the actions work on, filled from the cursor or the saved state. selectedPositions
	 * and selectedIds describe the selection, with index i of one matching index i of the other.
	 */
	String selectedAlbum;
	String selectedArtist;
	String selectedNumTracks;
	String selectedFirstYear;
	String selectedLastYear;
	long selectedAlbumId;
	int[] selectedPositions;
	long[] selectedIds;
	final ActionMode.Callback actionModeCallback = new MultiSelectCallback(
			this);
	private final AbsListView.OnScrollListener scrollListener = new AlbumScrollListener(
			this);

	/**
	 * Loader callbacks that load the album cursor.
	 */
	final LoaderCallbacks loaderCallbacks = new AlbumLoaderCallbacks2(this);
	private final BroadcastReceiver mediaReceiver = new MediaMountReceiver2(
			this);
	ProgressDialog progressDialog;

	private final AdapterView.OnItemLongClickListener itemLongClickListener = new AlbumItemLongClickListener(
			this);
	private final AdapterView.OnItemClickListener itemClickListener = new AlbumItemClickListener2(
			this);

	/**
	 * Shows a toast telling that the album art could not be set.
	 */
	static void showArtFailureToast(AlbumListFragment fragment) {
		Toast.makeText(fragment.activity,
				fragment.getResources().getString(R.string.albumart_failure),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Any argument may be null. Setting showprogress to false makes onActivityCreated set the
	 * adapter and show the list at once instead of waiting for skipProgress.
	 */
	public static AlbumListFragment newInstance(String artist,
			String artistName, String genre, String genreName) {
		AlbumListFragment frag = new AlbumListFragment();

		Bundle args = new Bundle();
		args.putString("artist", artist);
		args.putString("artistname", artistName);
		args.putString("genre", genre);
		args.putString("genrename", genreName);
		args.putBoolean("showprogress", false);
		frag.setArguments(args);

		return frag;
	}

	/**
	 * Loads the data for a given item within the Cursor adapter.
	 * 
	 * @param position
	 *            The position of the item.
	 */
	private void loadCursorRow(int position) {
		// Without a cursor nothing changes and the previous selected values stay. Each column name
		// must exist in the cursor, or getColumnIndexOrThrow throws IllegalArgumentException.
		if (cursor != null) {
			cursor.moveToPosition(position);
			selectedAlbumId = cursor.getLong(cursor
					.getColumnIndexOrThrow(BaseColumns._ID));
			selectedAlbum = cursor.getString(cursor
					.getColumnIndexOrThrow("album"));
			selectedArtist = cursor.getString(cursor
					.getColumnIndexOrThrow("artist"));
			selectedNumTracks = cursor
					.getString(cursor.getColumnIndexOrThrow("numsongs"));
			selectedFirstYear = cursor
					.getString(cursor.getColumnIndexOrThrow("minyear"));
			selectedLastYear = cursor
					.getString(cursor.getColumnIndexOrThrow("maxyear"));
		}
	}

	/**
	 * Changes the sorting mode for the cursor and forces a cursor reload.
	 * 
	 * @param item
	 *            The menu item for the new sorting mode.
	 * @param newSorting
	 *            The new sorting mode.
	 */
	private void setSortOrder(MenuItem item, String newSorting) {
		// The sort order is stored per kind of list, keyed on whether an artist filter and a genre
		// filter are set; restarting loader 0 then reloads the cursor.
		settings.setAlbumSorting(artistFilter != null, genreFilter != null,
				newSorting);
		item.setChecked(true);
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	/**
	 * Shows a toast with the number of albums whose art was set.
	 */
	static void showArtSuccessToast(AlbumListFragment fragment, int count) {
		// The count picks the plural form and also fills the number, so 3 gives the plural text
		// with 3 in it.
		String text = fragment.getResources().getQuantityString(
				R.plurals.albumart_success, count, count);
		Toast.makeText(fragment.activity, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reloads the art of the visible row showing the given album.
	 */
	static void updateAlbumArt(AlbumListFragment fragment, long albumId) {
		// Only rows currently attached to the list are scanned. The first row whose tag holds this
		// album id gets the cached art at artSize by artSize, or the default art when the lookup
		// yields no drawable, and the scan stops there.
		if (fragment.adapter != null) {
			fragment.host.onAlbumArtChanged(albumId);
			int childCount = fragment.listView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				ArtSlot holder = (ArtSlot) fragment.listView
						.getChildAt(i).getTag();
				if (holder != null && holder.albumId == albumId) {
					ImageView artView = holder.iconSecondary;
					Drawable art = com.lanbetor.music.artwork.ArtworkCache.getIdCacheBDrawableDefault(fragment.activity,
							Long.valueOf(albumId), fragment.artSize,
							fragment.artSize).drawable;
					if (art != null) {
						artView.setImageDrawable(art);
						return;
					}
					artView.setImageDrawable(fragment.defaultArt);
					return;
				}
			}
		}
	}

	/**
	 * Fills the contextual action bar menu for the current selection.
	 */
	static void buildActionMenu(AlbumListFragment fragment, Menu menu,
			boolean singleSelection, boolean unknownAlbum,
			boolean unknownArtist) {
		SkinHelper icons = fragment.iconSet;
		// The menu is cleared and rebuilt on every call so it always matches the current
		// selection. Browse, info, art and search are offered only for a single selection.
		menu.clear();
		if (!"play".equals(fragment.sortKey)) {
			menu.add(0, 5, 0, R.string.play_selection)
					.setIcon(icons.getPlayIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!"enqueue".equals(fragment.sortKey)) {
			menu.add(0, 12, 0, R.string.enqueue)
					.setIcon(icons.getEnqueueIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!"play_next".equals(fragment.sortKey)) {
			menu.add(0, 77, 0, R.string.play_selection_next)
					.setIcon(icons.getPlayNextIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 39, 0, R.string.shuffle)
				.setIcon(icons.getShuffleIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection && !"browse_tracks".equals(fragment.sortKey)) {
			menu.add(0, 27, 0, R.string.browse)
					.setIcon(icons.getBrowseTracksIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 1, 0, R.string.add_to_playlist)
				.setIcon(icons.getAddPlaylistIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 72, 0, R.string.add_to_favorites)
				.setIcon(icons.getFavIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection && !unknownAlbum) {
			menu.add(0, 16, 0, R.string.get_album_info)
					.setIcon(icons.getAlbumInfoIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, 40, 0, R.string.manage_album_art)
					.setIcon(icons.getManageArtworkIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 36, 0, R.string.edit_item)
				.setIcon(icons.getEditIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Search needs at least one known name to build a query from.
		if (singleSelection && (!unknownAlbum || !unknownArtist)) {
			menu.add(0, 37, 0, R.string.search_title)
					.setIcon(icons.getSearchIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 10, 0, R.string.delete_item)
				.setIcon(icons.getDeleteIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	/**
	 * Handles a click on an item of the contextual action bar.
	 * 
	 * @return true if the item was handled.
	 */
	static boolean onActionItemClicked(AlbumListFragment fragment,
			MenuItem item) {
		// Item ids match those added by buildActionMenu. Most branches finish the action mode at
		// once; items 1, 10 and 40 open a dialog and leave it open, and the fragment's callbacks
		// for those dialogs finish it. Unknown ids finish the mode and return false.
		boolean handled = false;
		switch (item.getItemId()) {
			case 1 : {
				AddToPlaylistDialog dialog = AddToPlaylistDialog
						.newNowPlaying(fragment.iconSet);
				dialog.setTargetFragment(fragment, 0);
				dialog.show(fragment.activity.getSupportFragmentManager(),
						"AddToPlaylistFragment");
				handled = true;
				break;
			}
			case 5 : {
				// Expands the selected album ids to track ids, narrowed by the same genre, artist
				// and folder filters as the list.
				long[] trackIds = MusicUtils.getSongListForAlbums(
						fragment.activity, fragment.selectedIds,
						fragment.genreFilter, fragment.artistFilter,
						fragment.folderFilter);
				MusicUtils.playAll(fragment.activity, trackIds, 0);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				handled = true;
				break;
			}
			case 10 : {
				// One album gets a message naming it, plus the genre name and the artist filter
				// name or the selected artist as the filters require. Several albums get the
				// plural count text, for example 4 selects the plural form with 4 in it. The
				// multiple-item warning is appended in both cases.
				int count = fragment.selectedIds.length;
				String message;
				if (count == 1) {
					if (fragment.genreFilter != null) {
						if (fragment.artistFilter != null) {
							message = String.format(fragment
									.getString(R.string.delete_album_artist_genre_desc),
									fragment.selectedAlbum,
									fragment.artistNameFilter,
									fragment.genreNameFilter);
						} else {
							message = String.format(fragment
									.getString(R.string.delete_album_genre_desc),
									fragment.selectedAlbum,
									fragment.genreNameFilter);
						}
					} else if (fragment.artistFilter != null) {
						message = String.format(fragment
								.getString(R.string.delete_album_artist_desc),
								fragment.selectedAlbum, fragment.selectedArtist);
					} else {
						message = String.format(
								fragment.getString(R.string.delete_album_desc),
								fragment.selectedAlbum);
					}
				} else {
					message = fragment.getResources().getQuantityString(
							R.plurals.Nalbumsdelete_desc, count, count);
				}
				message = message
						+ fragment.getString(R.string.delete_multiple_warning);
				DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(
						fragment.iconSet, message);
				dialog.setTargetFragment(fragment, 0);
				dialog.show(fragment.activity.getSupportFragmentManager(),
						"DeleteItemsFragment");
				handled = true;
				break;
			}
			case 12 : {
				long[] trackIds = MusicUtils.getSongListForAlbums(
						fragment.activity, fragment.selectedIds,
						fragment.genreFilter, fragment.artistFilter,
						fragment.folderFilter);
				MusicUtils.enqueue(fragment.activity, trackIds);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				handled = true;
				break;
			}
			case 16 : {
				// Reloads every selected field from the cursor, including track count and years,
				// so the info screen gets complete values.
				fragment.loadCursorRow(fragment.selectedPositions[0]);
				Intent intent = new Intent();
				intent.setClass(fragment.activity, AlbumGetInfoActivity.class);
				intent.putExtra("album", fragment.selectedAlbum);
				intent.putExtra("artist", fragment.selectedArtist);
				intent.putExtra("albumid", fragment.selectedAlbumId);
				intent.putExtra("numtracks", fragment.selectedNumTracks);
				intent.putExtra("firstyear", fragment.selectedFirstYear);
				intent.putExtra("lastyear", fragment.selectedLastYear);
				fragment.startActivity(intent);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				handled = true;
				break;
			}
			case 27 :
				// Uses selectedAlbumId as it stands; buildActionMenu offers this item only for a
				// single selection.
				fragment.host.openTrack("browse_tracks", fragment.selectedAlbumId,
						fragment.artistFilter, fragment.artistNameFilter,
						fragment.genreFilter, fragment.genreNameFilter);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				handled = true;
				break;
			case 36 : {
				Intent intent = new Intent();
				intent.setClass(fragment.activity, EditActivity.class);
				long[] trackIds;
				// A single album also passes its id and title to the editor, and its tracks come
				// from the one-album query; otherwise all selected albums are expanded together.
				if (fragment.selectedIds.length == 1) {
					intent.putExtra("albumid", fragment.selectedAlbumId);
					intent.putExtra("trackalbum", fragment.selectedAlbum);
					trackIds = MusicUtils.getSongListForAlbum(fragment.activity,
							fragment.selectedAlbumId, fragment.genreFilter,
							fragment.artistFilter, fragment.folderFilter);
				} else {
					trackIds = MusicUtils.getSongListForAlbums(fragment.activity,
							fragment.selectedIds, fragment.genreFilter,
							fragment.artistFilter, fragment.folderFilter);
				}
				intent.putExtra("trackids", trackIds);
				fragment.startActivityForResult(intent, 36);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				handled = true;
				break;
			}
			case 37 : {
				// Query and title join the known names with a space. Album A with artist B gives
				// "A B"; with an unknown album both start with a space, as " B".
				String query = "";
				Intent intent = new Intent();
				intent.setAction("android.intent.action.MEDIA_SEARCH");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				boolean albumUnknown = MusicUtils.isUnknown(fragment.selectedAlbum);
				boolean artistUnknown = MusicUtils
						.isUnknown(fragment.selectedArtist);
				String title = "";
				if (!albumUnknown) {
					query = fragment.selectedAlbum;
					intent.putExtra("android.intent.extra.album",
							fragment.selectedAlbum);
					title = fragment.selectedAlbum;
				}
				if (!artistUnknown) {
					query = query + " " + fragment.selectedArtist;
					intent.putExtra("android.intent.extra.artist",
							fragment.selectedArtist);
					title = title + " " + fragment.selectedArtist;
				}
				intent.putExtra("android.intent.extra.focus",
						"vnd.android.cursor.item/album");
				String chooserTitle = fragment.getString(R.string.mediasearch,
						title);
				intent.putExtra("query", query);
				fragment.startActivity(Intent.createChooser(intent, chooserTitle));
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				handled = true;
				break;
			}
			case 39 : {
				long[] trackIds = MusicUtils.getSongListForAlbums(
						fragment.activity, fragment.selectedIds,
						fragment.genreFilter, fragment.artistFilter,
						fragment.folderFilter);
				MusicUtils.shuffleAll(fragment.activity, trackIds);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				handled = true;
				break;
			}
			case 40 : {
				fragment.loadCursorRow(fragment.selectedPositions[0]);
				// Whether the first selected album already has art is passed to the dialog; the
				// chosen option comes back through onArtOptionSelected.
				AlbumArtDialog dialog = AlbumArtDialog.newInstance(
						fragment.iconSet, AlbumArtHelper.hasAlbumArt(
								fragment.activity,
								Long.valueOf(fragment.selectedIds[0])));
				dialog.setTargetFragment(fragment, 0);
				dialog.show(fragment.activity.getSupportFragmentManager(),
						"ManageArtworkFragment");
				handled = true;
				break;
			}
			case 72 : {
				ArtworkCache favorites = ArtworkCache
						.getInstance(fragment.activity);
				// Walks selectedPositions and selectedIds in step, so both arrays must be the same
				// length and order. Each album is added with its title as both names and the host
				// is notified after each add.
				for (int i = 0; i < fragment.selectedPositions.length; i++) {
					fragment.cursor.moveToPosition(fragment.selectedPositions[i]);
					String album = fragment.cursor.getString(fragment.cursor
							.getColumnIndexOrThrow("album"));
					PlaybackService listener = fragment.host;
					favorites.addItem(-1, album, fragment.selectedIds[i],
							album, fragment.selectedIds[i], -1L);
					listener.onFavoritesChanged();
				}
				int count = fragment.selectedPositions.length;
				String text = fragment.getResources().getQuantityString(
						R.plurals.Nalbumstofavorites, count, count);
				Toast.makeText(fragment.activity, text, Toast.LENGTH_SHORT)
						.show();
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				handled = true;
				break;
			}
			case 77 : {
				long[] trackIds = MusicUtils.getSongListForAlbums(
						fragment.activity, fragment.selectedIds,
						fragment.genreFilter, fragment.artistFilter,
						fragment.folderFilter);
				MusicUtils.addToQueue(fragment.activity, trackIds, 1);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				handled = true;
				break;
			}
			default :
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				break;
		}
		return handled;
	}

	/**
	 * Stores the id, album and artist of the row at the given position as the
	 * current selection.
	 */
	static void loadSelectedAlbum(AlbumListFragment fragment, int position) {
		// Unlike loadCursorRow, leaves the track count and year fields untouched.
		if (fragment.cursor != null) {
			fragment.cursor.moveToPosition(position);
			fragment.selectedAlbumId = fragment.cursor.getLong(fragment.cursor
					.getColumnIndexOrThrow(BaseColumns._ID));
			fragment.selectedAlbum = fragment.cursor.getString(fragment.cursor
					.getColumnIndexOrThrow("album"));
			fragment.selectedArtist = fragment.cursor.getString(fragment.cursor
					.getColumnIndexOrThrow("artist"));
		}
	}

	/**
	 * Loads up internal settings based on the external settings. These may
	 * trigger a cursor restart if the folder filter changed.
	 * @param suppressLoad if true, the loader is never restarted.
	 */
	private void loadSettings(boolean suppressLoad) {
		// Reads the click action, art download flag and folder filter; the folder is null unless
		// folder activation is on.
		sortKey = settings.getAlbumClickAction();
		artEnabled = settings.isAlbumAutoArtDownload();
		String oldFolder = folderFilter;
		if (settings.isMusicFolderActivation()) {
			folderFilter = settings.getMusicFolder();
		} else {
			folderFilter = null;
		}
		// Folder changes restart loader 0: null to a folder, a folder to null, or one folder to
		// another. The same folder, or null to null, leaves the cursor alone.
		if (!suppressLoad) {
			// If the folder filter applicable to the current fragment changed,
			// reload the cursor.
			if ((oldFolder != null && !oldFolder.equals(folderFilter))
					|| (oldFolder == null && folderFilter != null)) {
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			}
		}
		// Null on the call from onCreate, which creates the prefetcher afterwards with the loaded
		// artEnabled.
		if (artPreloader != null) {
			artPreloader.setUpdatesEnabled(artEnabled);
		}
	}

	/**
	 * Shows a toast telling that the album art was cleared.
	 */
	static void showArtClearedToast(AlbumListFragment fragment) {
		Toast.makeText(fragment.activity,
				fragment.getResources().getString(R.string.albumart_cleared),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Saves the current position in the list. If the fragment shows all
	 * albums, this position is also saved in the static variables
	 * so that it can be restored once we return to the top level fragment.
	 * @param allowForward if true, allows the forward position to change.
	 */
	private void saveListPosition(boolean allowForward) {
		// Example: the all-albums list at row 40 with its top at -12 px sets the static pair and
		// the current pair to (40, -12), and with allowForward the before-search pair too. Other
		// lists update only the current pair. With no child views the fine offset keeps its old
		// value.
		boolean isAllAlbums = false;
		if (allAlbums && filterText == null && listView != null) {
			isAllAlbums = true;
			savedListPosition = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			if (v != null) {
				savedListTop = v.getTop();
			}
		}
		if (isAllAlbums) {
			lastListPosCourse = savedListPosition;
			lastListPosFine = savedListTop;
		} else if (listView != null) {
			lastListPosCourse = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			if (v != null) {
				lastListPosFine = v.getTop();
			}
		}
		if (allowForward) {
			savedListPosCourse = lastListPosCourse;
			savedListPosFine = lastListPosFine;
		}
	}
	
	/**
	 * An empty bundle leaves every filter null and showprogress at its default of true, giving the
	 * all-albums list that waits for skipProgress.
	 */
	public static AlbumListFragment createEmpty() {
		AlbumListFragment frag = new AlbumListFragment();
		frag.setArguments(new Bundle());

		return frag;
	}

	/**
	 * Updates the contextual action bar with the currently selected item count.
	 */
	final void updateSelectionTitle() {
		// Needs a non-null adapter and actionMode; callers start the action mode before calling
		// this.
		int selectionCount = adapter.getSelectedCount();
		String text = getResources().getQuantityString(
				R.plurals.Nalbumsselected, selectionCount, selectionCount);
		actionMode.setTitle(text);
	}

	/**
	 * Restores the album list to the right position.
	 */
	final void restoreListPosition() {
		// A -1 in either value means no position was saved, so the all-albums list without a
		// search uses the static pair and any other list starts at the top.
		if (lastListPosCourse == -1 || lastListPosFine == -1) {
			if (allAlbums && filterText == null) {
				lastListPosCourse = savedListPosition;
				lastListPosFine = savedListTop;
			} else {
				lastListPosCourse = 0;
				lastListPosFine = 0;
			}
		}
		listView.setSelectionFromTop(lastListPosCourse, lastListPosFine);
	}

	/**
	 * Generates the tile, subtitle, and icon used for the empty view based on
	 * whether or not this is a search.
	 */
	final void showEmptyState() {
		if (filterText != null) {
			String emptyTitle = String.format(
					getString(R.string.empty_results), filterText);
			String emptySubtitle = getString(R.string.empty_check_spelling);

			setEmptyView(iconSet.getFlagIcon(), emptyTitle,
					iconSet.getEmptyTextColor(), emptySubtitle,
					iconSet.getEmptySubtextColor());
		} else {
			String emptyTitle = getString(R.string.empty_albums);
			String emptySubtitle = getString(R.string.empty_transfer_music);

			setEmptyView(iconSet.getFlagIcon(), emptyTitle,
					iconSet.getEmptyTextColor(), emptySubtitle,
					iconSet.getEmptySubtextColor());
		}
	}

	/**
	 * @return The id's of all the album's in the cursor adapted by this list,
	 *         filtered by the music folder.
	 */
	private long[] getSelectedIds() {
		// Moves the cursor through every row, collecting each album id in cursor order, then
		// expands them to track ids limited only by the folder filter; genre and artist are passed
		// as null. Returns null for a missing or empty cursor, which callers check.
		if (cursor != null && cursor.getCount() > 0) {
			long selectedIds[] = new long[cursor.getCount()];
			cursor.moveToFirst();
			int idIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
			int position = 0;
			do {
				selectedIds[position++] = cursor.getLong(idIndex);
			} while (cursor.moveToNext());
			return MusicUtils.getSongListForAlbums(activity, selectedIds, null, null, folderFilter);
		}
		return null;
	}

	/**
	 * Attempts to restore the scroll position if possible.
	 * @return true if the scroll position was restored.
	 */
	final boolean tryRestoreScroll() {
		// Restores the scroll position at most once, and only when content may be shown (after
		// skipProgress() or with no progress view), default art exists and a cursor has loaded. Whichever
		// of skipProgress() and setCursor() comes last triggers it. The flag is set before posting so a
		// second caller cannot schedule another restore. Posting defers the work until the list
		// has been laid out.
		if (showContent && !scrollRestored && defaultArt != null
				&& cursor != null) {
			scrollRestored = true;
			listView.post(new AlbumRefreshRunnable(this));
			return true;
		}
		return false;
	}

	@Override
	public final void onTrackUpdate(int type, long id, long albumId,
			long artistId, String name) {
		// The name is not compared, so a change of name alone is ignored. invalidateViews rebinds
		// the visible rows so they reflect the new track.
		if (type != nowPlayingType || id != nowPlayingId
				|| albumId != nowPlayingAlbumId
				|| artistId != nowPlayingArtistId) {
			nowPlayingType = type;
			nowPlayingId = id;
			nowPlayingAlbumId = albumId;
			nowPlayingArtistId = artistId;
			nowPlayingName = name;
			if (listView != null) {
				listView.invalidateViews();
			}
		}
	}

	/*
	 * Callback for when a playlist is chosen from the playlist
	 * menu that pops up when you try to add something to a playlist.
	 */
	@Override
	public final void onPlaylistChosen(int playlistId, Uri chosenUri) {
		// The playlist id is the last path segment of the chosen Uri, and parseLong throws if that
		// segment is not a number. A null Uri adds nothing but still ends the action mode.
		if (chosenUri != null) {
			long selectedIds[] = MusicUtils.getSongListForAlbums(activity,
					this.selectedIds, genreFilter, artistFilter, folderFilter);
			MusicUtils.addToPlaylist(activity, selectedIds,
					Long.parseLong(chosenUri.getLastPathSegment()));
		}
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public final void onItemPicked(int item, String filterName, long filterId) {
		// Item 4 opens the create-playlist dialog with this fragment as target and leaves the
		// action mode open. Items 12 and 3 act on the selection's tracks and finish it. Only item
		// 3 uses filterName and filterId.
		switch (item) {
			case 4 : {
				CreatePlaylistDialog dialog = CreatePlaylistDialog
						.newInstance(iconSet);
				dialog.setTargetFragment(this, 0);
				FragmentTransaction transaction = activity
						.getSupportFragmentManager().beginTransaction();
				transaction.add(dialog, "CreatePlaylistFragment").commit();
				break;
			}
			case 12 : {
				long[] selectedIds = MusicUtils.getSongListForAlbums(activity,
						this.selectedIds, genreFilter, artistFilter, folderFilter);
				MusicUtils.enqueue(activity, selectedIds);
				if (actionMode != null) {
					actionMode.finish();	
				}
				break;
			}
			case 3 : {
				long[] selectedIds = MusicUtils.getSongListForAlbums(activity,
						this.selectedIds, genreFilter, artistFilter, folderFilter);
				MusicUtils.addToNamedPlaylist(activity, selectedIds, filterName,
						filterId);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			}
			default :
				break;
		}
	}

	/**
	 * Swaps in a new album cursor and updates the list state.
	 * 
	 * @param c The new cursor.
	 */
	public final void setCursor(Cursor c) {
		// Ignored until onActivityCreated has created the adapter. Section headers are enabled
		// only when the stored sort is the title default for this kind of list.
		if (adapter != null) {
			cursor = c;
			if (settings.isTitleSortingDefault(artistFilter != null, genreFilter != null)) {
				adapter.setSectionsEnabled(true);
			} else {
				adapter.setSectionsEnabled(false);
			}
			artPreloader.setAlbums(c);
			adapter.swapCursor(c);
			// The album count is stored only for the unfiltered all-albums list, so search results
			// and artist or genre lists never overwrite it.
			if (allAlbums && filterText == null && c != null) {
				settings.setNumAlbums(c.getCount());
			}
			PlaybackService listener = host;
			if (c != null) {
				c.getCount();
			}
			listener.updateActionBar(this, filterText);
			// The first cursor after content is allowed schedules the restore through
			// tryRestoreScroll; once that has run, each later cursor restores the position
			// directly so a reload keeps the list in place. If neither applies, nothing is
			// restored yet.
			if (!tryRestoreScroll() && scrollRestored) {
				restoreListPosition();
			}
			contentReady = true;
		}
	}

	/*
	 * Refreshes the list of albums by restarting the cursor loader with
	 * the new filter text.
	 */
	@Override
	public final void setCommand(String text) {
		// Empty text counts as no filter. Example: typing "ab" from the top level saves the
		// position into both pairs and scrolls to the top; changing to "abc" scrolls to the top
		// without saving again; clearing the text puts back the pair saved before "ab".
		if (TextUtils.isEmpty(text)) {
			text = null;
		}
		if (text == null && filterText == null) {
			// do nothing
		} else if (text != null && text.equals(filterText)) {
			// do nothing
		} else {
			if (filterText != null && text == null) {
				// Returning to top level
				lastListPosCourse = savedListPosCourse;
				lastListPosFine = savedListPosFine;
			} else {
				// Going to search
				if (filterText == null && text != null) {
					// Entering the search for the first time.
					saveListPosition(true);
				}
				// Scroll to the top while searching; the saved position is
				// restored when returning to the top level.
				lastListPosCourse = 0;
				lastListPosFine = 0;
			}
			filterText = text;
			// Runs after filterText is updated so the empty view matches the new search.
			showEmptyState();
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
		}
	}

	@Override
	public final String[] getPlaylistNames() {
		// A placeholder is returned until a cursor exists. Otherwise the title is the formatted
		// artist name, the genre name, or both joined by the separator, and falls back to the
		// generic albums title. A missing artist name is read from the first row and kept in
		// artistNameFilter for later calls.
		String title;
		if (cursor == null) {
			return new String[]{getString(R.string.working_albums), null};
		}
		if (artistFilter == null) {
			title = null;
		} else {
			if (artistNameFilter == null) {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					artistNameFilter = cursor.getString(cursor
							.getColumnIndex("artist"));
				}
			}
			title = MusicUtils.formatArtistName(activity,
					artistNameFilter);
		}
		if (genreFilter != null && genreNameFilter != null) {
			if (title != null) {
				title = genreNameFilter
						+ getString(R.string.genreartistseparator)
						+ title;
			} else {
				title = genreNameFilter;
			}
		}
		if (title == null) {
			title = getString(R.string.albums_title);
		}
		return new String[]{title, null};
	}

	@Override
	public final void onArtOptionSelected(int option) {
		// Each option acts on the selected* fields and finishes the action mode. Options 73, 33,
		// 34, 35 and 32 start activities whose results return to onActivityResult under the same
		// request code; option 14 posts the album id to the handler as message 15527.
		switch (option) {
			case 13 :
				// Get art automatically
				new AlbumBatchArtTask(activity, selectedAlbum,
						selectedArtist, selectedNumTracks,
						selectedFirstYear, selectedLastYear, selectedAlbumId,
						artEnabled, new AlbumValueTask(this, selectedAlbum,
								selectedAlbumId)).execute();
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case 14 :
				// Pass the album id on to the handler
				Intent intentPopup = new Intent();
				intentPopup.putExtra("albumid", selectedAlbumId);
				Message msg = handler.obtainMessage(15527);
				msg.obj = intentPopup;
				handler.sendMessage(msg);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case 73 :
				// Show art cropper
				Bundle args = new Bundle();
				args.putString("album", selectedAlbum);
				args.putString("artist", selectedArtist);
				args.putLong("albumid", selectedAlbumId);
				intentPopup = new Intent();
				intentPopup.setClass(activity, ArtCropperActivity.class);
				intentPopup.putExtras(args);
				startActivityForResult(intentPopup, 73);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case 33 :
				// Pick an image through another app
				Intent intentGallery = new Intent();
				intentGallery.setType("image/*");
				intentGallery.setAction(Intent.ACTION_GET_CONTENT);
				intentGallery = Intent.createChooser(intentGallery,
						getString(R.string.pick_art_app));
				startActivityForResult(intentGallery, 33);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case 34 :
				Bundle argsPicker = new Bundle();
				argsPicker.putString("album", selectedAlbum);
				argsPicker.putLong("albumid", selectedAlbumId);
				argsPicker.putInt("source", 15421);
				Intent intentPicker = new Intent();
				intentPicker.setClass(activity, ArtPickerActivity.class);
				intentPicker.putExtras(argsPicker);
				startActivityForResult(intentPicker, 34);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case 35 :
				Bundle argsSecondPicker = new Bundle();
				argsSecondPicker.putString("album", selectedAlbum);
				argsSecondPicker.putLong("albumid", selectedAlbumId);
				argsSecondPicker.putInt("source", 25421);
				Intent intentSecondPicker = new Intent();
				intentSecondPicker.setClass(activity, ArtPickerActivity.class);
				intentSecondPicker.putExtras(argsSecondPicker);
				startActivityForResult(intentSecondPicker, 35);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case 32 :
				Bundle argsAlbumArt = new Bundle();
				argsAlbumArt.putString("album", selectedAlbum);
				argsAlbumArt.putString("artist", selectedArtist);
				argsAlbumArt.putLong("albumid", selectedAlbumId);
				Intent intentAlbumArt = new Intent();
				intentAlbumArt.setClass(activity, AlbumArtPickerActivity.class);
				intentAlbumArt.putExtras(argsAlbumArt);
				startActivityForResult(intentAlbumArt, 32);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			default:
				break;
		}
		
	}

	@Override
	public final boolean navigateUp() {
		return false;
	}

	@Override
	public final int getFilterHint() {
		return R.string.filter_albums;
	}

	@Override
	public final void onConfirmed() {
		// Track ids are computed from the selection before any fragment work. An existing worker
		// under the same tag is removed and the new one added in one transaction, so the old
		// worker is replaced rather than joined by a second one.
		long selectedIds[] = MusicUtils.getSongListForAlbums(activity, this.selectedIds,
				genreFilter, artistFilter, folderFilter);
		FragmentManager manager = activity.getSupportFragmentManager();
		DeleteFragment fragment = (DeleteFragment) manager
				.findFragmentByTag("DeleteItemsWorker");
		if (fragment != null) {
			DeleteFragment newFrag = DeleteFragment.newInstance(selectedIds);
			FragmentTransaction trans = activity
					.getSupportFragmentManager().beginTransaction();
			trans.remove(fragment);
			trans.add(newFrag, "DeleteItemsWorker");
			trans.commit();
		} else {
			DeleteFragment newFrag = DeleteFragment.newInstance(selectedIds);
			activity.getSupportFragmentManager().beginTransaction()
					.add(newFrag, "DeleteItemsWorker").commit();
		}
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public final void skipProgress() {
		// Mark the content as ready to show and restore the scroll position
		// if possible.
		showContent = true;
		tryRestoreScroll();
	}

	/*
	 * Registers the receivers and sets up the list once the activity has been
	 * created.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With a data scheme set, only intents carrying a file Uri match this filter.
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
		f.addDataScheme("file");

		// Both receivers are registered here and unregistered in onDestroyView, pairing each
		// registration with one view lifetime.
		activity.registerReceiver(mediaReceiver, f);

		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction("com.tbig.lanbetor.albumartupdate");
		activity.registerReceiver(artReceiver, updateFilter);

		iconSet = ((ViewFactoryProvider) activity).getViewFactory();

		contentReady = false;
		listView = getListView();
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFadingEdgeLength(0);
		listView.setFastScrollEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			listView.setVerticalScrollBarEnabled(false);
		}
		listIndex = -1;
		listView.setOnScrollListener(scrollListener);
		ProgressBar progress = (ProgressBar) (getView().findViewById(android.R.id.progress));
		progress.setIndeterminateDrawable(iconSet.getProgressDrawable());
		// Started once per fragment instance and cancelled in onDestroy. From Honeycomb on,
		// execute runs tasks one after another, so the thread pool keeps this load from waiting
		// behind other tasks.
		if (loadTask == null) {
			loadTask = new CoverLoadTask(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				loadTask.execute();
			}
		}
		// Without a progress view the list is shown at once and scrollRestored is set, so the
		// first cursor restores the position directly in setCursor. With one, the list stays
		// hidden until skipProgress allows content.
		if ((!showContent || !scrollRestored)) {
			if (Build.VERSION.SDK_INT >= 11) {
				adapter = new AlbumAdapter(this, new String[0], new int[0],
						(byte) 0);
			} else {
				adapter = new AlbumAdapter(this, new String[0], new int[0]);
			}
			if (!showProgress) {
				showContent = true;
				scrollRestored = true;
				setAdapter(adapter);
				this.setListShown(true);
			} else {
				setListShown(false);
			}
		}
		// Loader 0 is the same loader that sorting, filter and folder changes restart.
		getLoaderManager().initLoader(0, null, loaderCallbacks);
		// Restores multi-select mode: the action mode restarts, the adapter gets back the saved
		// positions and ids, and only then is the title set, so it shows the restored count.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("multimode", false)) {
			actionMode = activity.startActionMode(actionModeCallback);
			adapter.addItems(savedInstanceState.getIntArray("pos"),
					savedInstanceState.getLongArray("ids"));
			actionMode.invalidate();
			updateSelectionTitle();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request codes match those used by onActionItemClicked and onArtOptionSelected.
		// selectedAlbumId comes back with the saved state, so it still names the album if the
		// fragment was re-created meanwhile.
		switch (requestCode) {
			case 36 :
				if (resultCode == Activity.RESULT_OK) {
					MusicUtils.handleTagEditResult(activity, intent, true);
				}
				break;
			case 32 :
			case 34 :
			case 35 :
			case 73 :
				// notify the album view through the handler
				if (resultCode == Activity.RESULT_OK) {
					// Only a result flagged as successful posts message 15528 with the album id.
					if (intent.getBooleanExtra("success", false)) {
						Intent intentUpdate = new Intent();
						intentUpdate.putExtra("albumid",
								selectedAlbumId);
						Message msg = handler
								.obtainMessage(15528);
						msg.obj = intentUpdate;
						handler.sendMessage(msg);
					}
				}
				break;
			case 33 :
				// show a progress dialog while the image is saved in the
				// background
				if (resultCode == Activity.RESULT_OK) {
					// The dialog is kept in progressDialog so onDestroy can dismiss it; the picked
					// image Uri is handed to the save task with the selected album.
					progressDialog = ProgressDialog.show(activity, "",
							getString(R.string.dialog_saving_album_art), true,
							false);
					// Now save the image!
					new AlbumArtSaveTask(activity, null,
							selectedAlbum, selectedAlbumId, intent.getData(),
							new AlbumDeleteCallback(this, selectedAlbumId)).execute();
				}
				break;
			default :
				break;
		}
	}

	/*
	 * Called when this fragment is attached to the parent activity. The
	 * activity is stashed in the fragment here.
	 */
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must be a SherlockFragmentActivity that also implements PlaybackService, or
		// these casts throw ClassCastException. Settings are created here so onCreate can use
		// them.
		this.activity = (SherlockFragmentActivity) activity;
		this.host = (PlaybackService) activity;
		settings = PlayerSettings.create(this.activity, true);
	}

	/**
	 * Called to do the first time initialization on the fragment when it's
	 * loaded.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs a non-null bundle; newInstance and createEmpty always set one. A missing
		// showprogress defaults to true.
		Bundle arguments = getArguments();
		artistFilter = arguments.getString("artist");
		artistNameFilter = arguments.getString("artistname");
		genreFilter = arguments.getString("genre");
		genreNameFilter = arguments.getString("genrename");
		showProgress = arguments.getBoolean("showprogress", true);

		// Restores scroll pairs, selection, filter text and the content flag; keys match
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			savedListPosCourse = savedInstanceState
					.getInt("lastlistposcoursebf");
			savedListPosFine = savedInstanceState.getInt("lastlistposfinebf");
			lastListPosCourse = savedInstanceState
					.getInt("lastlistposcoursecur");
			lastListPosFine = savedInstanceState.getInt("lastlistposfinecur");

			selectedAlbumId = savedInstanceState.getLong("selectedalbumid");
			selectedAlbum = savedInstanceState.getString("selectedalbum");
			selectedArtist = savedInstanceState.getString("selectedartist");
			selectedNumTracks = savedInstanceState
					.getString("selectednumtracks");
			selectedFirstYear = savedInstanceState
					.getString("selectedfirstyear");
			selectedLastYear = savedInstanceState.getString("selectedlastyear");
			selectedPositions = savedInstanceState
					.getIntArray("selectedalbumpos");
			selectedIds = savedInstanceState.getLongArray("selectedalbumids");

			filterText = savedInstanceState.getString("filter");
			showContent = savedInstanceState.getBoolean("showcontent", false);
		}

		allAlbums = artistFilter == null && genreFilter == null;

		artSize = getResources().getDimensionPixelSize(
				R.dimen.default_list_dimen);

		// Passes true because no loader exists until onActivityCreated, so nothing may be
		// restarted yet.
		loadSettings(true);
		
		settingsVersion = PlayerSettings.getChangeCount();

		// Started here and stopped in onDestroy, matching the fragment's lifetime rather than its
		// view's.
		artPreloader = new AlbumArtPrefetcher(activity, "album art preloader",
				artSize, artEnabled);
		artPreloader.start();

		viewMode = 0;

		setHasOptionsMenu(true);
	}

	/*
	 * Generates the options menu for this fragment.
	 */
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The icon set is fetched again here, since the menu can be built before onActivityCreated
		// has set it.
		iconSet = ((ViewFactoryProvider) activity).getViewFactory();

		MenuItem menuItem = menu.add(2, 49, 202,
				R.string.play_all);
		menuItem.setIcon(iconSet.getPlayClipIcon()).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_NEVER);

		menuItem = menu.add(2, 9, 203,
				R.string.shuffle_all);
		menuItem.setIcon(iconSet.getMenuShuffleIcon()).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_NEVER);

		SubMenu subMenu = menu.addSubMenu(2, 56, 204,
				R.string.sort_title).setIcon(iconSet.getSortIcon());
		MusicUtils.populateAlbumSortMenu(subMenu, activity, settings, artistFilter, genreFilter);
		MenuItem sub = menu.findItem(56);
		sub.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View parentView = super.onCreateView(inflater, container,
				savedInstanceState);
		return parentView;
	}

	/*
	 * Final cleanup. Stops any background work and dismisses dialogs to
	 * avoid leaks.
	 */
	@Override
	public final void onDestroy() {
		// Pending handler messages are dropped first so none runs after the fragment is gone.
		handler.removeCallbacksAndMessages(null);
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (artPreloader != null) {
			artPreloader.stop();
		}
		if (actionMode != null) {
			actionMode.finish();
		}
		super.onDestroy();
	}

	/*
	 * Unregisters the receivers when the view is destroyed.
	 */
	@Override
	public final void onDestroyView() {
		activity.unregisterReceiver(mediaReceiver);
		activity.unregisterReceiver(artReceiver);
		super.onDestroyView();
	}

	/*
	 * Handles the play, shuffle, sorting and multiselect menu items. Returns
	 * false for any other item.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Play all and shuffle all use every album in the list, not the selection, and do nothing
		// when the cursor is missing or empty.
		long[] selectedIds;
		boolean returnValue = true;
		switch (item.getItemId()) {
			case 9 :
				// Shuffle all
				selectedIds = getSelectedIds();
				if (selectedIds != null) {
					MusicUtils.shuffleAll(activity, selectedIds);
				}
				break;
			case 49 :
				// Play all
				selectedIds = getSelectedIds();
				if (selectedIds != null) {
					MusicUtils.playAll(activity, selectedIds, 0);
				}
				break;
			// Sort ids 57 to 61 and 67 must match the items added by MusicUtils.populateAlbumSortMenu.
			case 57 :
				// Sort by title
				setSortOrder(item, "sorting_title");
				break;
			case 58 :
				// Sort by artist
				setSortOrder(item, "sorting_artist");
				item.setChecked(true);
				break;
			case 59 :
				// Sort by year
				setSortOrder(item, "sorting_year");
				break;
			case 61 :
				// Sort by tracks
				setSortOrder(item, "sorting_numsongs");
				break;
			case 67 :
				// Sort reverse
				item.setChecked(!item.isChecked());
				settings.setAlbumSortingReverse(artistFilter != null,
						genreFilter != null, item.isChecked());
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
				break;
			case 70:
				// Enter multiselect mode
				actionMode = activity.startActionMode(actionModeCallback);
				updateSelectionTitle();
				break;
			default :
				returnValue = false;
				break;
		}
		return returnValue;
	}

	@Override
	public final void onPause() {
		// Passes false so the position saved before a search is kept while paused.
		saveListPosition(false);
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Settings are reloaded only when the change count differs, which may restart the loader
		// if the folder filter changed.
		int oldVer = settingsVersion;
		settingsVersion = PlayerSettings.getChangeCount();
		if (oldVer != settingsVersion) {
			loadSettings(false);
		}
	}

	/*
	 * Saves the state of this fragment.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putInt("lastlistposcoursebf", savedListPosCourse);
		outState.putInt("lastlistposfinebf", savedListPosFine);

		outState.putInt("lastlistposcoursecur", lastListPosCourse);
		outState.putInt("lastlistposfinecur", lastListPosFine);

		outState.putLong("selectedalbumid", selectedAlbumId);
		outState.putString("selectedalbum", selectedAlbum);
		outState.putString("selectedartist", selectedArtist);
		outState.putString("selectednumtracks", selectedNumTracks);
		outState.putString("selectedfirstyear", selectedFirstYear);
		outState.putString("selectedlastyear", selectedLastYear);
		outState.putIntArray("selectedalbumpos", selectedPositions);
		outState.putLongArray("selectedalbumids", selectedIds);

		// Multi-select state is written only when an adapter exists; onActivityCreated reads
		// "multimode", "ids" and "pos" back.
		if (adapter != null) {
			outState.putBoolean("multimode", adapter.isInSelectionMode());
			outState.putLongArray("ids", adapter.getSelectedIds());
			outState.putIntArray("pos", adapter.getSelectedPositions());
		}

		outState.putString("filter", filterText);
		outState.putBoolean("showcontent", showContent);

		super.onSaveInstanceState(outState);
	}
}
