/*
 * Shows the library's composers in a grid and runs play, queue, playlist, favorite, tag, delete
 * and art actions on them. A loader fills the cursor, and onCursorLoaded passes it to
 * composerAdapter and artPreloader; postGridReady then reveals the grid once content may show,
 * default art exists and a cursor is present. Selections run through an ActionMode whose item ids
 * come from buildActionMenu and are dispatched by onActionItemClicked. Dialogs opened there answer
 * through onPositionSelected, onItemPicked, onPlaylistChosen or onConfirmed, and those finish the
 * mode. Most actions turn selectedNames into track ids through MusicUtils, limited to
 * selectedFolder. Art results return through onActivityResult and uiHandler messages.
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.lanbetor.music.artwork.ArtworkHelper;
import com.lanbetor.music.artwork.ArtworkBatchSaveTask;
import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.dialogs.AddToPlaylistDialog;
import com.lanbetor.music.dialogs.CreatePlaylistDialog;
import com.lanbetor.music.dialogs.DeleteCallback;
import com.lanbetor.music.dialogs.DeleteConfirmDialog;
import com.lanbetor.music.dialogs.GridProgressFragment;
import com.lanbetor.music.dialogs.ItemPickCallback;
import com.lanbetor.music.dialogs.ArtistArtMenuFragment;
import com.lanbetor.music.dialogs.OnPositionSelectedListener;
import com.lanbetor.music.dialogs.PlaylistCallback;
import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.tageditor.EditActivity;

public final class ComposerFragment extends GridProgressFragment implements PlaybackListener, OnPositionSelectedListener, ItemPickCallback, PlaylistCallback, DeleteCallback {
    /**
     * Used as the Message.what value that onPositionSelected posts to uiHandler for item 19.
     */
    private static final int LASTFMSEARCH_TIMEOUT = 15527;
    /**
     * The only loader id. setSortOrder passes the literal 0, which is this same id, so each
     * restartLoader call reruns this one query.
     */
    private static final int LOADER_QUERY_ID = 0;
   
    /**
     * Static, so the first visible position saved in onPause outlives this instance and can be
     * applied by restoreScrollPosition to a later instance in the same process.
     */
    static int savedScrollPosition;
    SherlockFragmentActivity activity;
    MediaSource callbacks;
    int artSize;
    /**
     * Cursor positions of the current multi-selection. The favorites action reads composer names
     * from the cursor at these positions.
     */
    int[] selectedPositions;
    /**
     * Composer names that most actions resolve to track ids. They are saved in onSaveInstanceState
     * and restored in onCreate.
     */
    String[] selectedNames;
    boolean hasArtists;
    /**
     * Mirrors the auto art download setting and switches artPreloader on or off in reloadSettings.
     */
    boolean showArt;
    /**
     * Set from the cursor's _id and composer columns by selectComposerAt. Single-item actions and
     * the art screens use it with selectedComposer.
     */
    long selectedComposerId;
    String selectedComposer;
    int listTopPosition;
    ProgressDialog progressDialog;
    /**
     * Set to true in onCreate. While it is true and no filter is active, onPause saves the scroll
     * position and onCursorLoaded records the composer count.
     */
    boolean restoringScroll;
    Cursor cursor;
    boolean cursorLoaded;
    ArtistCursorAdapter composerAdapter;
    GridView gridView;
    /**
     * Null means unfiltered. setCommand turns an empty command into null, so an empty string never
     * becomes a filter.
     */
    String filterText;
    ActionMode actionMode;
    SkinHelper artistSettings;
    PlayerSettings settings;
    private boolean showProgress;
    Drawable defaultArt;
    ArtworkPrefetcher artPreloader;
    private BitmapLoadTask preloadTask;
    private int artSizeSetting;
    private boolean contentShown;
    boolean gridPosted;
    /**
     * The composer click-action setting. buildActionMenu leaves out the action whose name matches
     * it.
     */
    String listMode;
    /**
     * Null unless music folder activation is on. Every track-id lookup receives it to restrict
     * results to that folder.
     */
    String selectedFolder;
    /**
     * Last playback values seen by onTrackUpdate. Only a change in state, track, queue id or
     * position triggers a redraw.
     */
    private int playState;
    private String playTitle;
    private long playQueueId;
    private long playPosition;
    private long playTrackId;
    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * fragment is resumed.
     */
    private final BroadcastReceiver artistUpdateReceiver = new IntentForwardReceiver(this);
    /**
     * Its pending messages are all removed in onDestroy, so nothing posted here runs after the
     * fragment is destroyed.
     */
    final Handler uiHandler = new ArtistMessageHandler(this);

    static void showArtFailureToast(ComposerFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.composerart_failure), Toast.LENGTH_SHORT).show();
    }

	/**
	 * Stores the sort key, checks the chosen item and restarts loader 0 (LOADER_QUERY_ID) so the
	 * query runs again with the new order.
	 */
	private void setSortOrder(MenuItem item, String sortOrder) {
	    settings.setComposerSorting(sortOrder);
	    item.setChecked(true);
	    getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

    static void showArtSuccessToast(ComposerFragment fragment, int count) {
        String text = fragment.getResources().getQuantityString(R.plurals.composerart_success, count, Integer.valueOf(count));
        Toast.makeText(fragment.activity, text, Toast.LENGTH_SHORT).show();
    }

    // Fills the multi-selection action bar; some actions only apply to a single known composer.
    static void buildActionMenu(ComposerFragment fragment, Menu menu, boolean singleSelection, boolean isUnknown) {
        // Cleared first, so a repeated call rebuilds the menu instead of stacking duplicate items.
        menu.clear();
        // Item ids here are the ones onActionItemClicked switches on. The action named by listMode
        // is omitted: with listMode "enqueue", item 12 is left out while 5 and 77 stay.
        if (!"play".equals(fragment.listMode)) {
            menu.add(0, 5, 0, R.string.play_selection).setIcon(fragment.artistSettings.getPlayIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"enqueue".equals(fragment.listMode)) {
            menu.add(0, 12, 0, R.string.enqueue).setIcon(fragment.artistSettings.getEnqueueIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"play_next".equals(fragment.listMode)) {
            menu.add(0, 77, 0, R.string.play_selection_next).setIcon(fragment.artistSettings.getPlayNextIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 39, 0, R.string.shuffle).setIcon(fragment.artistSettings.getShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Browsing needs exactly one composer, and is also hidden when browsing is already the
        // click action.
        if (singleSelection && !"browse_tracks".equals(fragment.listMode)) {
            menu.add(0, 27, 0, R.string.browse).setIcon(fragment.artistSettings.getBrowseTracksIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(fragment.artistSettings.getAddPlaylistIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(fragment.artistSettings.getFavIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Info, art management and search need one composer that is not the unknown row. Art
        // management also requires hasArtists, the display-composer-art setting.
        if (singleSelection && !isUnknown) {
            menu.add(0, 20, 0, R.string.get_artist_info).setIcon(fragment.artistSettings.getAlbumInfoIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            if (fragment.hasArtists) {
                menu.add(0, 41, 0, R.string.manage_artist_art).setIcon(fragment.artistSettings.getManageArtworkIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        menu.add(0, 36, 0, R.string.edit_item).setIcon(fragment.artistSettings.getEditIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !isUnknown) {
            menu.add(0, 37, 0, R.string.search_title).setIcon(fragment.artistSettings.getSearchIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 10, 0, R.string.delete_item).setIcon(fragment.artistSettings.getDeleteIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Only rows currently on screen are updated, and only the first matching one. Art is loaded
     * synchronously and falls back to defaultArt. onArtUpdated is reported even when no matching
     * row is visible, but nothing at all happens while composerAdapter is null.
     */
    static void refreshComposerArt(ComposerFragment fragment, String name) {
        if (fragment.composerAdapter != null) {
            fragment.callbacks.loadSource(name);
            int childCount = fragment.gridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Each visible child keeps an ArtistTask holder in its tag. Children without one
                // are skipped.
                ArtistTask holder = (ArtistTask) fragment.gridView.getChildAt(i).getTag();
                if (holder != null && holder.artistName.equals(name)) {
                    ImageView artView = holder.iconSecondary;
                    // Loaded at artSize by artSize, the grid column width computed in onCreate,
                    // with no album id given.
                    Drawable art = com.lanbetor.music.artwork.ArtworkCache.getLargeAlbumDrawable(fragment.activity, null, name, fragment.artSize, fragment.artSize).drawable;
                    if (art != null) {
                        artView.setImageDrawable(art);
                    } else {
                        artView.setImageDrawable(fragment.defaultArt);
                    }
                    holder.selected = true;
                    return;
                }
            }
        }
    }

    /**
     * Returns true for every id it recognises. Items 1, 10 and 41 open dialogs targeted at this
     * fragment and leave actionMode open; the dialog's answer reaches one of this fragment's
     * callbacks, which finish it. All other branches, including unknown ids, finish the mode here.
     */
    static boolean onActionItemClicked(ComposerFragment fragment, MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case 1: {
                AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlaying(fragment.artistSettings);
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistFragment");
                handled = true;
                break;
            }
            case 5: {
                // Collects track ids for all selected names within selectedFolder, and playback
                // starts at index 0 of that list.
                long[] list = MusicUtils.getTrackIdsForComposers(fragment.activity, fragment.selectedNames, fragment.selectedFolder);
                MusicUtils.playAll(fragment.activity, list, 0);
                if (fragment.actionMode != null) fragment.actionMode.finish();
                handled = true;
                break;
            }
            case 10: {
                int count = fragment.selectedNames.length;
                // With one selection the message names selectedComposer. Otherwise it uses the
                // plural form for the count, e.g. 3 composers. The multiple-delete warning is
                // appended in both cases.
                String message = (count == 1 ? String.format(fragment.getString(R.string.delete_composer_desc), fragment.selectedComposer)
                        : fragment.getResources().getQuantityString(R.plurals.Ncomposersdelete_desc, count, Integer.valueOf(count)))
                        + fragment.getString(R.string.delete_multiple_warning);
                DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(fragment.artistSettings, message);
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
                handled = true;
                break;
            }
            case 12:
                fragment.enqueueSelected();
                if (fragment.actionMode != null) fragment.actionMode.finish();
                handled = true;
                break;
            case 20: {
                Bundle args = new Bundle();
                // Uses the same artist and artistid extras as the art screens, with composer set
                // to true.
                args.putString("artist", fragment.selectedComposer);
                args.putLong("artistid", fragment.selectedComposerId);
                args.putBoolean("composer", true);
                Intent intent = new Intent();
                intent.setClass(fragment.activity, ArtistGetInfoActivity.class);
                intent.putExtras(args);
                fragment.startActivity(intent);
                if (fragment.actionMode != null) fragment.actionMode.finish();
                handled = true;
                break;
            }
            case 27:
                // Browses the tracks of the single selected composer, which is why buildActionMenu
                // offers it only for one selection.
                fragment.callbacks.loadSourcePair("browse_tracks", fragment.selectedComposer);
                if (fragment.actionMode != null) fragment.actionMode.finish();
                handled = true;
                break;
            case 36: {
                Intent intent = new Intent();
                intent.setClass(fragment.activity, EditActivity.class);
                long[] list;
                // A single selection also passes the composer name and uses the one-composer
                // lookup. The editor's result comes back as request 36 and is handled in
                // onActivityResult.
                if (fragment.selectedNames.length == 1) {
                    intent.putExtra("trackcomposer", fragment.selectedComposer);
                    list = MusicUtils.getTrackIdsForComposer(fragment.activity, fragment.selectedComposer, fragment.selectedFolder);
                } else {
                    list = MusicUtils.getTrackIdsForComposers(fragment.activity, fragment.selectedNames, fragment.selectedFolder);
                }
                intent.putExtra("trackids", list);
                fragment.startActivityForResult(intent, 36);
                if (fragment.actionMode != null) fragment.actionMode.finish();
                handled = true;
                break;
            }
            case 37: {
                Intent intent = new Intent();
                // Builds a media search intent with the composer as both the artist extra and the
                // query, shown through a chooser titled with the composer name.
                intent.setAction("android.intent.action.MEDIA_SEARCH");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("android.intent.extra.artist", fragment.selectedComposer);
                intent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/artist");
                String title = fragment.getString(R.string.mediasearch, fragment.selectedComposer);
                intent.putExtra("query", fragment.selectedComposer);
                fragment.startActivity(Intent.createChooser(intent, title));
                if (fragment.actionMode != null) fragment.actionMode.finish();
                handled = true;
                break;
            }
            case 39: {
                long[] list = MusicUtils.getTrackIdsForComposers(fragment.activity, fragment.selectedNames, fragment.selectedFolder);
                MusicUtils.shuffleAll(fragment.activity, list);
                if (fragment.actionMode != null) fragment.actionMode.finish();
                handled = true;
                break;
            }
            case 41: {
                ArtistArtMenuFragment dialog = ArtistArtMenuFragment.newInstance(fragment.artistSettings,
                        ArtworkHelper.hasArtistArt(-1L, fragment.selectedComposer));
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "ManagePictureFragment");
                handled = true;
                break;
            }
            case 72: {
                ArtworkCache favorites = ArtworkCache.getInstance(fragment.activity);
                // Reads each name from column 1 at the saved cursor position, so the cursor must
                // still match the positions that were selected. onFavoritesChanged fires once per
                // added item.
                for (int i = 0; i < fragment.selectedPositions.length; i++) {
                    fragment.cursor.moveToPosition(fragment.selectedPositions[i]);
                    String name = fragment.cursor.getString(1);
                    favorites.addItem(-8, name, -1L, name, -1L, -1L);
                    fragment.callbacks.onFavoritesChanged();
                }
                int count = fragment.selectedPositions.length;
                String text = fragment.getResources().getQuantityString(R.plurals.Ncomposerstofavorites, count, Integer.valueOf(count));
                Toast.makeText(fragment.activity, text, Toast.LENGTH_SHORT).show();
                if (fragment.actionMode != null) fragment.actionMode.finish();
                handled = true;
                break;
            }
            case 77: {
                long[] list = MusicUtils.getTrackIdsForComposers(fragment.activity, fragment.selectedNames, fragment.selectedFolder);
                // Queues the tracks with mode 1, the play-next action (item 77 in
                // buildActionMenu).
                MusicUtils.addToQueue(fragment.activity, list, 1);
                if (fragment.actionMode != null) fragment.actionMode.finish();
                handled = true;
                break;
            }
            default:
                if (fragment.actionMode != null) fragment.actionMode.finish();
                break;
        }
        return handled;
    }

    /**
     * Moves the shared cursor to position and reads _id and composer by column name. With no
     * cursor, the previous selection is kept unchanged.
     */
    static void selectComposerAt(ComposerFragment fragment, int position) {
        if (fragment.cursor != null) {
            fragment.cursor.moveToPosition(position);
            fragment.selectedComposerId = fragment.cursor.getLong(fragment.cursor.getColumnIndexOrThrow("_id"));
            fragment.selectedComposer = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("composer"));
        }
    }

	/**
	 * Re-reads the click action, art download, folder and art display settings. The loader
	 * restarts only when force is false and the folder changed: "Jazz"→"Rock", null→"Jazz" and
	 * "Jazz"→null all restart, while null→null does not. onCreate passes true because it runs
	 * before initLoader is called in onActivityCreated.
	 */
	private void reloadSettings(boolean force) {
        listMode = settings.getComposerClickAction();
        showArt = settings.isComposerAutoArtDownload();
        String oldfolder = selectedFolder;
        if (settings.isMusicFolderActivation()) selectedFolder = settings.getMusicFolder();
        else selectedFolder = null;
        if (!force && ((oldfolder != null && !oldfolder.equals(selectedFolder)) || ((oldfolder == null && selectedFolder != null)))) {
            getLoaderManager().restartLoader(LOADER_QUERY_ID, null, loaderCallbacks);
        }
        hasArtists = settings.isDisplayComposerArt();
        // Null on the call from onCreate, which creates artPreloader only after this call.
        if (artPreloader != null) {
            artPreloader.setEnabled(showArt);
        }
    }

    /**
     * Returns null, not an empty array, when there is no cursor or it has no rows. Otherwise it
     * returns one name per position, read from column 1, and leaves the shared cursor moved.
     */
    static String[] getComposerNames(ComposerFragment fragment, int[] positions) {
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

    static void showArtClearedToast(ComposerFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.composerart_cleared), Toast.LENGTH_SHORT).show();
    }
    
    /**
     * The arguments bundle is empty, so onCreate's getArguments is non-null and showprogress
     * defaults to true.
     */
    public static ComposerFragment newInstance() {
        ComposerFragment f = new ComposerFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }
    
    /**
     * Appends the tracks of every selected composer, restricted to selectedFolder, to the play
     * queue.
     */
    final void enqueueSelected() {
        long [] list = MusicUtils.getTrackIdsForComposers(activity, selectedNames, selectedFolder);
        MusicUtils.enqueue(activity, list);
    }
    
    final void updateSelectionTitle() {
        // Requires both an active actionMode and composerAdapter.
        int selected = composerAdapter.getSelectedCount();
        // Formats the plural title from the adapter's count, e.g. 2 selected composers.
        String f = getResources().getQuantityString(R.plurals.Ncomposersselected, selected, Integer.valueOf(selected));
        actionMode.setTitle(f);
    }

    final void updateEmptyState() {
        // With a filter active, the filter text goes into the no-results message, e.g. "xyz", plus
        // a spelling hint. Otherwise the generic no-composers message is shown.
        if (filterText != null) {
            String f = String.format(getString(R.string.empty_results), filterText);
            setEmptyView(artistSettings.getFlagIcon(), f, artistSettings.getEmptyTextColor(), getString(R.string.empty_check_spelling), artistSettings.getEmptyTextColor());
        } else {
            setEmptyView(artistSettings.getFlagIcon(), getString(R.string.empty_composers), artistSettings.getEmptyTextColor(), getString(R.string.empty_transfer_music), artistSettings.getEmptyTextColor());
        }
    }
    
    /**
     * Gathers the column-1 name of every row in the cursor, not only the selected ones, and
     * resolves them to track ids within selectedFolder. The do-while is safe because the count is
     * above zero after moveToFirst. Returns null for a missing or empty cursor.
     */
    private long[] getSelectedTrackIds() {
        if (cursor != null && cursor.getCount() > 0) {
            String [] names = new String[cursor.getCount()];
            cursor.moveToFirst();
            int i = 0;
            do {
                names[i++] = cursor.getString(1); 
            } while (cursor.moveToNext());
            return MusicUtils.getTrackIdsForComposers(activity, names, selectedFolder);
        }
        return null;
    }
    
    /**
     * Posts ArtistListRefresher at most once, and only when content may show, defaultArt is loaded
     * and a cursor exists. skipProgress and onCursorLoaded both call this, and gridPosted blocks a
     * second post.
     */
    final void postGridReady() {
        if (contentShown && !gridPosted && defaultArt != null && cursor != null) {
            gridPosted = true;
            gridView.post(new ArtistListRefresher(this));
        }
    }

    static void restoreScrollPosition(ComposerFragment fragment) {
        // Skipped while filtering, because a position saved from the full list would not match a
        // filtered one.
        if (fragment.restoringScroll && fragment.filterText == null && fragment.gridView != null) {
            fragment.gridView.setSelection(savedScrollPosition);
        }
    }

    @Override
    public final void onPositionSelected(int id) {
        switch (id) {
            case 75:
                    Bundle args = new Bundle();
                    args.putString("artist", selectedComposer);
                    args.putLong("artistid", selectedComposerId);
                    args.putBoolean("composer", true);
                    Intent intent = new Intent();
                    intent.setClass(activity, ArtCropperActivity.class);
                    intent.putExtras(args);
                    startActivityForResult(intent, 75);
                    if (actionMode != null) actionMode.finish(); 
                break;
            case 19:
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("artist", selectedComposer);
                    resultIntent.putExtra("artistid", selectedComposerId);
                    Message msg = uiHandler.obtainMessage(LASTFMSEARCH_TIMEOUT);
                    msg.obj = resultIntent;
                    uiHandler.sendMessage(msg);
                    if (actionMode != null) actionMode.finish();
                break;
            case 30:
                    Intent imageIntent = new Intent();
                    imageIntent.setType("image/*");
                    imageIntent.setAction(Intent.ACTION_GET_CONTENT);
                    // Lets the user pick any image through the system content chooser. The picked
                    // uri returns as request 30.
                    startActivityForResult(Intent.createChooser(imageIntent, getString(R.string.pick_art_app)), 30);
                    if (actionMode != null) actionMode.finish();
                break;
            case 17:
                    new ArtworkBatchSaveTask(activity, -1L, selectedComposer, new ArtistUpdateTask(this, selectedComposer, selectedComposerId)).execute();
                    if (actionMode != null) actionMode.finish();
                break;
            case 31:
                    Bundle tagsArgs = new Bundle();
                    tagsArgs.putString("artist", selectedComposer);
                    tagsArgs.putLong("artistid", selectedComposerId);
                    // Cases 31 and 45 open the same picker and differ only in this source value
                    // and in their request code.
                    tagsArgs.putInt("source", 15421);
                    tagsArgs.putBoolean("composer", true);
                    Intent tagsIntent = new Intent();
                    tagsIntent.setClass(activity, ArtPickerActivity.class);
                    tagsIntent.putExtras(tagsArgs);
                    startActivityForResult(tagsIntent, 31);
                    if (actionMode != null) actionMode.finish();
                break;
            case 45:
                    Bundle cachedArgs = new Bundle();
                    cachedArgs.putString("artist", selectedComposer);
                    cachedArgs.putLong("artistid", selectedComposerId);
                    cachedArgs.putInt("source", 35421);
                    cachedArgs.putBoolean("composer", true);
                    Intent cachedIntent = new Intent();
                    cachedIntent.setClass(activity, ArtPickerActivity.class);
                    cachedIntent.putExtras(cachedArgs);
                    startActivityForResult(cachedIntent, 45);
                    if (actionMode != null) actionMode.finish();
                break;
            case 29:
                    Bundle internetArgs = new Bundle();
                    internetArgs.putString("artist", selectedComposer);
                    internetArgs.putLong("artistid", selectedComposerId);
                    internetArgs.putBoolean("composer", true);
                    Intent internetIntent = new Intent();
                    internetIntent.setClass(activity, ArtistArtPickerActivity.class);
                    internetIntent.putExtras(internetArgs);
                    startActivityForResult(internetIntent, 29);
                    if (actionMode != null) actionMode.finish();
                break;
        }
    }

    @Override
    public final void onTrackUpdate(int state, long trackId, long queueId, long position, String title) {
        if (state != playState || trackId != playTrackId || position != playPosition || queueId != playQueueId) {
            playState = state;
            playQueueId = queueId;
            playTrackId = trackId;
            playPosition = position;
            playTitle = title;
            if (gridView != null) {
                gridView.invalidateViews();
            }
        }
    }

    @Override
	public final void onPlaylistChosen(int id, Uri playlistUri) {
    	// A null uri means no playlist was chosen, so only the action mode is finished. Otherwise
    	// the id comes from the last path segment, e.g. ".../playlists/42" gives 42; a non-numeric
    	// segment would throw NumberFormatException.
    	if (playlistUri != null) {
    		long[] list = MusicUtils.getTrackIdsForComposers(activity, selectedNames, selectedFolder);
    		MusicUtils.addToPlaylist(activity, list, Long.parseLong(playlistUri.getLastPathSegment()));
    	}
        if (actionMode != null) actionMode.finish();
	}

    @Override
    public final void onItemPicked(int id, String playlistName, long playlistId) {
        switch (id) {
            case 3:
                	long [] list = MusicUtils.getTrackIdsForComposers(activity, selectedNames, selectedFolder);
                	MusicUtils.addToNamedPlaylist(activity, list, playlistName, playlistId);
                if (actionMode != null) actionMode.finish();
                break;
            case 4:
            	CreatePlaylistDialog playlistDialog = CreatePlaylistDialog.newInstance(artistSettings);
            	playlistDialog.setTargetFragment(this, 0);
            	// Targeted at this fragment so the new dialog reports back here. It is committed
            	// through a plain transaction rather than show().
            	activity.getSupportFragmentManager().beginTransaction().add(playlistDialog, "CreatePlaylistFragment").commit();       	
                break;
            case 12:
                    enqueueSelected();
                    if (actionMode != null) actionMode.finish();
                break;
        }
    }

    /**
     * Ignored while composerAdapter is null. The cursor is stored before swapping, so static
     * helpers and artPreloader read the same rows the adapter shows. Section headers are enabled
     * only under default title sorting. The composer count is saved only for an unfiltered list
     * while restoringScroll is true. The method then refreshes the action bar, tries to reveal the
     * grid and marks the cursor as loaded.
     */
    public final void onCursorLoaded(Cursor data) {
        if (composerAdapter != null) {
            cursor = data;
            if (settings.isComposerTitleSortingDefault()) {
                composerAdapter.setSectionsEnabled(true);
            } else {
                composerAdapter.setSectionsEnabled(false);
            }
            artPreloader.setCursor(cursor);
            composerAdapter.swapCursor(data);
            if (restoringScroll && filterText == null && data != null) {
                settings.setNumComposers(data.getCount());
            }
            if (data != null) {
                data.getCount();
            }
            callbacks.updateActionBar(this, filterText);
            postGridReady();
            cursorLoaded = true;
        }
    }

    @Override
    public final void setCommand(String cmd) {
        // Empty input becomes null. Nothing happens when both are null or when the command equals
        // the current filter; e.g. filter "ba" with command "" clears the filter and reloads,
        // while "ba" again does nothing.
        if (TextUtils.isEmpty(cmd)) cmd = null;
        if (cmd != null || filterText != null) {
            if (cmd == null || !cmd.equals(filterText)) {
                filterText = cmd;
                updateEmptyState();
                getLoaderManager().restartLoader(LOADER_QUERY_ID, null, loaderCallbacks);
            }
        }
    }

    @Override
    public final String[] getPlaylistNames() {
        // The title reads as a loading title until a cursor arrives. The second element is always
        // null.
        if (cursor == null) return new String[] {getString(R.string.working_composers), null};
        else return new String[] {getString(R.string.composers_title), null};
    } 

    @Override
    public final boolean navigateUp() {
        // Always false; the fragment does no up navigation of its own.
        return false;
    }
    
    @Override
    public final int getFilterHint() {
        return R.string.filter_composers;
    }

    @Override
    public final void onConfirmed() {
        long [] list = MusicUtils.getTrackIdsForComposers(activity, selectedNames, selectedFolder);
        DeleteFragment deleteWorker = (DeleteFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
        if (deleteWorker != null) {
        	DeleteFragment newWorker = DeleteFragment.newInstance(list);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(deleteWorker);
            transaction.add(newWorker, "DeleteItemsWorker");
            transaction.commit(); 
        } else {
        	deleteWorker = DeleteFragment.newInstance(list);
        	activity.getSupportFragmentManager().beginTransaction().add(deleteWorker, "DeleteItemsWorker").commit();
        }
        if (actionMode != null) actionMode.finish();
    }

    @Override
    public final void skipProgress() {
        // Marks content as showable and tries to reveal the grid, which still waits for defaultArt
        // and a cursor.
        contentShown = true;
        postGridReady();
    }
    
    /**
     * Each listener and callback is created with the instance and holds this fragment.
     */
    private final AbsListView.OnScrollListener scrollListener = new ArtistScrollListener(this);
    final LoaderCallbacks<Cursor> loaderCallbacks = new ArtistLoaderCallbacks(this);
    final ActionMode.Callback multiSelectCallback = new ArtistActionCallback(this);
    private final AdapterView.OnItemClickListener itemClickListener = new ArtistItemClickListener(this);
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new ArtistItemLongClickListener(this);
    private final BroadcastReceiver mediaScanReceiver = new MediaUnmountReceiver(this);
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter f = new IntentFilter();
        f.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
        f.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        f.addAction("android.intent.action.MEDIA_UNMOUNTED");
        f.addAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
        f.addDataScheme("file");
        activity.registerReceiver(mediaScanReceiver, f);
        
        cursorLoaded = false;

        gridView = getGridView();
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemLongClickListener);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setFadingEdgeLength(0);
        gridView.setFastScrollEnabled(true);
        // From Jelly Bean on, the normal scrollbar is hidden while fast scrolling stays enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) gridView.setVerticalScrollBarEnabled(false);
        
        // -1 means no top position has been recorded yet.
        listTopPosition = -1;
        gridView.setOnScrollListener(scrollListener);

        artistSettings = ((ViewFactoryProvider)activity).getViewFactory();
        ProgressBar progress = (ProgressBar) getView().findViewById(android.R.id.progress);
        progress.setIndeterminateDrawable(artistSettings.getProgressDrawable());
        
        if (preloadTask == null) {
            preloadTask = new BitmapLoadTask(this);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                preloadTask.execute();
            }
        }
        
        if (!contentShown || !gridPosted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                composerAdapter = new ArtistCursorAdapter(this, new String[]{}, new int[] {}, (byte) 0);
            } else {
                composerAdapter = new ArtistCursorAdapter(this, new String[]{}, new int[] {});
            }
            
            // Without the progress step, the adapter is set and the grid shown at once, and both
            // flags are set so postGridReady never posts. Otherwise the grid stays hidden until
            // postGridReady runs.
            if (!showProgress) {
                contentShown = true;
                gridPosted = true;
                setAdapter(composerAdapter);
                setGridShown(true);
            } else {
                setGridShown(false);
            }
        }
        
        getLoaderManager().initLoader(LOADER_QUERY_ID, null, loaderCallbacks);
        if (savedInstanceState != null) {
            // Restores the selection from the "pos" and "ids" arrays written in
            // onSaveInstanceState, then refreshes the menu and the title.
            if (savedInstanceState.getBoolean("multimode", false)) {
                actionMode = activity.startActionMode(multiSelectCallback); 
                composerAdapter.toggleSelections(savedInstanceState.getIntArray("pos"), savedInstanceState.getLongArray("ids"));
                actionMode.invalidate();
                updateSelectionTitle();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 75:
        case 29:
        case 31:
        case 45:
                if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("success", false)) {
                    Intent successIntent = new Intent();
                    successIntent.putExtra("artist", selectedComposer);
                    successIntent.putExtra("artistid", selectedComposerId);
                    Message msg = uiHandler.obtainMessage(15528);
                    msg.obj = successIntent;
                    uiHandler.sendMessage(msg);
                }
            break;
        case 30:
        	if (resultCode == Activity.RESULT_OK) {
                progressDialog = ProgressDialog.show(activity, "", getString(R.string.dialog_saving_composer_pic), true, false);
                new ArtSaveTask(activity, -1L, selectedComposer, data.getData(), new ArtistCheckCallback2(this, 
                        selectedComposerId, selectedComposer)).execute();
            }
            break;
        case 36:
            if (resultCode == Activity.RESULT_OK) {
            	MusicUtils.handleTagEditResult(activity, data, true);
            }
            break;
        }
    }

    @Override
    public final void onAttach(Activity act) {
        super.onAttach(act);
        activity = (SherlockFragmentActivity) act;
        callbacks = (MediaSource) act;
        settings = PlayerSettings.create(activity, true);
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        showProgress = getArguments().getBoolean("showprogress", true);

        if (icicle != null) {
            selectedComposerId = icicle.getLong("selectedcomposerid");
            selectedComposer = icicle.getString("selectedcomposer");
            selectedPositions = icicle.getIntArray("selectedcomposerpos");
            selectedNames = icicle.getStringArray("selectedcomposernames");
            filterText = icicle.getString("filter");
            contentShown = icicle.getBoolean("showcontent", false);
        }
        restoringScroll = true;
        
        artSize = ArtworkHelper2.getGridColumnWidth(activity);
        reloadSettings(true);
        artSizeSetting = PlayerSettings.getChangeCount();
        artPreloader = new ArtworkPrefetcher(activity, "composer art preloader", artSize, showArt);
        artPreloader.start();
        
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        artistSettings = ((ViewFactoryProvider)activity).getViewFactory();
        MenuItem playAll = menu.add(2, 49, 202, R.string.play_all);
        playAll.setIcon(artistSettings.getPlayClipIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItem shuffleAll = menu.add(2, 9, 203, R.string.shuffle_all);
        shuffleAll.setIcon(artistSettings.getMenuShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        
        SubMenu sortTitle = menu.addSubMenu(2, 56, 204, R.string.sort_title);
        MenuItem item = sortTitle.getItem();
        item.setIcon(artistSettings.getSortIcon());
         
        MusicUtils.fillSortMenu(sortTitle, activity, settings);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        if (preloadTask != null) preloadTask.cancel(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (artPreloader != null) artPreloader.stop();
        if (actionMode != null) actionMode.finish();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        activity.unregisterReceiver(mediaScanReceiver);
        super.onDestroyView();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        long[] list;
        switch (item.getItemId()) {
            case 49:
                    list = getSelectedTrackIds();
                    if (list != null) MusicUtils.playAll(activity, list, 0);
                return true;
            case 9:
                    list = getSelectedTrackIds();
                    if (list != null) MusicUtils.shuffleAll(activity, list);
                return true;
            case 57:
                setSortOrder(item, "sorting_title");
                return true;
            case 61:
                setSortOrder(item, "sorting_numsongs");
                return true;
            case 67:
                item.setChecked(!item.isChecked());
                settings.setComposerSortingReverse(item.isChecked());
                getLoaderManager().restartLoader(LOADER_QUERY_ID, null, loaderCallbacks);
                return true;
            case 70:
                    actionMode = activity.startActionMode(multiSelectCallback);
                    updateSelectionTitle();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public final void onPause() {
        activity.unregisterReceiver(artistUpdateReceiver);
        if (restoringScroll && filterText == null) {
            if (gridView != null) savedScrollPosition = gridView.getFirstVisiblePosition();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tbig.lanbetor.artistartupdate");
        activity.registerReceiver(artistUpdateReceiver, filter);
        
        int old = artSizeSetting;
        artSizeSetting = PlayerSettings.getChangeCount();
        if (old != artSizeSetting) {
            reloadSettings(false);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putLong("selectedcomposerid", selectedComposerId);
        outState.putString("selectedcomposer", selectedComposer);
        outState.putIntArray("selectedcomposerpos", selectedPositions);
        outState.putStringArray("selectedcomposernames", selectedNames);
        if (composerAdapter != null) {
            outState.putBoolean("multimode", composerAdapter.isSelectionMode());
            outState.putLongArray("ids", composerAdapter.getSelectedIds());
            outState.putIntArray("pos", composerAdapter.getSelectedPositions());
        }
        outState.putString("filter", filterText);
        outState.putBoolean("showcontent", contentShown);
        super.onSaveInstanceState(outState);
    }

}
