/*
 * Lists playlists from a loader, lets the user act on one or many of them, and keeps the list's
 * state across view and configuration changes. onAttach takes the host, and onCreate restores the
 * saved selection, filter and scroll position. onActivityCreated then registers the media
 * receiver, builds the adapter and starts the icon task, which leads to loadList. Loaded cursors
 * arrive in onPlaylistsLoaded, and the list first appears through postRefresh once the host has
 * called skipProgress. Menu actions work on the shared selectedIds, selectedPositions and
 * selectedPlaylist fields, and helper classes reach these through package access. onDestroy
 * cancels pending work.
 */
package com.lanbetor.music.playlist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.LoadSongIdsTask;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.TrackEventListener;
import com.lanbetor.music.artwork.ArtDrawableResult;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.dialogs.DeleteCallback;
import com.lanbetor.music.dialogs.DeleteConfirmDialog;
import com.lanbetor.music.dialogs.ListProgressFragment;
import com.lanbetor.music.dialogs.OnPlaylistRenamedListener;
import com.lanbetor.music.dialogs.RenamePlaylistDialog;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;
import com.lanbetor.music.settings.PlayerSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist list: MediaStore playlists (ids of 0 and up) and smart playlists (negative ids).
 * A tap hands the playlist to the host's onPlayStarted; a long press starts multi-select unless
 * the list is in pick mode (the launcher shortcut picker). The host must implement
 * TrackEventListener and ViewFactoryProvider.
 */
public final class PlaylistFragment extends ListProgressFragment
        implements PlaybackListener, DeleteCallback, OnPlaylistRenamedListener {

    /**
     * Set in onAttach from the host. The same object is cast to TrackEventListener here and to
     * ViewFactoryProvider in onActivityCreated, so a host lacking either interface fails with
     * ClassCastException.
     */
    SherlockFragmentActivity activity;
    TrackEventListener listener;
    SkinHelper theme;
    /**
     * Created in onAttach; read for the music folder filter and to switch built-in smart playlists
     * off on delete.
     */
    PlayerSettings settings;

    /**
     * Stays null until onActivityCreated, so onPlaylistsLoaded drops any cursor that arrives
     * before the view exists.
     */
    PlaylistCursorAdapter adapter;
    /**
     * The latest loaded cursor, or null before the first load. Positions in selectedPositions
     * index into it, and getPlaylistNames uses null to show the working title.
     */
    Cursor cursor;
    ListView listView;
    int headerCount;
    boolean trackScroll;
    /**
     * Set by loadList. When a new view is built after the icons are done, onActivityCreated
     * reconnects the loader directly instead of waiting for the icon task.
     */
    boolean listLoaded;
    boolean pickMode;
    /**
     * Either null or non-empty, because setCommand turns an empty filter into null.
     */
    String loaderFilter;
    /**
     * Set by skipProgress and kept in the saved state. Together with a cursor and a list view, it
     * gates the first showing in postRefresh.
     */
    private boolean showContent;
    /**
     * Limits each view to one posted PlaylistRefreshRunnable. It is reset in onActivityCreated for
     * each new list view.
     */
    private boolean refreshPosted;
    /**
     * The first visible row and that row's pixel top, taken in onPause. refreshList applies them,
     * and a filter change sets both back to 0.
     */
    private int listPosition;
    private int listTop;

    /**
     * Non-null while multi-select is active; most actions finish it when they are done.
     */
    ActionMode actionMode;
    final ActionMode.Callback actionModeCallback = new PlaylistActionModeCallback(this);
    final LoaderManager.LoaderCallbacks loaderCallbacks = new PlaylistLoaderCallbacks(this);
    private final AdapterView.OnItemClickListener itemClickListener = new PlaylistItemClickListener(this);
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new PlaylistItemLongClickListener(this);
    private final AbsListView.OnScrollListener scrollListener = new PlaylistScrollListener(this);
    private final BroadcastReceiver mediaReceiver = new MediaUnmountReceiver(this);

    /**
     * Receives the delayed message 0 or 1 from loadSongIds. onDestroy clears it.
     */
    final Handler progressHandler = new PlaylistProgressHandler(this);
    final Handler artworkHandler = new PlaylistIntentHandler(this);
    ProgressDialog playbackDialog;
    ProgressDialog queueDialog;

    /**
     * Ids the menu actions work on. Ids of 0 and up are MediaStore rows, -1 to -5 and -7 are
     * built-in smart playlists, and other negative ids are user smart playlists.
     */
    long[] selectedIds;
    /**
     * Runs parallel to selectedIds: entry i is the cursor position of id i, and onConfirmed pairs
     * names[i] with selectedIds[i] on that basis.
     */
    int[] selectedPositions;
    /**
     * Filled by selectPlaylist for a single selection. Rename, edit and the one-playlist delete
     * message read it.
     */
    long selectedPlaylistId;
    String selectedPlaylistName;

    /**
     * Fallback icons in onPlaylistIntent when the cache has no artwork. defaultPlaylistIcon is
     * used for negative ids and playlistIcon for MediaStore ids.
     */
    Drawable playlistIcon;
    Drawable defaultPlaylistIcon;
    /**
     * Stays non-null after the first onActivityCreated of this instance, so a recreated view does
     * not load the icons again.
     */
    private DrawableLoadTask iconTask;
    /**
     * AsyncTasks, all cancelled in onDestroy.
     */
    final List artworkTasks = new ArrayList();
    int artworkWidth;
    int artworkHeight;
    int artworkInset;
    private int animationDuration;

    /**
     * The framework re-creates fragments through this public no-argument constructor; arguments
     * come only from newInstance.
     */
    public PlaylistFragment() {
    }

    /**
     * pickMode is set for the launcher shortcut picker: a tap only picks the playlist, and there
     * is no multi-select.
     */
    public static PlaylistFragment newInstance(boolean pickMode) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        // onCreate reads this key with getArguments().getBoolean, so the fragment must be created
        // here rather than with the bare constructor.
        args.putBoolean("pickmode", pickMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True when any id is a smart playlist. Their songs come from a query, so only they open in
     * the smart-playlist editor.
     */
    static boolean containsStreaming(long[] ids) {
        // Returns at the first negative id. For example, {12, -3} gives true at index 1, and {12,
        // 40} gives false.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills a row's popup menu or the multi-select menu. Rename needs one playlist, and edit one
     * smart playlist.
     */
    static void prepareMenu(PlaylistFragment fragment, Menu menu, boolean single, boolean streaming,
            long playlistId) {
        SkinHelper theme = fragment.theme;
        // The menu is cleared first, so refilling it does not add duplicate items. The item ids 5,
        // 12, 77, 39, 29, 36 and 10 must match the cases in handleActionItem.
        menu.clear();
        menu.add(0, 5, 0, R.string.play_selection).setIcon(theme.getPlayIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 12, 0, R.string.enqueue).setIcon(theme.getEnqueueIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 77, 0, R.string.play_selection_next).setIcon(theme.getPlayNextIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 39, 0, R.string.shuffle).setIcon(theme.getShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (single) {
            menu.add(0, 29, 0, R.string.renameplaylist).setIcon(theme.getEditIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // Item 36 opens SPLEditActivity, which only applies to a single smart playlist.
        if (single && streaming) {
            menu.add(0, 36, 0, R.string.edit_item).setIcon(theme.getEditIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 10, 0, R.string.delete_item).setIcon(theme.getDeleteIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    static boolean handleMenuItem(PlaylistFragment fragment, MenuItem item) {
        return fragment.handleActionItem(item);
    }

    final void updateActionMenu(Menu menu, boolean single, boolean streaming, long playlistId) {
        prepareMenu(this, menu, single, streaming, playlistId);
    }

    /**
     * Acts on selectedIds and selectedPositions. Song ids are gathered in the background, with a
     * progress dialog shown if that takes more than half a second; the result callbacks remove
     * the dialog and play or queue the songs. Delete and rename finish in their dialogs' callbacks.
     */
    final boolean handleActionItem(MenuItem item) {
        switch (item.getItemId()) {
            // Play and shuffle post progress message 0; enqueue and play-next post message 1.
            case 5:
                loadSongIds(0, new PlaylistDeleteCallback(this));
                break;
            case 39:
                loadSongIds(0, new PlaylistAddCallback(this));
                break;
            case 12:
                loadSongIds(1, new PlaylistQueueCallback(this));
                break;
            case 77:
                loadSongIds(1, new PlaylistQueueDeleteCallback(this));
                break;
            // Uses the single selection from selectPlaylist. The dialog gets this fragment as its
            // target so it can report back to onRenamed.
            case 29: {
                RenamePlaylistDialog dialog = RenamePlaylistDialog.newRenameInstance(theme,
                        selectedPlaylistId, selectedPlaylistName);
                dialog.setTargetFragment(this, 0);
                dialog.show(activity.getSupportFragmentManager(), "RenamePlaylistFragment");
                break;
            }
            // The request code 36 comes back in onActivityResult, which reloads the list when the
            // result is OK.
            case 36: {
                Intent intent = new Intent(activity, SPLEditActivity.class);
                intent.putExtra("name", selectedPlaylistName);
                startActivityForResult(intent, 36);
                break;
            }
            // One playlist uses its name in the message; more use the plural form with the count,
            // for example 3 gives the form for three playlists.
            case 10: {
                int count = selectedIds.length;
                String message = count == 1
                        ? String.format(getString(R.string.delete_playlist_desc), selectedPlaylistName)
                        : getResources().getQuantityString(R.plurals.Nplaylistsdelete_desc, count, count);
                DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(theme, message);
                dialog.setTargetFragment(this, 0);
                dialog.show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
                // The selection stays until the delete is confirmed.
                return true;
            }
            // Any other item id ends multi-select and returns false, leaving the item to other
            // handlers.
            default:
                if (actionMode != null) {
                    actionMode.finish();
                }
                return false;
        }
        // The play, queue, rename and edit cases all reach this point, so multi-select ends after
        // each of them.
        if (actionMode != null) {
            actionMode.finish();
        }
        return true;
    }

    private void loadSongIds(int dialogMessage, ResultCallback callback) {
        // Names are read now from the current cursor, before the background task starts.
        String[] names = getSelectedNames();
        // A folder is passed only while folder activation is on; otherwise the task gets null.
        String folder = settings.isMusicFolderActivation() ? settings.getMusicFolder() : null;
        // The message id posted here is dialogMessage, 0 or 1, and it is due 500 ms from now.
        progressHandler.sendEmptyMessageDelayed(dialogMessage, 500);
        new LoadSongIdsTask(activity, selectedIds, names, folder, callback).execute();
    }

    /**
     * Names of the selected playlists, read from the cursor at selectedPositions.
     */
    private String[] getSelectedNames() {
        // Always the same length as selectedPositions. A position the cursor cannot reach leaves
        // null, and a null cursor leaves every entry null. For example, positions {0, 4} on a
        // 3-row cursor give {name of row 0, null}.
        String[] names = new String[selectedPositions.length];
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the loader's projection
            // lacks the NAME column.
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
            for (int i = 0; i < selectedPositions.length; i++) {
                if (cursor.moveToPosition(selectedPositions[i])) {
                    names[i] = cursor.getString(nameColumn);
                }
            }
        }
        return names;
    }

    /**
     * Reads the id and name of the playlist at the given cursor position.
     */
    final void selectPlaylist(int position) {
        // With no cursor or an out-of-range position, the previous selection stays as it was.
        if (cursor != null && cursor.moveToPosition(position)) {
            selectedPlaylistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
            selectedPlaylistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
        }
    }

    /**
     * The title is the plural string for the adapter's selected count. actionMode must be non-null
     * here, so this runs only while multi-select is active.
     */
    final void onSelectionChanged() {
        int count = adapter.getSelectedCount();
        actionMode.setTitle(getResources().getQuantityString(R.plurals.Nplaylistsselected, count, count));
    }

    /**
     * Deletes the selected playlists: MediaStore rows by id, user smart playlists from
     * PlaylistManager, and built-in smart playlists by turning them off in the settings. The host
     * drops their favourites.
     */
    @Override
    public final void onConfirmed() {
        // Names are read before anything is deleted or reloaded. User smart playlists are removed
        // by name, and the host is told each name.
        String[] names = getSelectedNames();
        PlaylistManager manager = PlaylistManager.getInstance(activity);
        for (int i = 0; i < selectedIds.length; i++) {
            long id = selectedIds[i];
            // Ids of 0 and up are deleted as MediaStore playlist rows by their content URI.
            if (id >= 0) {
                activity.getContentResolver().delete(
                        ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id), null, null);
            } else if (id == -1) {
                settings.removeSmartPlaylistRecentlyAdded();
            } else if (id == -2) {
                settings.removeSmartPlaylistTopRated();
            } else if (id == -3) {
                settings.removeSmartPlaylistRecentlyPlayed();
            } else if (id == -4) {
                settings.removeSmartPlaylistMostPlayed();
            } else if (id == -5) {
                settings.removeSmartPlaylistLeastPlayed();
            } else if (id == -7) {
                settings.removeSmartPlaylistPd();
            } else {
                manager.removePlaylist(names[i]);
            }
            listener.onPlayStopped(names[i], id);
        }
        // Restarting the loader runs the query again, so deleted rows drop out of the list.
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final void onRenamed(long id, String oldName, String newName) {
        // The host learns the old and new name first, then the list reloads to show the new name.
        listener.onPlayChanged(oldName, newName, id);
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    /**
     * Starts the list load. Called once the playlist icons are ready.
     */
    final void loadList() {
        // Set before initLoader, so a later view recreation knows the loader already exists.
        listLoaded = true;
        // initLoader with id 0 reuses a running loader, while restartLoader elsewhere forces a
        // fresh query.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    final void onPlaylistsLoaded(Cursor data) {
        if (adapter == null) {
            return;
        }
        cursor = data;
        // swapCursor hands the new cursor to the adapter without closing the old one; the action
        // bar and the first showing then follow.
        adapter.swapCursor(data);
        listener.updateActionBar(this, loaderFilter);
        postRefresh();
    }

    /**
     * Posts the first showing of the list once the host shows this fragment and the playlists
     * are loaded. Returns true only when it posted.
     */
    private boolean postRefresh() {
        // All four conditions must hold. For example, if playlists load before skipProgress, this
        // returns false, and the later skipProgress call posts the refresh.
        if (showContent && !refreshPosted && cursor != null && listView != null) {
            refreshPosted = true;
            listView.post(new PlaylistRefreshRunnable(this));
            return true;
        }
        return false;
    }

    final void attachAdapter(PlaylistCursorAdapter adapter) {
        setAdapter(adapter);
    }

    /**
     * Scrolls back to the position saved when the list was last left.
     */
    final void refreshList() {
        if (listView != null) {
            // Restores the saved row, then applies its saved pixel offset from the top of the
            // list.
            listView.setSelectionFromTop(listPosition, listTop);
        }
    }

    final void refreshHeader() {
        listener.updateActionBar(this, loaderFilter);
    }

    final void showList(boolean shown) {
        // trackScroll follows whether the list is shown.
        trackScroll = shown;
        setListShown(shown);
    }

    private void updateEmptyView() {
        // With a filter, the empty view shows the filter text and a spelling hint; without one, it
        // shows plain text and no subtext.
        if (loaderFilter != null) {
            setEmptyView(theme.getFlagIcon(), String.format(getString(R.string.empty_results), loaderFilter),
                    theme.getEmptyTextColor(), getString(R.string.empty_check_spelling), theme.getEmptySubtextColor());
        } else {
            setEmptyView(theme.getFlagIcon(), getString(R.string.empty_playlists),
                    theme.getEmptyTextColor(), null, theme.getEmptySubtextColor());
        }
    }

    /**
     * A playlist's artwork has been loaded into the cache: the visible row showing it fades the
     * spinner out and the artwork in.
     */
    final void onPlaylistIntent(String name, long playlistId) {
        // Only rows currently on screen are scanned.
        if (adapter == null || listView == null) {
            return;
        }
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            Object tag = listView.getChildAt(i).getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;
                // A row matches only when both the id and a non-null name are equal.
                if (holder.playlistId == playlistId && name != null && name.equals(holder.name)) {
                    ProgressBar progress = holder.progress;
                    // The spinner fades to alpha 0 over the medium animation time, and
                    // ProgressHideListener receives the end of the fade.
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(progress).alpha(0.0F)
                            .setDuration(animationDuration).setListener(new ProgressHideListener(this, progress));
                    // Cached artwork is inset to centre it in the row. Without it, the icon falls
                    // back by the sign of the id.
                    ArtDrawableResult art = ArtworkCache.getStringKeyDrawable(name, playlistId);
                    if (art.drawable != null) {
                        holder.iconSecondary.setBackgroundDrawable(new InsetDrawable(art.drawable, artworkInset));
                    } else if (playlistId < 0) {
                        holder.iconSecondary.setBackgroundDrawable(defaultPlaylistIcon);
                    } else {
                        holder.iconSecondary.setBackgroundDrawable(playlistIcon);
                    }
                    holder.iconSecondary.setVisibility(View.VISIBLE);
                    // Setting the listener to null replaces any listener an earlier animation left
                    // on this view's animator.
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(holder.iconSecondary).alpha(1.0F)
                            .setDuration(animationDuration)
                            .setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
                    // Stops at the first matching row.
                    return;
                }
            }
        }
    }

    @Override
    public final String[] getPlaylistNames() {
        // A two-element title array whose second entry is null. The first entry switches from the
        // working text to the playlists title once a cursor has loaded.
        return cursor == null
                ? new String[] { getString(R.string.working_playlists), null }
                : new String[] { getString(R.string.playlists_title), null };
    }

    @Override
    public final int getFilterHint() {
        return R.string.filter_playlists;
    }

    @Override
    public final boolean navigateUp() {
        return false;
    }

    /**
     * Playlist rows show no now-playing state, so track changes need no redraw.
     */
    @Override
    public final void onTrackUpdate(int playerState, long playerPosition, long playerDuration,
            long trackId, String trackName) {
    }

    /**
     * An empty filter counts as none; the loader restarts only when the filter changes.
     */
    @Override
    public final void setCommand(String filter) {
        if (TextUtils.isEmpty(filter)) {
            filter = null;
        }
        // Restarts only when the filter changes. null to null does nothing, and "rock" to "rock"
        // does nothing. "rock" to "" becomes null and restarts, as does null to "pop".
        if ((filter != null || loaderFilter != null) && (filter == null || !filter.equals(loaderFilter))) {
            loaderFilter = filter;
            // Scroll positions from the old result list do not apply to the new one.
            listPosition = 0;
            listTop = 0;
            updateEmptyView();
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }

    @Override
    public final void skipProgress() {
        showContent = true;
        postRefresh();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SherlockFragmentActivity) activity;
        // The host must implement TrackEventListener, or this cast throws.
        listener = (TrackEventListener) activity;
        settings = PlayerSettings.create(this.activity, true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickMode = getArguments().getBoolean("pickmode", false);
        // Brings back the fields written in onSaveInstanceState, using the same keys.
        if (savedInstanceState != null) {
            selectedPlaylistId = savedInstanceState.getLong("selectedplaylistid");
            selectedPlaylistName = savedInstanceState.getString("selectedplaylistname");
            selectedIds = savedInstanceState.getLongArray("selectedids");
            selectedPositions = savedInstanceState.getIntArray("selectedpos");
            loaderFilter = savedInstanceState.getString("filter");
            listPosition = savedInstanceState.getInt("listposition");
            listTop = savedInstanceState.getInt("listtop");
            showContent = savedInstanceState.getBoolean("showcontent", false);
        }
        Resources resources = getResources();
        // Artwork is square, one thumbnail dimension wide and high. For example, a 48 px thumb in
        // a 64 px row gives an inset of (64 - 48) / 2 = 8 px on each side.
        artworkWidth = resources.getDimensionPixelSize(R.dimen.default_thumb_dimen);
        artworkHeight = artworkWidth;
        // Centres the artwork in a default-sized row.
        artworkInset = (resources.getDimensionPixelSize(R.dimen.default_list_dimen) - artworkWidth) / 2;
        animationDuration = resources.getInteger(android.R.integer.config_mediumAnimTime);
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scanner-finished and unmount broadcasts carry a file URI, so the filter needs the file
        // data scheme to match them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        // Unregistered in onDestroyView.
        activity.registerReceiver(mediaReceiver, filter);

        // The theme must be set before the progress drawable, the adapter and the empty view use
        // it.
        theme = ((ViewFactoryProvider) activity).getViewFactory();

        listView = getListView();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setFadingEdgeLength(0);
        headerCount = listView.getHeaderViewsCount();

        ProgressBar progressBar = (ProgressBar) getView().findViewById(android.R.id.progress);
        progressBar.setIndeterminateDrawable(theme.getProgressDrawable());

        // A new list view has no refresh posted yet.
        refreshPosted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter = new PlaylistCursorAdapter(this, new String[0], new int[0], (byte) 0);
        } else {
            adapter = new PlaylistCursorAdapter(this, new String[0], new int[0]);
        }
        // The list stays hidden until the refresh posted by postRefresh shows it.
        setListShown(false);
        updateEmptyView();

        // The icons load first; the task then starts the list load.
        if (iconTask == null) {
            iconTask = new DrawableLoadTask(this, (byte) 0);
            iconTask.execute();
        } else if (listLoaded) {
            getLoaderManager().initLoader(0, null, loaderCallbacks);
        }
        new PlaylistPlayerTask(this).execute();

        // Order matters here. The action mode starts first, because onSelectionChanged needs it,
        // then the saved selections are applied, the menu is rebuilt and the title is set.
        if (savedInstanceState != null && savedInstanceState.getBoolean("multimode", false)) {
            actionMode = activity.startActionMode(actionModeCallback);
            adapter.toggleSelections(savedInstanceState.getIntArray("pos"), savedInstanceState.getLongArray("ids"));
            actionMode.invalidate();
            onSelectionChanged();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A saved smart playlist (new or edited) changes the list.
        if ((requestCode == 30 || requestCode == 36) && resultCode == Activity.RESULT_OK) {
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Pick mode offers no new-smart-playlist item.
        if (!pickMode) {
            theme = ((ViewFactoryProvider) activity).getViewFactory();
            menu.add(2, 30, 204, R.string.new_smart_playlist).setIcon(theme.getNewPlaylistIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Item 30 opens the editor without a name, and its result code 30 reloads the list in
        // onActivityResult.
        if (item.getItemId() == 30) {
            startActivityForResult(new Intent(activity, SPLEditActivity.class), 30);
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        if (listView != null) {
            // The child's top is negative when the first row is partly scrolled off; for example,
            // -20 means 20 px of it are hidden.
            listPosition = listView.getFirstVisiblePosition();
            View first = listView.getChildAt(0);
            listTop = first != null ? first.getTop() : 0;
        }
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putLong("selectedplaylistid", selectedPlaylistId);
        outState.putString("selectedplaylistname", selectedPlaylistName);
        outState.putLongArray("selectedids", selectedIds);
        outState.putIntArray("selectedpos", selectedPositions);
        outState.putString("filter", loaderFilter);
        outState.putInt("listposition", listPosition);
        outState.putInt("listtop", listTop);
        outState.putBoolean("showcontent", showContent);
        // Multi-select state is saved only once the adapter exists; onActivityCreated reads it
        // back under the keys "multimode", "pos" and "ids".
        if (adapter != null) {
            outState.putBoolean("multimode", adapter.isSelectionMode());
            outState.putLongArray("ids", adapter.getSelectedIds());
            outState.putIntArray("pos", adapter.getSelectedPositions());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onDestroyView() {
        // Pairs with the registerReceiver call in onActivityCreated, so each view registers the
        // receiver once.
        activity.unregisterReceiver(mediaReceiver);
        super.onDestroyView();
    }

    /**
     * Stops pending dialogs, messages and artwork loads so none reach this fragment once it is
     * gone.
     */
    @Override
    public final void onDestroy() {
        // Passing null removes every pending message and callback, including a delayed progress
        // message not yet shown.
        progressHandler.removeCallbacksAndMessages(null);
        artworkHandler.removeCallbacksAndMessages(null);
        if (playbackDialog != null) {
            playbackDialog.dismiss();
            playbackDialog = null;
        }
        if (queueDialog != null) {
            queueDialog.dismiss();
            queueDialog = null;
        }
        if (iconTask != null) {
            // cancel(false) lets the background work run to its end, but the task then calls
            // onCancelled instead of onPostExecute.
            iconTask.cancel(false);
        }
        for (int i = 0; i < artworkTasks.size(); i++) {
            ((AsyncTask) artworkTasks.get(i)).cancel(false);
        }
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroy();
    }
}
