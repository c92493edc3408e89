/*
 * Shows the device's composers as a filterable list with artwork, and lets the user play, queue,
 * shuffle, add to playlists or favorites, edit tags, look up, delete and manage pictures for the
 * selected composers. The loader callbacks deliver a cursor to setCursor, which feeds the adapter
 * and the artwork preloader and then restores the scroll position; setCommand changes the filter
 * and restarts the loader. Selections made in the action mode are held in selectedId,
 * selectedName, selectedNames and selectedPositions, and the dialogs and activities started from
 * the menus act on those fields when they call back or return results. Lifecycle methods register
 * and unregister the broadcast receivers, persist positions and selection across recreation, and
 * stop background work on destroy.
 */
package com.lanbetor.music.artist2;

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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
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
import com.lanbetor.music.MediaSource;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.R;
import com.lanbetor.music.artist.ArtistArtPickerActivity;
import com.lanbetor.music.artist.ArtistGetInfoActivity;
import com.lanbetor.music.artwork.ArtCropperActivity;
import com.lanbetor.music.artwork.ArtPickerActivity;
import com.lanbetor.music.artwork.ArtSaveTask;
import com.lanbetor.music.artwork.ArtworkBatchSaveTask;
import com.lanbetor.music.artwork.ArtworkHelper;
import com.lanbetor.music.dialogs.AddToPlaylistDialog;
import com.lanbetor.music.dialogs.CreatePlaylistDialog;
import com.lanbetor.music.dialogs.DeleteCallback;
import com.lanbetor.music.dialogs.DeleteConfirmDialog;
import com.lanbetor.music.dialogs.ItemPickCallback;
import com.lanbetor.music.dialogs.ListProgressFragment;
import com.lanbetor.music.dialogs.ArtistArtMenuFragment;
import com.lanbetor.music.dialogs.OnPositionSelectedListener;
import com.lanbetor.music.dialogs.PlaylistCallback;
import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.tageditor.EditActivity;

/**
 * A list fragment that sets itself as target of the dialogs it opens; each callback interface
 * method acts on the current selection fields.
 */
public final class ComposerFragment2 extends ListProgressFragment
			implements PlaybackListener, OnPositionSelectedListener, ItemPickCallback, PlaylistCallback,
			DeleteCallback {
	/**
	 * Both are set in onAttach from the same attached activity, which must therefore be a
	 * SherlockFragmentActivity and a MediaSource, or the casts throw.
	 */
	SherlockFragmentActivity activity;
	MediaSource host;
	
	/**
	 * Latest cursor passed to setCursor; the selection helpers move it around, so its position is
	 * not stable between calls. getComposerNames, getAllIds and the favorites action read column 1
	 * as the composer name.
	 */
	Cursor cursor;
	/**
	 * Skin supplying menu icons, colors and the progress drawable; fetched from the activity in
	 * onActivityCreated and again in onCreateOptionsMenu.
	 */
	SkinHelper iconSet;
	/**
	 * Created and started in onCreate and stopped in onDestroy; setCursor hands it each new cursor
	 * and refreshSettings toggles its fetching.
	 */
	ArtworkPreloader artPreloader;
	PlayerSettings settings;
	BrowsingAdapter composerAdapter;
	ListView listView;
	
	/**
	 * Shown while a picked image is being saved (request 30) and dismissed in onDestroy if still
	 * open.
	 */
	ProgressDialog progressDialog;
	ActionMode actionMode;
	
	/**
	 * Id and name of the composer that single-selection actions use, filled by selectPosition from
	 * the cursor row and kept across recreation.
	 */
	long selectedId;
	String selectedName;
	
	/**
	 * Set false when the view is built and true once setCursor has run.
	 */
	boolean loaded;
	
	/**
	 * Settings snapshot copied by refreshSettings; musicFolder stays null unless the folder
	 * restriction is active, and every track-id lookup here passes it on.
	 */
	String clickAction;
	String musicFolder;
	boolean showArt;
	boolean showArtOption;
	/**
	 * Pixel size of the row artwork, read from default_list_dimen in onCreate and used for both
	 * width and height.
	 */
	int artSize;
	
	/**
	 * showProgress comes from the "showprogress" argument, default true, and decides in
	 * onActivityCreated whether the list starts hidden.
	 */
	private boolean contentReady;
	private boolean showProgress;
	
	/**
	 * True once a ReloadRunnable has been posted or the adapter was attached directly; tryShowArt
	 * posts only while it is false.
	 */
	boolean postPending;
	int lastScrollState;
	/**
	 * Last playback state seen by onTrackUpdate, so the list is redrawn only when the mode or one
	 * of the ids changes.
	 */
	private int lastMode;
	private long lastAlbumId;
	private long lastArtistId;
	private long lastTrackId;
	private String lastLabel;
	/**
	 * Value of PlayerSettings.getChangeCount at the last refresh; onResume compares it to decide
	 * whether to reread settings.
	 */
	private int settingsVersion;
	private ArtworkLoadTask loadTask;
	/**
	 * Set in onCreate; while no filter is active it enables the static saved position and the
	 * composer count.
	 */
	private boolean restorePending;
	
	/**
	 * Position before the first filter was applied, brought back when setCommand clears the
	 * filter.
	 */
	private int coursePosBeforeFilter;
	private int finePosBeforeFilter;
	
	Drawable placeholderArt;
	
	String filter;
	
	int[] selectedPositions;
	String[] selectedNames;
	
	/**
	 * Static, so the unfiltered scroll position outlives this instance and is shared by every
	 * instance of the class.
	 */
	private static int savedFirstVisible;
	private static int savedTopOffset;
	
	/**
	 * Row index and pixel offset of the first visible row; -1 means unset, which makes
	 * restoreListPosition fall back to the saved or top position.
	 */
	private int coursePos = -1;
	private int finePos = -1;

	/**
	 * Registered in onResume and unregistered in onPause, so artwork update broadcasts reach it
	 * only while resumed.
	 */
	private final BroadcastReceiver artUpdateReceiver = new ArtistChangeReceiver(this);
	
	/**
	 * Messages sent from onPositionSelected and onActivityResult go through here; onDestroy clears
	 * any still queued.
	 */
	final Handler handler = new ArtistHandler(this);
	
	private final AdapterView.OnItemClickListener itemClickListener = new ArtistClickListener(this);
	
	final ActionMode.Callback actionModeCallback = new MultiSelectCallback(this);
	
	private final AdapterView.OnItemLongClickListener itemLongClickListener = new ArtistLongClickListener(this);
	
	private final AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);
	
	final LoaderManager.LoaderCallbacks loaderCallbacks = new BrowsingLoaderCallbacks(this);
	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView, listening for scanner,
	 * unmount and tag-change broadcasts on file URIs.
	 */
	private final BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);
	
	static void showComposerArtFailure(ComposerFragment2 fragment) {
		Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.composerart_failure),
				Toast.LENGTH_SHORT).show();
	}
	
	static void showComposerArtSuccess(ComposerFragment2 fragment, int count) {
		// getQuantityString picks the plural form from count and also fills it in, e.g. count 3
		// gives the many form with 3 inserted.
		String text = fragment.getResources().getQuantityString(R.plurals.composerart_success, count, count);
		Toast.makeText(fragment.activity, text, Toast.LENGTH_SHORT).show();
	}
	
	// Fills the action mode menu; single-selection entries are only added for one composer
	static void buildActionModeMenu(ComposerFragment2 fragment, Menu menu, boolean singleSelection,
			boolean hideLookups) {
		// Clearing first keeps repeated calls from stacking duplicate entries; each id added here
		// is matched by a case in handleActionItem, e.g. 5 play, 12 enqueue, 77 play next, 39
		// shuffle.
		menu.clear();
		SkinHelper icons = fragment.iconSet;
		// clickAction is the action a tap already performs (see refreshSettings), so it is left
		// out of the menu.
		if (!"play".equals(fragment.clickAction)) {
			menu.add(Menu.NONE, 5, 0, R.string.play_selection).setIcon(icons.getPlayIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!"enqueue".equals(fragment.clickAction)) {
			menu.add(Menu.NONE, 12, 0, R.string.enqueue).setIcon(icons.getEnqueueIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!"play_next".equals(fragment.clickAction)) {
			menu.add(Menu.NONE, 77, 0, R.string.play_selection_next).setIcon(icons.getPlayNextIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(Menu.NONE, 39, 0, R.string.shuffle).setIcon(icons.getShuffleIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection && !"browse_tracks".equals(fragment.clickAction)) {
			menu.add(Menu.NONE, 27, 0, R.string.browse).setIcon(icons.getBrowseTracksIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(Menu.NONE, 1, 0, R.string.add_to_playlist).setIcon(icons.getAddPlaylistIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 72, 0, R.string.add_to_favorites).setIcon(icons.getFavIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Info lookup and art management need one named composer, so they appear only for a single
		// selection and not when hideLookups is set; art management also needs showArtOption from
		// the display setting.
		if (singleSelection && !hideLookups) {
			menu.add(Menu.NONE, 20, 0, R.string.get_artist_info).setIcon(icons.getAlbumInfoIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			if (fragment.showArtOption) {
				menu.add(Menu.NONE, 41, 0, R.string.manage_artist_art).setIcon(icons.getManageArtworkIcon())
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		menu.add(Menu.NONE, 36, 0, R.string.edit_item).setIcon(icons.getEditIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection && !hideLookups) {
			menu.add(Menu.NONE, 37, 0, R.string.search_title).setIcon(icons.getSearchIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(Menu.NONE, 10, 0, R.string.delete_item).setIcon(icons.getDeleteIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
	
	// Refreshes the picture of the visible row showing the given composer
	static void updateComposerArt(ComposerFragment2 fragment, String name) {
		// Nothing to redraw before onActivityCreated has built the adapter.
		if (fragment.composerAdapter == null) {
			return;
		}
		// The host is notified with the name before the visible rows are scanned.
		fragment.host.loadSource(name);
		int childCount = fragment.listView.getChildCount();
		// Only attached child views are checked, matched by the composer name in their row tag;
		// the first match is updated and the method returns.
		for (int i = 0; i < childCount; i++) {
			ArtistMenuEntry holder = (ArtistMenuEntry) fragment.listView.getChildAt(i).getTag();
			if (holder != null && holder.name.equals(name)) {
				ImageView icon = holder.icon;
				// The drawable is looked up by name with a null album at artSize square; a null
				// result falls back to the placeholder.
				Drawable art = com.lanbetor.music.artwork.ArtworkCache.getAlbumDrawable(fragment.activity, null, name, fragment.artSize,
						fragment.artSize).drawable;
				if (art != null) {
					icon.setImageDrawable(art);
					return;
				}
				icon.setImageDrawable(fragment.placeholderArt);
				return;
			}
		}
	}
	
	/**
	 * Dispatches an action mode item id from buildActionModeMenu and returns true for every known
	 * id. All ids except 1, 10 and 41 finish the action mode here, unknown ones included; those
	 * three open dialogs, and onPlaylistChosen, onItemPicked, onConfirmed and onPositionSelected
	 * finish it afterwards.
	 */
	static boolean handleActionItem(ComposerFragment2 fragment, MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case 1:
				{
					AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlaying(fragment.iconSet);
					dialog.setTargetFragment(fragment, 0);
					dialog.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistFragment");
					handled = true;
				}
				break;
			case 5:
				{
					// Track ids are collected for every selected composer, restricted to
					// musicFolder when set, and playback starts at index 0.
					long[] ids = MusicUtils.getTrackIdsForComposers(fragment.activity, fragment.selectedNames, fragment.musicFolder);
					MusicUtils.playAll(fragment.activity, ids, 0);
					if (fragment.actionMode != null) {
						fragment.actionMode.finish();
					}
					handled = true;
				}
				break;
			case 10:
				{
					int length = fragment.selectedNames.length;
					// One composer puts its name in the message, several use the plural count; the
					// warning text is appended either way. E.g. 3 selected gives the plural form
					// with 3 inserted.
					String message = (length == 1
							? String.format(fragment.getString(R.string.delete_composer_desc), fragment.selectedName)
							: fragment.getResources().getQuantityString(R.plurals.Ncomposersdelete_desc, length,
									Integer.valueOf(length)))
							+ fragment.getString(R.string.delete_multiple_warning);
					DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(fragment.iconSet, message);
					dialog.setTargetFragment(fragment, 0);
					dialog.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
					handled = true;
				}
				break;
			case 12:
				fragment.enqueueSelection();
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				handled = true;
				break;
			case 20:
				{
					Bundle args = new Bundle();
					args.putString("artist", fragment.selectedName);
					args.putLong("artistid", fragment.selectedId);
					args.putBoolean("composer", true);
					Intent infoIntent = new Intent();
					infoIntent.setClass(fragment.activity, ArtistGetInfoActivity.class);
					infoIntent.putExtras(args);
					fragment.startActivity(infoIntent);
					if (fragment.actionMode != null) {
						fragment.actionMode.finish();
					}
					handled = true;
				}
				break;
			case 27:
				// Hands navigation to the host with the browse source key and the composer name.
				fragment.host.loadSourcePair("browse_tracks", fragment.selectedName);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				handled = true;
				break;
			case 36:
				{
					Intent editIntent = new Intent();
					editIntent.setClass(fragment.activity, EditActivity.class);
					long[] ids;
					// With one composer the name is also passed under trackcomposer; the result
					// comes back as request 36 in onActivityResult.
					if (fragment.selectedNames.length == 1) {
						editIntent.putExtra("trackcomposer", fragment.selectedName);
						ids = MusicUtils.getTrackIdsForComposer(fragment.activity, fragment.selectedName,
								fragment.musicFolder);
					} else {
						ids = MusicUtils.getTrackIdsForComposers(fragment.activity, fragment.selectedNames, fragment.musicFolder);
					}
					editIntent.putExtra("trackids", ids);
					fragment.startActivityForResult(editIntent, 36);
					if (fragment.actionMode != null) {
						fragment.actionMode.finish();
					}
					handled = true;
				}
				break;
			case 37:
				{
					Intent searchIntent = new Intent();
					// A generic media search offered through a chooser, with the composer sent as
					// both the artist extra and the query.
					searchIntent.setAction("android.intent.action.MEDIA_SEARCH");
					searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					searchIntent.putExtra("android.intent.extra.artist", fragment.selectedName);
					searchIntent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/artist");
					String title = fragment.getString(R.string.mediasearch, fragment.selectedName);
					searchIntent.putExtra("query", fragment.selectedName);
					fragment.startActivity(Intent.createChooser(searchIntent, title));
					if (fragment.actionMode != null) {
						fragment.actionMode.finish();
					}
					handled = true;
				}
				break;
			case 39:
				{
					long[] ids = MusicUtils.getTrackIdsForComposers(fragment.activity, fragment.selectedNames, fragment.musicFolder);
					MusicUtils.shuffleAll(fragment.activity, ids);
					if (fragment.actionMode != null) {
						fragment.actionMode.finish();
					}
					handled = true;
				}
				break;
			case 41:
				{
					ArtistArtMenuFragment dialog = ArtistArtMenuFragment.newInstance(fragment.iconSet,
							ArtworkHelper.hasArtistArt(-1L, fragment.selectedName));
					dialog.setTargetFragment(fragment, 0);
					dialog.show(fragment.activity.getSupportFragmentManager(), "ManagePictureFragment");
					handled = true;
				}
				break;
			case 72:
				{
					// Each selected row is re-read from the cursor by position, so the positions
					// must still match the current cursor; the host is notified after every
					// addition.
					ArtworkCache favorites = ArtworkCache.getInstance(fragment.activity);
					for (int i = 0; i < fragment.selectedPositions.length; i++) {
						fragment.cursor.moveToPosition(fragment.selectedPositions[i]);
						String name = fragment.cursor.getString(1);
						MediaSource source = fragment.host;
						favorites.addItem(-8, name, -1L, name, -1L, -1L);
						source.onFavoritesChanged();
					}
					String text = fragment.getResources().getQuantityString(R.plurals.Ncomposerstofavorites,
							fragment.selectedPositions.length, fragment.selectedPositions.length);
					Toast.makeText(fragment.activity, text, Toast.LENGTH_SHORT).show();
					if (fragment.actionMode != null) {
						fragment.actionMode.finish();
					}
					handled = true;
				}
				break;
			case 77:
				{
					long[] ids = MusicUtils.getTrackIdsForComposers(fragment.activity, fragment.selectedNames, fragment.musicFolder);
					// addToQueue gets 1 here, while the enqueue entry goes through
					// enqueueSelection and MusicUtils.enqueue; both use the same composer track
					// lookup.
					MusicUtils.addToQueue(fragment.activity, ids, 1);
					if (fragment.actionMode != null) {
						fragment.actionMode.finish();
					}
					handled = true;
				}
				break;
			default:
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				break;
		}
		return handled;
	}
	
	/**
	 * Leaves the selection unchanged when no cursor has arrived yet; otherwise reads id and
	 * composer from the row by column name, throwing if either column is missing.
	 */
	static void selectPosition(ComposerFragment2 fragment, int position) {
		if (fragment.cursor != null) {
			fragment.cursor.moveToPosition(position);
			fragment.selectedId = fragment.cursor.getLong(fragment.cursor.getColumnIndexOrThrow("_id"));
			fragment.selectedName = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("composer"));
		}
	}
	
	/**
	 * Returns null when there is no cursor or it is empty; otherwise one name per position in the
	 * given order, so duplicate positions give duplicate names.
	 */
	static String[] getComposerNames(ComposerFragment2 fragment, int[] positions) {
		String[] names;
		if (fragment.cursor != null && fragment.cursor.getCount() > 0) {
			names = new String[positions.length];
			for (int i = 0; i < positions.length; i++) {
				fragment.cursor.moveToPosition(positions[i]);
				names[i] = fragment.cursor.getString(1);
			}
		} else {
			names = null;
		}
		return names;
	}
	
	static void showComposerArtCleared(ComposerFragment2 fragment) {
		Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.composerart_cleared),
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Uses selectedNames, which must be set before the call.
	 */
	final void enqueueSelection() {
		long[] tracks = MusicUtils.getTrackIdsForComposers(activity, selectedNames, musicFolder);
		MusicUtils.enqueue(activity, tracks);
	}

	/**
	 * Needs actionMode and composerAdapter to be non-null; e.g. 2 selected rows give the plural
	 * title with 2 inserted.
	 */
	final void updateSelectionTitle() {
		int selected = composerAdapter.getSelectedCount();
		String hs = getResources().getQuantityString(R.plurals.Ncomposersselected, selected, selected);
		actionMode.setTitle(hs);
	}
	
	/**
	 * Only fills in a position when one of the two is still -1; a position already set by
	 * saveListPosition, setCommand or onCreate is used as is.
	 */
	final void restoreListPosition() {
		if (coursePos == -1 || finePos == -1) {
			// Try restoring from a persisted position
			if (restorePending && filter == null) {
				coursePos = savedFirstVisible;
				finePos = savedTopOffset;
			} else {
				coursePos = 0;
				finePos = 0;
			}
		}
		// setSelectionFromTop places row coursePos with its top finePos pixels below the list top,
		// so a negative offset keeps a partly scrolled row.
		listView.setSelectionFromTop(coursePos, finePos);
	}
	
	/**
	 * The checked item marks the active sort; restarting loader 0 rereads the list in the new
	 * order.
	 */
	private void setSortOrder(MenuItem item, String sortOrder) {
		settings.setComposerSorting(sortOrder);
		item.setChecked(true);
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}
	
	/**
	 * With a filter the title includes the filter text in the empty-results string; without one a
	 * generic no-composers message shows.
	 */
	final void showEmptyState() {	
		String emptyTitle, emptyText;
		if (filter != null) {
			emptyTitle = String.format(getString(R.string.empty_results), filter);
			emptyText = getString(R.string.empty_check_spelling);
		} else {
			emptyTitle = getString(R.string.empty_composers);
			emptyText = getString(R.string.empty_transfer_music);
		}
		setEmptyView(iconSet.getFlagIcon(), emptyTitle, iconSet.getEmptyTextColor(), emptyText,
						iconSet.getEmptySubtextColor());
	}
		
	/**
	 * first is true only from onCreate, before initLoader runs in onActivityCreated, so no reload
	 * is attempted then.
	 */
	private void refreshSettings(boolean first) {
		clickAction = settings.getComposerClickAction();
		String oldMusicFolder;
		showArt = settings.isComposerAutoArtDownload();
		oldMusicFolder = musicFolder;
		if (settings.isMusicFolderActivation()) {
			musicFolder = settings.getMusicFolder();
		} else {
			musicFolder = null;
		}
		// A reload happens when the folder changes from set to a different value or to null, or
		// from null to set; null to null or equal strings do not reload.
		if (!first && ((oldMusicFolder != null && !oldMusicFolder.equals(musicFolder)) || (oldMusicFolder == null && musicFolder != null))) {
			// The music folder restriction changed, reload the list
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
		}
		showArtOption = settings.isDisplayComposerArt();
		// The preloader is still null during the call from onCreate, which passes showArt to its
		// constructor instead.
		if (artPreloader != null) {
			artPreloader.setFetchArtwork(showArt);
		}
	}
	
	// Remembers the list position; the unfiltered position is also kept statically
	private void saveListPosition(boolean saveFilterPos) {
		boolean restoreFirst;
		// The static saved position is written only when no filter is active, so a filtered scroll
		// position never overwrites it.
		restoreFirst = restorePending && filter == null && listView != null;
		if (restoreFirst) {
			savedFirstVisible = listView.getFirstVisiblePosition();
			// Save the offset of the first row
			View v = listView.getChildAt(0);
			// With no child rows the previous offset is kept.
			if (v != null) {
				savedTopOffset = v.getTop();
			}
		}
		
		if (restoreFirst) {
			coursePos = savedFirstVisible;
			finePos = savedTopOffset;
		} else if (listView != null) {
			coursePos = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			if (v != null) {
				finePos = v.getTop();
			}
		}
		
		// true only when a filter is about to be applied, so the unfiltered position can be
		// restored when it is cleared.
		if (saveFilterPos) {
			coursePosBeforeFilter = coursePos;
			finePosBeforeFilter = finePos;
		}
	}
	
	/**
	 * The arguments are empty, so onCreate reads showprogress as its default true.
	 */
	public static ComposerFragment2 newInstance() {
		ComposerFragment2 f = new ComposerFragment2();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Posts a ReloadRunnable only when content may be shown, none is pending, and a placeholder
	 * and cursor exist; returns whether it posted. Setting postPending first keeps further calls
	 * from posting again until it is cleared.
	 */
	final boolean tryShowArt() {
		boolean requested;
			
		if (contentReady && !postPending && placeholderArt != null && cursor != null) {
			postPending = true;
			requested = true;
			listView.post(new ReloadRunnable(this));
		} else {
			requested = false;
		}
		return requested;
	}

	@Override
	public void onPositionSelected(int position) {
		// Dispatches the art menu choice for the single selected composer; unknown positions do
		// nothing.
		switch (position) {
			case 17:
				{
					// Saves art for the selected composer in the background; the task gets a
					// BrowsingTask built with the same name and id.
					ArtworkBatchSaveTask bRequest = new ArtworkBatchSaveTask(activity, -1L, selectedName,
							new BrowsingTask(this, selectedName, selectedId));
					bRequest.execute();
					if (actionMode != null) {
						actionMode.finish();
					}
				}
				break;
			case 19:
				{
					Intent intent = new Intent();
					intent.putExtra("artist", selectedName);
					intent.putExtra("artistid", selectedId);
					// The intent travels to the handler as the message object instead of being
					// started here.
					Message m = handler.obtainMessage(15527);
					m.obj = intent;
					handler.sendMessage(m);
					if (actionMode != null) {
						actionMode.finish();
					}
				}
				break;
			case 29:
				{
					Bundle args = new Bundle();
					args.putString("artist", selectedName);
					args.putLong("artistid", selectedId);
					args.putBoolean("composer", true);
					Intent artIntent = new Intent();
					artIntent.setClass(activity, ArtistArtPickerActivity.class);
					artIntent.putExtras(args);
					startActivityForResult(artIntent, 29);
					if (actionMode != null) {
						actionMode.finish();
					}
				}
				break;
			case 30:
				{
					Intent imageIntent = new Intent();
					// Any app that returns an image can be chosen; the result comes back as
					// request 30, which starts ArtSaveTask.
					imageIntent.setType("image/*");
					imageIntent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(imageIntent, getString(R.string.pick_art_app)), 30);
					if (actionMode != null) {
						actionMode.finish();
					}
				}
				break;
			case 31:
				{
					Bundle args = new Bundle();
					args.putString("artist", selectedName);
					args.putLong("artistid", selectedId);
					// Same picker as case 45 but with a different source value; both results are
					// handled together in onActivityResult.
					args.putInt("source", 15421);
					args.putBoolean("composer", true);
					Intent searchIntent = new Intent();
					searchIntent.setClass(activity, ArtPickerActivity.class);
					searchIntent.putExtras(args);
					startActivityForResult(searchIntent, 31);
					if (actionMode != null) {
						actionMode.finish();
					}
				}
				break;
			case 45:
				{
					Bundle args = new Bundle();
					args.putString("artist", selectedName);
					args.putLong("artistid", selectedId);
					args.putInt("source", 35421);
					args.putBoolean("composer", true);
					Intent searchIntent = new Intent();
					searchIntent.setClass(activity, ArtPickerActivity.class);
					searchIntent.putExtras(args);
					startActivityForResult(searchIntent, 45);
					if (actionMode != null) {
						actionMode.finish();
					}
				}
				break;
			case 75:
				{
					Bundle args = new Bundle();
					args.putString("artist", selectedName);
					args.putLong("artistid", selectedId);
					args.putBoolean("composer", true);
					Intent cropIntent = new Intent();
					cropIntent.setClass(activity, ArtCropperActivity.class);
					cropIntent.putExtras(args);
					startActivityForResult(cropIntent, 75);
					if (actionMode != null) {
						actionMode.finish();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onTrackUpdate(int mode, long trackId, long albumId, long artistId, String name) {
		// lastLabel is stored, but a change in name alone does not trigger a redraw;
		// invalidateViews redraws every visible row.
		if (mode != lastMode || trackId != lastTrackId || albumId != lastAlbumId ||
				artistId != lastArtistId) {
			lastMode = mode;
			lastTrackId = trackId;
			lastAlbumId = albumId;
			lastArtistId = artistId;
			lastLabel = name;
			if (listView != null) {
				listView.invalidateViews();
			}
		}
	}

	@Override
	public void onPlaylistChosen(int source, Uri uri) {
		// A null uri means no playlist was chosen; the action mode is finished either way. The
		// playlist id is the last path segment, and a non-numeric segment throws
		// NumberFormatException.
		if (uri != null) {
			long[] ids = MusicUtils.getTrackIdsForComposers(activity, selectedNames, musicFolder);
			MusicUtils.addToPlaylist(activity, ids, Long.parseLong(uri.getLastPathSegment()));
		}
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public void onItemPicked(int type, String name, long id)
	{
		// Type 3 adds to an existing named playlist, 4 opens the create-playlist dialog and keeps
		// the action mode open, 12 enqueues.
		switch (type) {
			case 3:
				{
					long[] ids = MusicUtils.getTrackIdsForComposers(activity, selectedNames, musicFolder);
		
					MusicUtils.addToNamedPlaylist(activity, ids, name, id);
					if (actionMode != null) {
						actionMode.finish();
					}
				}
				break;
			case 4:
				{
					CreatePlaylistDialog pf = CreatePlaylistDialog.newInstance(iconSet);
					pf.setTargetFragment(this, 0);
					FragmentManager fm = activity.getSupportFragmentManager();
					fm.beginTransaction().add(pf, "CreatePlaylistFragment").commit();
				}
				break;
			case 12:
				enqueueSelection();
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			default:
				break;
		}
	}

	public void setCursor(Cursor c) {
		// Ignored until onActivityCreated has created the adapter, so a cursor arriving earlier is
		// dropped.
		if (composerAdapter == null) {
			return;
		}
		cursor = c;
		
		// Rows are selectable only when title sorting is the default setting.
		if (settings.isComposerTitleSortingDefault()) {
			composerAdapter.setSelectable(true);
		} else {
			composerAdapter.setSelectable(false);
		}
		
		artPreloader.setCursor(c);
		composerAdapter.swapCursor(c);
				
		// The composer count is stored only for unfiltered results, so a filter never lowers the
		// saved total.
		if (restorePending && filter == null && c != null) {
			settings.setNumComposers(c.getCount());
		}
		
		if (c != null) {
			c.getCount();
		}
		host.updateActionBar(this, filter);
		
		// When tryShowArt declines while postPending is true, because a reload is pending or the
		// adapter was attached directly, the saved position is applied now.
		if (!tryShowArt()) {
			if (postPending) {
				restoreListPosition();
			}
		}
				
		loaded = true;
	}

	@Override
	public void setCommand(String command) {
		// Empty strings count as no filter. Cases: null to text saves the unfiltered position;
		// text to other text only resets to the top; text to null brings back the position saved
		// before filtering; an unchanged value does nothing.
		if (TextUtils.isEmpty(command)) {
			command = null;
		}
		if ((command != null || filter != null) && (command == null || !command.equals(filter))) {
			// The current request is non-empty, or a filter was set previously
			if (filter == null || command != null) {
				if (filter == null && command != null) {
					// Save position
					saveListPosition(true);
				}
				coursePos = 0;
				finePos = 0;
				filter = command;
				showEmptyState();
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			} else {
				// Delete the filter, restore previous position
				coursePos = coursePosBeforeFilter;
				finePos = finePosBeforeFilter;
				filter = null;
				showEmptyState();
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			}
		}
	}

	@Override
	public String[] getPlaylistNames() {
		String title;
		// The first entry is the title, a working label until a cursor has arrived; the second
		// entry is always null.
		if ( cursor == null ) {
			title = getString(R.string.working_composers);
		} else {
			title = getString(R.string.composers_title);
		}	
		return new String[] {
			title, null
		};
	}

	@Override
	public boolean navigateUp() {
		return false;
	}

	@Override
	public int getFilterHint() {
		return R.string.filter_composers;
	}

	@Override
	public void onConfirmed() {
		// Ids are gathered before the delete starts; an existing worker under the same tag is
		// replaced in one transaction so only one stays under that tag.
		long[] ids = MusicUtils.getTrackIdsForComposers(activity, selectedNames, musicFolder);
		
		FragmentManager fm = activity.getSupportFragmentManager();
		DeleteFragment oldFragment = (DeleteFragment) fm.findFragmentByTag("DeleteItemsWorker");
		if (oldFragment != null) {
			DeleteFragment pf = DeleteFragment.newInstance(ids);
			FragmentTransaction txn = fm.beginTransaction();
			txn.remove(oldFragment);
			txn.add(pf, "DeleteItemsWorker");
			txn.commit();
		} else {
			DeleteFragment pf = DeleteFragment.newInstance(ids);
			fm.beginTransaction().add(pf, "DeleteItemsWorker").commit();
		}
		
		if (actionMode != null) {
			actionMode.finish();
		}
	}
	
	@Override
	public void skipProgress() {
		// Marks content as ready and tries at once to post the art reload.
		contentReady = true;
		tryShowArt();
	}
	
	private long[] getAllIds() {
		// Collects every composer name in cursor order from column 1 and resolves all their
		// tracks; returns null when there is no cursor or it is empty, and leaves the cursor past
		// its last row.
		if (cursor != null && cursor.getCount() > 0) {
			String[] composers = new String[cursor.getCount()];
			cursor.moveToFirst();
			int i = 0;
			do {
				composers[i++] = cursor.getString(1);
			} while (cursor.moveToNext());
			return MusicUtils.getTrackIdsForComposers(activity, composers, musicFolder);
		} else {
			return null;
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The file data scheme limits the receiver to broadcasts whose data is a file URI; it
		// lives as long as the view.
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
		f.addDataScheme("file");
		activity.registerReceiver(mediaReceiver, f);
		
		loaded = false;

		listView = getListView();
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFadingEdgeLength(0);
		listView.setFastScrollEnabled(true);
		// The vertical scroll bar is turned off from Jelly Bean on, while fast scroll stays
		// enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			listView.setVerticalScrollBarEnabled(false);
		}
		// No scroll state reported yet
		lastScrollState = -1;
		listView.setOnScrollListener(scrollListener);
		
		iconSet = ((ViewFactoryProvider) activity).getViewFactory();
		
		ProgressBar progressBar = (ProgressBar) getView().findViewById(android.R.id.progress);
		progressBar.setIndeterminateDrawable(iconSet.getProgressDrawable());

		// Started only once per instance, so a rebuilt view reuses the running task. Honeycomb and
		// later run it on the thread pool because plain execute is serial there.
		if (loadTask == null) {
			loadTask = new ArtworkLoadTask(this, (byte) 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				loadTask.execute();
			}
		}

		// An adapter is created unless content is ready with a post already pending. Without the
		// progress screen the adapter is attached and the list shown at once, setting both flags;
		// otherwise the list starts hidden.
		if (!contentReady || !postPending) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				composerAdapter = new BrowsingAdapter(this, new String[0], new int[0], (byte) 0);
			} else {
				composerAdapter = new BrowsingAdapter(this, new String[0], new int[0]);
			}
			if (!showProgress) {
				contentReady = true;
				postPending = true;
				setAdapter(composerAdapter);
				setListShown(true);
			} else {
				setListShown(false);
			}	
		}
		
		// initLoader reuses loader 0 if it already exists, so a recreated fragment gets its
		// existing cursor.
		getLoaderManager().initLoader(0, null, loaderCallbacks);
		
		if (savedInstanceState != null) {
			// Restores multi-select: the action mode is restarted, the saved positions and ids are
			// re-added to the adapter, then the menu and title are refreshed.
			if (savedInstanceState.getBoolean("multimode", false)) {
				actionMode = activity.startActionMode(actionModeCallback);
				long[] sids = savedInstanceState.getLongArray("ids");
				int[] spos = savedInstanceState.getIntArray("pos");
				composerAdapter.addItems(spos, sids);
				actionMode.invalidate();
				updateSelectionTitle();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 29, 31, 45 and 75 share one result path; success needs RESULT_OK and a true
		// success extra, and with RESULT_OK data must be non-null because its extra is read.
		switch (requestCode) {
			case 29:
				// Fall through
			case 31:
				// Fall through
			case 45:
				// Fall through
			case 75:
				if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("success", false)) {
					Intent artIntent = new Intent();
					artIntent.putExtra("artist", selectedName);
					artIntent.putExtra("artistid", selectedId);
					Message m = handler.obtainMessage(15528);
					m.obj = artIntent;
					handler.sendMessage(m);
				}
				break;
			case 30:
				if (resultCode == Activity.RESULT_OK) {
					// A non-cancelable indeterminate dialog covers the save; onDestroy dismisses
					// it if it is still shown.
					progressDialog = ProgressDialog.show(activity, "",
							getString(R.string.dialog_saving_composer_pic), true, false);
					ArtSaveTask cRequest = new ArtSaveTask(activity, -1L, selectedName, data.getData(),
							new ArtistCheckCallback(this, selectedId, selectedName));
					cRequest.execute();
				}
				break;
			case 36:
				if (resultCode == Activity.RESULT_OK) {
					MusicUtils.handleTagEditResult(activity, data, true);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set before onCreate, which uses activity and settings.
		this.activity = (SherlockFragmentActivity) activity;
		this.host = (MediaSource) activity;
		this.settings = PlayerSettings.create(this.activity, true);
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// getArguments must be non-null, which newInstance ensures; a missing key means true.
		showProgress = getArguments().getBoolean("showprogress", true);
		
		if (icicle != null) {
			coursePosBeforeFilter = icicle.getInt("lastlistposcoursebf");
			finePosBeforeFilter = icicle.getInt("lastlistposfinebf");
			coursePos = icicle.getInt("lastlistposcoursecur");
			finePos = icicle.getInt("lastlistposfinecur");
			
			selectedId = icicle.getLong("selectedcomposerid");
			selectedName = icicle.getString("selectedcomposer");
			selectedPositions = icicle.getIntArray("selectedcomposerpos");
			selectedNames = icicle.getStringArray("selectedcomposernames");
			
			filter = icicle.getString("filter");
			contentReady = icicle.getBoolean("showcontent", false);
		}
		
		// Set on every create, so loads and saves here use the static unfiltered position while no
		// filter is active.
		restorePending = true;
		
		artSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
		
		refreshSettings(true);
		
		settingsVersion = PlayerSettings.getChangeCount();
		
		// Started here and stopped in onDestroy.
		artPreloader = new ArtworkPreloader(activity, "composer art preloader", artSize, showArt);
		artPreloader.start();
				
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		iconSet = ((ViewFactoryProvider) activity).getViewFactory();
		
		// Group 2 with orders 202 to 204 keeps play all, shuffle all and sort in the overflow
		// menu; ids 49, 9 and 56 match onOptionsItemSelected.
		MenuItem item = menu.add(2, 49, 202, R.string.play_all);
		item.setIcon(iconSet.getPlayClipIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		item = menu.add(2, 9, 203, R.string.shuffle_all);
		item.setIcon(iconSet.getMenuShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		SubMenu s = menu.addSubMenu(2, 56, 204, R.string.sort_title);
		s.setIcon(iconSet.getSortIcon());
		MusicUtils.fillSortMenu(s, activity, settings);
		menu.findItem(56).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		// Clears all queued handler messages first so none run after teardown, then cancels
		// loading, closes the dialog, stops the preloader and ends multi-select.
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
	
	@Override
	public void onDestroyView() {
		activity.unregisterReceiver(mediaReceiver);
		super.onDestroyView();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Play all and shuffle all use every composer in the current cursor and do nothing when it
		// is empty; 57 and 61 set the sort order, 67 toggles reverse order, 70 starts
		// multi-select.
		switch (item.getItemId()) {
			case 9:
				long[] ids = getAllIds();
				if (ids != null) {
					MusicUtils.shuffleAll(activity, ids);
				}
				return true;
			case 49:
				ids = getAllIds();
				if (ids != null) {
					MusicUtils.playAll(activity, ids, 0);
				}
				return true;
			case 61:
				setSortOrder(item, "sorting_numsongs");
				return true;
			case 57:
				setSortOrder(item, "sorting_title");
				return true;
			case 67:
				// The new checked state is both shown and saved as the reverse flag, e.g.
				// unchecked becomes checked and reverse turns on.
				item.setChecked(!item.isChecked());
				settings.setComposerSortingReverse(item.isChecked());
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
				return true;
			case 70:
				actionMode = activity.startActionMode(actionModeCallback);
				updateSelectionTitle();
				return true;
			default:
				break;
		}
		return false;
	}
	
	@Override
	public void onPause() {
		activity.unregisterReceiver(artUpdateReceiver);
		// false leaves the pre-filter position untouched.
		saveListPosition(false);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		IntentFilter f = new IntentFilter();
		f.addAction("com.tbig.lanbetor.artistartupdate");
		activity.registerReceiver(artUpdateReceiver, f);
		
		// Settings are reread only when their change counter moved since the last refresh.
		int newCount = PlayerSettings.getChangeCount();
		if (settingsVersion != newCount) {
			settingsVersion = newCount;
			refreshSettings(false);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Every key here is read back in onCreate or onActivityCreated; the multi-select keys are
		// only written once the adapter exists.
		outState.putLong("selectedcomposerid", selectedId);
		outState.putString("selectedcomposer", selectedName);
		outState.putIntArray("selectedcomposerpos", selectedPositions );
		outState.putStringArray("selectedcomposernames", selectedNames);
		if (composerAdapter != null) {
			outState.putBoolean("multimode", composerAdapter.isSelectionMode() );
			outState.putLongArray("ids", composerAdapter.getSelectedIds());
			outState.putIntArray("pos", composerAdapter.getSelectedPositions());
		}
		
		outState.putString("filter", filter);
		
		outState.putInt("lastlistposcoursebf", coursePosBeforeFilter);
		outState.putInt("lastlistposfinebf", finePosBeforeFilter);
		outState.putInt("lastlistposcoursecur", coursePos);
		outState.putInt("lastlistposfinecur", finePos);
		
		outState.putBoolean("showcontent", contentReady);

		super.onSaveInstanceState(outState);
	}
}
