/*
 * Shows the genre library as a grid, fills it from a loader whose callbacks pass the cursor to
 * setCursor, and lets the user act on one or several selected genres through a contextual action
 * mode. The selection fields are shared by the action handlers, the dialog callbacks and
 * onActivityResult, and are saved and restored across recreation. Art work runs in background
 * tasks, and results and art broadcasts are routed through the handler. onAttach must run before
 * onCreate, because refreshSettings reads prefs and artSize needs the activity. The one-time
 * scroll restore waits until skipProgress, the placeholder art and a cursor have all arrived.
 */
package com.lanbetor.music.genre;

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
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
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
import com.lanbetor.music.DeleteFragment;
import com.lanbetor.music.LibraryHost;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtCropperActivity;
import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.artwork.ArtworkSaveTask;
import com.lanbetor.music.artwork.BatchArtworkTask;
import com.lanbetor.music.artwork.GenreArtwork;
import com.lanbetor.music.artwork.GenreArtPreloadTask;
import com.lanbetor.music.dialogs.AddToPlaylistDialog;
import com.lanbetor.music.dialogs.CreatePlaylistDialog;
import com.lanbetor.music.dialogs.DeleteCallback;
import com.lanbetor.music.dialogs.DeleteConfirmDialog;
import com.lanbetor.music.dialogs.GridProgressFragment;
import com.lanbetor.music.dialogs.ItemPickCallback;
import com.lanbetor.music.dialogs.GenreArtDialog;
import com.lanbetor.music.dialogs.MenuActionListener;
import com.lanbetor.music.dialogs.PlaylistCallback;
import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.tageditor.EditActivity;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;

public final class GenreFragment2 extends GridProgressFragment implements PlaybackListener, ItemPickCallback, PlaylistCallback, DeleteCallback, MenuActionListener {

    /**
     * Mode codes that onItemPicked switches on.
     */
    final private static int ADDTOPLAYLIST = 3;
    final private static int CREATEPLAYLIST = 4;
    /**
     * What codes posted to the handler: ART_UPDATED from onMenuItemPicked case 23, GENPLAYLIST
     * after a successful picker or cropper result.
     */
    private static final int ART_UPDATED = 16427;
    private static final int GENPLAYLIST = 16428;
    /**
     * Static, so the saved grid position outlives this instance and is shared by every instance in
     * the process; written in onPause and applied in restoreScrollPosition.
     */
    static int firstVisiblePosition;
    final LoaderManager.LoaderCallbacks loaderCallbacks = new GenreLoaderCallbacks2(this);
    /**
     * Receives messages from ArtUpdateReceiver and from this class; onDestroy clears its queue.
     */
    Handler handler = new GenreMessageHandler2(this);
    SherlockFragmentActivity activity;
    LibraryHost host;
    ActionMode actionMode;
    PlayerSettings prefs;
    String pickMode;
    GridView gridView;

    /**
     * Read from prefs and passed to the preload task as its download switch.
     */
    boolean artEnabled;

    /**
     * Folder restriction taken from prefs, or null for none; every song-list query gets it, and a
     * change restarts the loader.
     */
    String mediaFilter;

    ProgressDialog progressDialog;

    Drawable placeholderArt;
    /**
     * Reset in onActivityCreated and set once setCursor has handed a cursor to the adapter.
     */
    boolean cursorLoaded;
    GenreAdapter genreAdapter;
    Cursor cursor;
    /**
     * Set by skipProgress and carried through saved state; one of the conditions of
     * restoreSelectionScroll.
     */
    private boolean showContent;
    /**
     * Created at most once per instance, on the first non-empty cursor; later cursors do not
     * preload again.
     */
    private GenreArtPreloadTask mosaicTask;
    String selectedGenreName;
    long selectedGenreId;
    /**
     * Parallel to selectedIds: the favorites action reads both with the same index, so they must
     * have equal length and matching order.
     */
    int[] selectedPositions;
    long[] selectedIds;
    SkinHelper themeIcons;
    /**
     * Snapshot of the settings change counter; onResume reloads settings only when the counter has
     * moved.
     */
    private int lastSettingsVersion;
    /**
     * Grid column width in pixels, used as both width and height of requested art.
     */
    int artSize;
    boolean rememberPosition;
    /**
     * Guard that keeps restoreSelectionScroll to a single post.
     */
    boolean selectionRestored;
    /**
     * Current filter query, or null when unfiltered; setCommand turns an empty string into null.
     */
    String filterText;

    /**
     * Last reported now-playing identity; onTrackUpdate compares against it to skip redundant
     * redraws.
     */
    private int nowPlayingType;
    private long nowPlayingId;
    private long nowPlayingSourceId;
    private long nowPlayingExtraId;
    private String nowPlayingName;

    private GenreArtLoadTask artLoadTask;
    /**
     * Registered in onResume and unregistered in onPause, so art updates are only taken while the
     * fragment is resumed.
     */
    private final BroadcastReceiver artUpdateReceiver = new ArtUpdateReceiver(this);
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView.
     */
    private final BroadcastReceiver mediaScanReceiver = new MediaUnmountReceiver(this);
    private final AdapterView.OnItemClickListener itemClickListener = new GenreItemClickListener2(this);
    final ActionMode.Callback actionModeCallback = new GenreActionModeCallback2(this);
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new GenreItemLongClickListener2(this);
    private final AbsListView.OnScrollListener scrollListener = new GenreScrollListener2(this);

    /**
     * The count picks the plural form and also fills the format argument, e.g. 3 gives the plural
     * text containing 3.
     */
    final void showArtSuccess(int count) {
        String s = getResources().getQuantityString(R.plurals.genreart_success, count, count);
        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaves out play, enqueue or play-next when it equals the configured click action in
     * pickMode; browse only for a single selection whose click action is not browse_tracks; art
     * management only for a single selection without hideArtOption. The item ids are handled in
     * handleActionItem.
     */
    final void buildActionMenu(Menu menu, boolean singleSelection, boolean hideArtOption) {
        menu.clear();
        if (!"play".equals(pickMode)) {
            menu.add(0, 5, 0, R.string.play_selection).setIcon(themeIcons.getPlayIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"enqueue".equals(pickMode)) {
            menu.add(0, 12, 0, R.string.enqueue).setIcon(themeIcons.getEnqueueIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"play_next".equals(pickMode)) {
            menu.add(0, 77, 0, R.string.play_selection_next).setIcon(themeIcons.getPlayNextIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 39, 0, R.string.shuffle).setIcon(themeIcons.getShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !"browse_tracks".equals(pickMode)) {
            menu.add(0, 27, 0, R.string.browse).setIcon(themeIcons.getBrowseTracksIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(themeIcons.getAddPlaylistIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(themeIcons.getFavIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !hideArtOption) {
            menu.add(0, 42, 0, R.string.manage_genre_art).setIcon(themeIcons.getManageArtworkIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 36, 0, R.string.edit_item).setIcon(themeIcons.getEditIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 10, 0, R.string.delete_item).setIcon(themeIcons.getDeleteIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    // reloads the art of the visible cell showing the given genre
    final void updateGenreArt(String genreName, long genreId) {
        if (genreAdapter != null) {
            // Tells the host first, even when the genre has no cell on screen.
            host.onGenreArtChanged(genreId);
            // Only laid-out children are scanned, so a genre scrolled out of view is not touched
            // here.
            int childCount = gridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                GenreRowTag holder = (GenreRowTag) gridView.getChildAt(i).getTag();
                if (holder != null && holder.genreId == genreId) {
                    ImageView icon = holder.iconSecondary;
                    // Requests a square drawable of artSize per side; when none comes back, the
                    // placeholder is shown instead.
                    Drawable art = com.lanbetor.music.artwork.ArtworkCache.getIdCacheDDrawableDefault(activity, Long.valueOf(genreId), genreName, artSize, artSize).drawable;
                    if (art != null) {
                        icon.setImageDrawable(art);
                    } else {
                        icon.setImageDrawable(placeholderArt);
                    }
                    holder.artLoaded = true;
                    // Stops at the first cell whose genreId matches.
                    return;
                }
            }
        }
    }

    /**
     * Returns true for the ids that buildActionMenu adds; any other id finishes the action mode
     * and returns false. Cases 1, 10 and 42 keep the action mode open, because their dialogs
     * report back to onPlaylistChosen or onItemPicked, onConfirmed and onMenuItemPicked, which
     * still need the selection.
     */
    final boolean handleActionItem(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case 1: {
                AddToPlaylistDialog addDialog = AddToPlaylistDialog.newNowPlaying(themeIcons);
                addDialog.setTargetFragment(this, 0);
                addDialog.show(activity.getSupportFragmentManager(), "AddToPlaylistFragment");
                handled = true;
                break;
            }
            case 5: {
                // Expands every selected genre into its song ids under the folder filter and
                // starts playing at index 0.
                long[] list = MusicUtils.getSongListForGenres(activity, selectedIds, mediaFilter);
                MusicUtils.playAll(activity, list, 0);
                if (actionMode != null)
                    actionMode.finish();
                handled = true;
                break;
            }
            case 10: {
                int count = selectedIds.length;
                // One genre is named in the text; several use the plural count form; the
                // multiple-delete warning is appended in both cases.
                String desc = (count == 1 ? String.format(getString(R.string.delete_genre_desc), selectedGenreName)
                        : getResources().getQuantityString(R.plurals.Ngenresdelete_desc, count, Integer.valueOf(count)))
                        + getString(R.string.delete_multiple_warning);
                DeleteConfirmDialog deleteDialog = DeleteConfirmDialog.newInstance(themeIcons, desc);
                deleteDialog.setTargetFragment(this, 0);
                deleteDialog.show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
                handled = true;
                break;
            }
            case 12: {
                long[] list = MusicUtils.getSongListForGenres(activity, selectedIds, mediaFilter);
                MusicUtils.enqueue(activity, list);
                if (actionMode != null)
                    actionMode.finish();
                handled = true;
                break;
            }
            case 27:
                host.browse("browse_tracks", selectedGenreId, selectedGenreName, true);
                if (actionMode != null)
                    actionMode.finish();
                handled = true;
                break;
            case 36: {
                Intent editIntent = new Intent();
                editIntent.setClass(activity, EditActivity.class);
                long[] list;
                // A single genre also passes its name and id, and its songs come from the
                // single-genre query.
                if (selectedIds.length == 1) {
                    editIntent.putExtra("trackgenre", selectedGenreName);
                    editIntent.putExtra("genreid", selectedGenreId);
                    list = MusicUtils.getSongListForGenre(activity, selectedGenreId, mediaFilter);
                } else {
                    list = MusicUtils.getSongListForGenres(activity, selectedIds, mediaFilter);
                }
                editIntent.putExtra("trackids", list);
                // Request code 36 is matched in onActivityResult, which applies the tag-edit
                // result.
                startActivityForResult(editIntent, 36);
                if (actionMode != null)
                    actionMode.finish();
                handled = true;
                break;
            }
            case 39: {
                long[] list = MusicUtils.getSongListForGenres(activity, selectedIds, mediaFilter);
                MusicUtils.shuffleAll(activity, list);
                if (actionMode != null)
                    actionMode.finish();
                handled = true;
                break;
            }
            case 42: {
                // The dialog is told whether the selected genre name already has art.
                GenreArtDialog artDialog = GenreArtDialog.newInstance(themeIcons, GenreArtwork.hasGenreArt(selectedGenreName));
                artDialog.setTargetFragment(this, 0);
                artDialog.show(activity.getSupportFragmentManager(), "ManageIllustrationFragment");
                handled = true;
                break;
            }
            case 72: {
                ArtworkCache favorites = ArtworkCache.getInstance(activity);
                for (int i = 0; i < selectedPositions.length; i++) {
                    // Moves the shared cursor to each selected row to read its name, and pairs it
                    // with selectedIds at the same index.
                    cursor.moveToPosition(selectedPositions[i]);
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    LibraryHost libraryHost = host;
                    favorites.addItem(-3, name, selectedIds[i], name, -1L, -1L);
                    // The host is notified once per added genre, inside the loop.
                    libraryHost.onFavoritesChanged();
                }
                String s = getResources().getQuantityString(R.plurals.Ngenrestofavorites, selectedPositions.length, selectedPositions.length);
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                if (actionMode != null)
                    actionMode.finish();
                handled = true;
                break;
            }
            case 77: {
                long[] list = MusicUtils.getSongListForGenres(activity, selectedIds, mediaFilter);
                MusicUtils.addToQueue(activity, list, 1);
                if (actionMode != null)
                    actionMode.finish();
                handled = true;
                break;
            }
            default:
                if (actionMode != null)
                    actionMode.finish();
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Reads id and name at the row through the shared cursor; with no cursor it does nothing and
     * the previous selection stays.
     */
    final void setSelectedGenre(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            selectedGenreId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            selectedGenreName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        }
    }

    /**
     * On startup the loader is not restarted, because onActivityCreated will init it with the
     * filter that is already current.
     */
    private void refreshSettings(boolean startup) {

        pickMode = prefs.getGenreClickAction();

        artEnabled = prefs.isGenreAutoArtDownload();

        String oldFilter = mediaFilter;
        if (prefs.isMusicFolderActivation())
            mediaFilter = prefs.getMusicFolder();
        else
            mediaFilter = null;
        // Restarts only when the filter changed: "/a" to null or to "/b", or null to "/a"; null to
        // null and "/a" to "/a" leave the loader alone.
        if (!startup && ((oldFilter != null && !oldFilter.equals(mediaFilter)) || (oldFilter == null && mediaFilter != null)))
            getLoaderManager().restartLoader(0, null, loaderCallbacks);

    }

    /**
     * Sets an empty arguments bundle.
     */
    public static GenreFragment2 newInstance() {
        GenreFragment2 f = new GenreFragment2();

        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Needs both the adapter and an active action mode; the count chooses the plural title.
     */
    final void updateSelectionTitle() {
        int selected = genreAdapter.getSelectedCount();
        String s = getResources().getQuantityString(R.plurals.Ngenresselected, selected, selected);
        actionMode.setTitle(s);
    }

    final void updateEmptyView() {
        String title, subtitle;
        // With a filter, the empty view names the query and suggests checking spelling; without
        // one it reports that there are no genres.
        if (filterText != null) {
            title = String.format(getString(R.string.empty_results), filterText);
            subtitle = getString(R.string.empty_check_spelling);
            setEmptyView(themeIcons.getFlagIcon(),
                    title, themeIcons.getEmptyTextColor(),
                    subtitle, themeIcons.getEmptySubtextColor());

        } else {
            title = getString(R.string.empty_genres);
            subtitle = getString(R.string.empty_transfer_music);
            setEmptyView(themeIcons.getFlagIcon(),
                    title, themeIcons.getEmptyTextColor(),
                    subtitle, themeIcons.getEmptySubtextColor());
        }
    }

    final void showArtCleared() {
        Toast.makeText(activity, getResources().getString(R.string.genreart_cleared), Toast.LENGTH_SHORT).show();
    }

    /**
     * Gathers every genre id in the cursor and expands them into song ids under the folder filter.
     * Returns null for a missing or empty cursor, so callers must check it; the cursor is left
     * past its last row.
     */
    private long[] getAllIds() {
        long[] tmplist = null;
        if (cursor != null && cursor.getCount() > 0) {
            tmplist = new long[cursor.getCount()];
            int i = 0;
            cursor.moveToFirst();
            final int idcolidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
            while (!cursor.isAfterLast()) {
                tmplist[i++] = cursor.getLong(idcolidx);
                cursor.moveToNext();
            }
            tmplist = MusicUtils.getSongListForGenres(activity, tmplist, mediaFilter);
        }
        return tmplist;
    }

    /**
     * Runs at most once per instance. It waits for skipProgress() to set showContent, for the placeholder
     * art and for a cursor. The work is posted so it runs after the grid has laid out.
     */
    final void restoreSelectionScroll() {
        if (showContent && !selectionRestored && placeholderArt != null && cursor != null) {
            // The flag is set before posting, so calls made before the runnable runs do not post
            // again.
            selectionRestored = true;
            gridView.post(new GenreRefreshRunnable2(this));
        }
    }

    final void restoreScrollPosition() {
        // Skipped while filtered, since onPause only saves the position of the unfiltered grid.
        if (rememberPosition && filterText == null && gridView != null) {
            gridView.setSelection(firstVisiblePosition);
        }
    }

    final void showArtFailure() {
        Toast.makeText(activity, getResources().getString(R.string.genreart_failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the art dialog's choices: 21 runs a batch art search, 22 opens the genre art picker,
     * 43 opens a system image chooser, 74 opens the cropper, and 23 posts ART_UPDATED carrying the
     * genre name and id. Request codes 22, 43 and 74 come back to onActivityResult, which reads
     * the current selection again.
     */
    @Override
    public final void onMenuItemPicked(int menuId) {
        switch (menuId) {
            case 21:
                new BatchArtworkTask(activity, selectedGenreId, selectedGenreName, new ArtworkSearchTask(this, selectedGenreName, selectedGenreId)).execute();
                if (actionMode != null)
                    actionMode.finish();
                break;
            case 22:
                Bundle bb = new Bundle();
                bb.putString("genre", selectedGenreName);
                bb.putLong("genreid", selectedGenreId);
                Intent intent = new Intent();
                intent.setClass(activity, GenreArtPickerActivity.class);
                intent.putExtras(bb);
                startActivityForResult(intent, 22);
                if (actionMode != null)
                    actionMode.finish();
                break;
            case 43:
                Intent coverIntent = new Intent();
                coverIntent.setType("image/*");
                coverIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(coverIntent, getString(R.string.pick_art_app)), 43);
                if (actionMode != null)
                    actionMode.finish();
                break;
            case 74:
                Bundle bc = new Bundle();
                bc.putString("genre", selectedGenreName);
                bc.putLong("genreid", selectedGenreId);
                Intent cropperIntent = new Intent();
                cropperIntent.setClass(activity, ArtCropperActivity.class);
                cropperIntent.putExtras(bc);
                startActivityForResult(cropperIntent, 74);
                if (actionMode != null)
                    actionMode.finish();
                break;
            case 23:
                Intent sampleintent = new Intent();
                sampleintent.putExtra("genre", selectedGenreName);
                sampleintent.putExtra("genreid", selectedGenreId);
                Message msg = handler.obtainMessage(ART_UPDATED);
                msg.obj = sampleintent;
                handler.sendMessage(msg);
                if (actionMode != null)
                    actionMode.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public final void onTrackUpdate(int type, long mediaId, long itemId, long trackId, String title) {
        // Redraws only when type or one of the three ids changes; a new title alone is stored only
        // together with such a change.
        if (type != nowPlayingType || mediaId != nowPlayingId || itemId != nowPlayingSourceId || trackId != nowPlayingExtraId) {
            nowPlayingType = type;
            nowPlayingId = mediaId;
            nowPlayingSourceId = itemId;
            nowPlayingExtraId = trackId;
            nowPlayingName = title;
            if (gridView != null)
                gridView.invalidateViews();
        }
    }

    @Override
    public final void onPlaylistChosen(int itempos, Uri uri) {
        // The playlist id is the last path segment of the uri, parsed as a long; a null uri adds
        // nothing and only closes the action mode.
        if (uri != null) {
            long[] idList = MusicUtils.getSongListForGenres(activity, selectedIds, mediaFilter);
            MusicUtils.addToPlaylist(activity, idList, Long.parseLong(uri.getLastPathSegment()));
        }
        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public final void onItemPicked(int mode, String title, long modeid) {
        switch (mode) {
            // The action mode stays open, so the selection is still there when the new playlist
            // comes back through ADDTOPLAYLIST.
            case CREATEPLAYLIST:
                CreatePlaylistDialog dial = CreatePlaylistDialog.newInstance(themeIcons);
                dial.setTargetFragment(this, 0);
                activity.getSupportFragmentManager().beginTransaction().add(dial, "CreatePlaylistFragment").commit();
                break;
            case ADDTOPLAYLIST:
                long[] tmplist = MusicUtils.getSongListForGenres(activity, selectedIds, mediaFilter);
                MusicUtils.addToNamedPlaylist(activity, tmplist, title, modeid);
                if (actionMode != null)
                    actionMode.finish();
                break;

            case 12:
                long[] ids = MusicUtils.getSongListForGenres(activity, selectedIds, mediaFilter);
                MusicUtils.enqueue(activity, ids);
                if (actionMode != null)
                    actionMode.finish();
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing until the adapter exists. The preload reads columns 0 and 1 by position, so the
     * loader's projection must put the id first and the name second; a 3-row cursor gives two
     * arrays of 3.
     */
    public final void setCursor(Cursor cursor) {
        if (genreAdapter != null) {
            if (cursor != null && cursor.getCount() > 0 && mosaicTask == null) {
                long[] genreids = new long[cursor.getCount()];
                String[] genrenames = new String[cursor.getCount()];
                cursor.moveToFirst();
                for (int i = 0; i < genreids.length; i++) {
                    genreids[i] = cursor.getLong(0);
                    genrenames[i] = cursor.getString(1);
                    cursor.moveToNext();
                }

                mosaicTask = new GenreArtPreloadTask(activity, genreids, genrenames, artSize, artEnabled);
                mosaicTask.execute();
            }
            // The field is set before swapping, so the adapter and the selection helpers use the
            // same cursor.
            this.cursor = cursor;
            genreAdapter.swapCursor(cursor);
            // Stores the genre count only for the unfiltered list.
            if (rememberPosition && filterText == null && cursor != null) {
                prefs.setNumGenres(cursor.getCount());
            }

            LibraryHost libraryHost = host;
            if (cursor != null) {
                cursor.getCount();
            }
            libraryHost.updateActionBar(this, filterText);

            // This may be the last condition restoreSelectionScroll was waiting for.
            restoreSelectionScroll();
            genreAdapter.enableSections();
            cursorLoaded = true;
        }
    }

    @Override
    public final void setCommand(String command) {
        // Empty input is treated as null. Filter "rock" with command "" clears the filter and
        // reloads; null with null does nothing, and "rock" with "rock" does nothing.
        if (TextUtils.isEmpty(command))
            command = null;
        if ((command != null || filterText != null) &&
                (command == null || !command.equals(filterText))) {
            filterText = command;
            updateEmptyView();
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }

    @Override
    public final String[] getPlaylistNames() {
        // Shows the working title until the first cursor arrives.
        if (cursor == null) {
            return new String[]{getString(R.string.working_genres), null};
        }
        return new String[]{getString(R.string.genres_title), null};
    }

    @Override
    public final boolean navigateUp() {
        return false;
    }

    @Override
    public final int getFilterHint() {
        return R.string.filter_genres;
    }

    @Override
    public final void onConfirmed() {
        long[] ids = MusicUtils.getSongListForGenres(activity, selectedIds, mediaFilter);

        DeleteFragment deleteFragment = (DeleteFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
        // An existing worker under the tag is replaced in the same transaction, so one fragment
        // holds the tag at a time.
        if (deleteFragment != null) {
            DeleteFragment newFragment = DeleteFragment.newInstance(ids);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(deleteFragment);
            transaction.add(newFragment, "DeleteItemsWorker");
            transaction.commit();
        } else {
            deleteFragment = DeleteFragment.newInstance(ids);
            activity.getSupportFragmentManager().beginTransaction().add(deleteFragment, "DeleteItemsWorker").commit();
        }

        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public final void skipProgress() {
        // Marks the content as ready and tries the pending scroll restore.
        showContent = true;
        restoreSelectionScroll();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set up the receivers
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
        // With a data scheme set, only intents carrying a file: uri match this filter.
        filter.addDataScheme("file");
        activity.registerReceiver(mediaScanReceiver, filter);

        cursorLoaded = false;

        gridView = getGridView();
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemLongClickListener);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setFadingEdgeLength(0);
        gridView.setFastScrollEnabled(true);
        if (Build.VERSION.SDK_INT >= 16)
            gridView.setVerticalScrollBarEnabled(false);

        gridView.setOnScrollListener(scrollListener);
        // The icons must be available before the progress drawable and the adapter are set up.
        themeIcons = ((ViewFactoryProvider) activity).getViewFactory();
        ProgressBar pb = (ProgressBar) getView().findViewById(android.R.id.progress);

        pb.setIndeterminateDrawable(themeIcons.getProgressDrawable());

        // Started at most once per instance; the task is cancelled in onDestroy.
        if (artLoadTask == null) {
            artLoadTask = new GenreArtLoadTask(this);
            if (Build.VERSION.SDK_INT >= 11)
                artLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                artLoadTask.execute();
        }

        // make a new list adapter for the data
        if (!showContent || !selectionRestored) {
            if (Build.VERSION.SDK_INT >= 11)
                genreAdapter = new GenreAdapter(this, new String[0], new int[0]);
            else
                genreAdapter = new GenreAdapter(this, new String[0], new int[0]);
            setGridShown(false);
        }

        // initLoader reuses an existing loader for id 0 instead of reloading.
        getLoaderManager().initLoader(0, null, loaderCallbacks);

        // The action mode is started before the saved positions and ids are applied, then its menu
        // and title are refreshed from the restored selection.
        if (savedInstanceState != null && savedInstanceState.getBoolean("multimode", false)) {
            actionMode = activity.startActionMode(actionModeCallback);
            genreAdapter.toggleSelections(savedInstanceState.getIntArray("pos"), savedInstanceState.getLongArray("ids"));
            actionMode.invalidate();
            updateSelectionTitle();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 36:
                if (resultCode == Activity.RESULT_OK)
                    MusicUtils.handleTagEditResult(activity, data, true);
                break;
            // Cases 22 and 74 post GENPLAYLIST with the current selection only when the result
            // extras report success.
            case 22:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.getBoolean("success")) {
                        Intent diagintent = new Intent();
                        diagintent.putExtra("genre", selectedGenreName);
                        diagintent.putExtra("genreid", selectedGenreId);
                        Message msg = handler.obtainMessage(GENPLAYLIST);
                        msg.obj = diagintent;
                        handler.sendMessage(msg);
                    }
                }
                break;
            case 74:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.getBoolean("success")) {
                        Intent diagintent = new Intent();
                        diagintent.putExtra("genre", selectedGenreName);
                        diagintent.putExtra("genreid", selectedGenreId);
                        Message msg = handler.obtainMessage(GENPLAYLIST);
                        msg.obj = diagintent;
                        handler.sendMessage(msg);
                    }
                }
                break;
            case 43:
                if (resultCode == Activity.RESULT_OK) {
                    // The progress dialog cannot be cancelled; onDestroy dismisses it if it is
                    // still open.
                    progressDialog = ProgressDialog.show(activity, "",
                            getString(R.string.dialog_saving_genre_art), true, false);
                    // Saves the chosen image uri as art for the selected genre, reporting back
                    // through the download callback.
                    ArtworkSaveTask task = new ArtworkSaveTask(activity, selectedGenreId, selectedGenreName, data.getData(), new GenreDownloadCallback(this, selectedGenreId, selectedGenreName));
                    task.execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be both a SherlockFragmentActivity and a LibraryHost, or the casts
        // throw ClassCastException.
        this.activity = (SherlockFragmentActivity) activity;
        this.host = (LibraryHost) activity;

        // prefs is created here so that onCreate can already read settings.
        prefs = PlayerSettings.create(this.activity, true);
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Restores the selection, the filter and the content flag saved in onSaveInstanceState.
        if (icicle != null) {
            selectedGenreId = icicle.getLong("selectedgenreid");
            selectedGenreName = icicle.getString("selectedgenrename");
            selectedPositions = icicle.getIntArray("selectedgenrepos");
            selectedIds = icicle.getLongArray("selectedgenreids");
            filterText = icicle.getString("filter");
        showContent = icicle.getBoolean("showcontent",false);
        }
        rememberPosition = true;

        refreshSettings(true);
        // The counter snapshot is taken after refreshSettings, so onResume only reloads after a
        // later change.
        lastSettingsVersion = PlayerSettings.getChangeCount();
        artSize = ArtworkHelper2.getGridColumnWidth(activity);

        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        themeIcons = ((ViewFactoryProvider) activity).getViewFactory();
        // Both items are in group 2 with orders 202 and 203 and never shown as actions; their ids
        // are handled in onOptionsItemSelected.
        menu.add(2, 49, 202, R.string.play_all).setIcon(themeIcons.getPlayClipIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, 9, 203, R.string.shuffle_all).setIcon(themeIcons.getMenuShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        // Clears the queue first so pending messages do not reach a destroyed fragment.
        handler.removeCallbacksAndMessages(null);

        if (artLoadTask != null)
            artLoadTask.cancel(true);
        if (mosaicTask != null)
            mosaicTask.cancel(true);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (actionMode != null)
            actionMode.finish();

        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Pairs with the registration in onActivityCreated.
        activity.unregisterReceiver(mediaScanReceiver);
        super.onDestroyView();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Shuffle all and play all report the item as handled even when getAllIds returns null
            // and nothing plays.
            case 9:
                long[] list = getAllIds();
                if (list != null)
                    MusicUtils.shuffleAll(activity, list);
                handled = true;
                break;
            case 49:
                list = getAllIds();
                if (list != null)
                    MusicUtils.playAll(activity, list, 0);
                handled = true;
                break;

            // Id 70 is not added by this class's menu and starts the multi-select action mode.
            case 70:
                actionMode = activity.startActionMode(actionModeCallback);
                updateSelectionTitle();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public final void onPause() {
        // Pairs with the registration in onResume.
        activity.unregisterReceiver(artUpdateReceiver);

        // The position is kept only for the unfiltered grid, matching restoreScrollPosition.
        if (rememberPosition && filterText == null) {
            if (gridView != null)
                firstVisiblePosition = gridView.getFirstVisiblePosition();
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tbig.lanbetor.genreartupdate");
        activity.registerReceiver(artUpdateReceiver, intentFilter);

        // Reloads settings only if some setting changed since the last snapshot.
        int settingsCount = lastSettingsVersion;
        lastSettingsVersion = PlayerSettings.getChangeCount();
        if (settingsCount != lastSettingsVersion) {
            refreshSettings(false);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // need to store the selected item so we don't lose it in case of
        // a recreate
        outState.putLong("selectedgenreid", selectedGenreId);
        outState.putString("selectedgenrename", selectedGenreName);
        outState.putIntArray("selectedgenrepos", selectedPositions);
        outState.putLongArray("selectedgenreids", selectedIds);
        // The selection-mode keys are written only when an adapter exists; onActivityCreated reads
        // "multimode" with a default of false.
        if (genreAdapter != null) {
            outState.putBoolean("multimode", genreAdapter.isSelectionMode());
            outState.putLongArray("ids", genreAdapter.getSelectedIds());
            outState.putIntArray("pos", genreAdapter.getSelectedPositions());
        }
        outState.putString("filter", filterText);
        outState.putBoolean("showcontent", showContent);
        super.onSaveInstanceState(outState);
    }
}
