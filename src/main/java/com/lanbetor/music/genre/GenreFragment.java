/*
 * Shows the genres of the music library in a list and runs playback, playlist, favorites,
 * tag-edit, delete and genre-artwork actions on the genres the user selects. Genre rows arrive as
 * a cursor from the loader callbacks and pass through setCursor, which starts an artwork preload,
 * swaps the cursor into the adapter and restores the scroll position. Selected genres are kept in
 * selectedIds, selectedPositions, selectedGenreId and selectedGenreName; the action mode, dialogs
 * and activity results all read these fields and turn the genre ids into track ids through
 * MusicUtils. Lifecycle order matters: onAttach sets the activity and settings, onCreate reads
 * saved state and settings, onActivityCreated builds the list, adapter and loader, and the
 * broadcast receivers are registered and unregistered in matched lifecycle pairs.
 */
package com.lanbetor.music.genre;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lanbetor.music.DeleteFragment;
import com.lanbetor.music.LibraryHost;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtCropperActivity;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkSaveTask;
import com.lanbetor.music.artwork.BatchArtworkTask;
import com.lanbetor.music.artwork.GenreArtPreloadTask;
import com.lanbetor.music.artwork.GenreArtwork;
import com.lanbetor.music.dialogs.AddToPlaylistDialog;
import com.lanbetor.music.dialogs.CreatePlaylistDialog;
import com.lanbetor.music.dialogs.DeleteCallback;
import com.lanbetor.music.dialogs.DeleteConfirmDialog;
import com.lanbetor.music.dialogs.ItemPickCallback;
import com.lanbetor.music.dialogs.ListProgressFragment;
import com.lanbetor.music.dialogs.GenreArtDialog;
import com.lanbetor.music.dialogs.MenuActionListener;
import com.lanbetor.music.dialogs.PlaylistCallback;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;
import com.lanbetor.music.tageditor.EditActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GenreFragment extends ListProgressFragment implements PlaybackListener, ItemPickCallback, PlaylistCallback, DeleteCallback, MenuActionListener {
    /**
     * Set by skipProgress and kept across recreation; together with selectionRestored it decides
     * whether onActivityCreated keeps the current adapter or builds a new one and hides the list.
     */
    private boolean showContent;
    /**
     * Always set to true in onCreate, so the shared static scroll snapshot is used whenever no
     * filter is active.
     */
    private boolean rememberPosition;
    /**
     * Snapshot of PlayerSettings.getChangeCount(); onResume compares against it so refreshSettings
     * runs only after some setting changed.
     */
    private int lastSettingsVersion;
    /**
     * The action that matches this value is left out of the action menu. For example, "play" hides
     * Play selection and "browse_tracks" hides Browse.
     */
    String genreClickAction;
    boolean genreAutoArtDownload;
    /**
     * Null when folder activation is off; passed to every song-list lookup so the resulting track
     * ids are limited to this folder.
     */
    String musicFolder;
    /**
     * Null means no filter. setCommand turns an empty string into null, so code can test for null
     * alone.
     */
    String filterText;
    /**
     * A ConcurrentHashMap is created in onCreate and handed to the preload task, which fills it
     * off the UI thread.
     */
    Map artResults;
    /**
     * Pixel size of the default list dimension; it is used as both the width and the height of
     * genre artwork.
     */
    int artSize;
    private GenreArtPreloadTask preloadTask;
    private GenreArtLoadTask2 artLoadTask;
    private int nowPlayingType;
    private long nowPlayingSourceId;
    private long nowPlayingExtraId;
    private long nowPlayingId;
    private String nowPlayingName;
    /**
     * Static, so every instance in the process shares one snapshot and it outlives fragment
     * recreation; savePosition writes it only while rememberPosition is set and no filter is
     * active.
     */
    private static int savedFirstPos;
    private static int savedFirstTop;
    /**
     * Scroll position from just before filtering began. setCommand copies it back into
     * coursePos/finePos when the filter is cleared.
     */
    private int savedCoursePos;
    private int savedFinePos;
    /**
     * Adapter position and pixel offset of the first visible row. A value of -1 means unknown, and
     * restorePosition then falls back to the static snapshot or to the top.
     */
    private int coursePos = -1;
    private int finePos = -1;
    /**
     * Registered only between onResume and onPause.
     */
    private final BroadcastReceiver artUpdateReceiver = new GenreDataReceiver(this);
    /**
     * Receives messages 16427 and 16428, whose obj is an intent carrying the selected genre name
     * and id; onDestroy drops every pending message.
     */
    Handler handler = new GenreMessageHandler(this);

    SkinHelper skinHelper;
    PlayerSettings settings;
    boolean selectionRestored;
    GenreListAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Parallel to selectedIds: index i of both arrays names the same genre, and the favorites
     * action relies on this.
     */
    int[] selectedPositions;
    long[] selectedIds;
    Cursor cursor;
    boolean cursorLoaded;
    private final AdapterView.OnItemClickListener itemClickListener = new GenreItemClickListener(this);
    final ActionMode.Callback actionModeCallback = new GenreActionModeCallback(this);
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new GenreItemLongClickListener(this);
    private final AbsListView.OnScrollListener scrollListener = new GenreScrollListener(this);
    final LoaderManager.LoaderCallbacks loaderCallbacks = new GenreLoaderCallbacks(this);
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView.
     */
    private final BroadcastReceiver mediaScanReceiver = new GenreMediaReceiver(this);

    /**
     * restoreSelectionScroll waits until this is non-null; updateGenreArt also shows it when the
     * cache has no art for a genre.
     */
    Drawable placeholderArt;

    SherlockFragmentActivity activity;
    ListView listView;
    LibraryHost libraryHost;

    /**
     * Single-genre target for browse, edit, delete text and artwork actions; selectGenreAt fills
     * it from the cursor, and it is saved with the instance state.
     */
    long selectedGenreId;
    String selectedGenreName;

    ActionMode actionMode;

    /**
     * count is passed twice: once to pick the plural form and once as the format argument.
     */
    final void showArtSuccess(int count) {
        String message = getResources().getQuantityString(R.plurals.genreart_success, count, count);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The menu is cleared first so that repeated invalidation rebuilds it without duplicates. Each
     * item id matches a case in handleActionItem. Example: genreClickAction "enqueue" with a
     * single selection and hideArtOption false gives Play, Play next, Shuffle, Browse, Add to
     * playlist, Favorites, Manage art, Edit and Delete.
     */
    final void populateActionMenu(Menu menu, boolean singleSelection, boolean hideArtOption) {
        menu.clear();
        if (!"play".equals(genreClickAction)) {
            menu.add(0, 5, 0, R.string.play_selection).setIcon(skinHelper.getPlayIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"enqueue".equals(genreClickAction)) {
            menu.add(0, 12, 0, R.string.enqueue).setIcon(skinHelper.getEnqueueIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"play_next".equals(genreClickAction)) {
            menu.add(0, 77, 0, R.string.play_selection_next).setIcon(skinHelper.getPlayNextIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 39, 0, R.string.shuffle).setIcon(skinHelper.getShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !"browse_tracks".equals(genreClickAction)) {
            menu.add(0, 27, 0, R.string.browse).setIcon(skinHelper.getBrowseTracksIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(skinHelper.getAddPlaylistIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(skinHelper.getFavIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !hideArtOption) {
            menu.add(0, 42, 0, R.string.manage_genre_art).setIcon(skinHelper.getManageArtworkIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 36, 0, R.string.edit_item).setIcon(skinHelper.getEditIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 10, 0, R.string.delete_item).setIcon(skinHelper.getDeleteIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    // Refreshes the artwork of the visible row showing the given genre.
    final void updateGenreArt(String genreName, long genreId) {
        // Runs only once the adapter exists. The host is told about the change, then only the
        // attached child rows are scanned, because rows outside the screen get fresh art when they
        // are bound again. The scan stops at the first row holding the genre id.
        if (adapter != null) {
            libraryHost.onGenreArtChanged(genreId);
            int childCount = listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                GenreRowViewHolder holder = (GenreRowViewHolder) listView.getChildAt(i).getTag();
                if (holder != null && holder.genreId == genreId) {
                    ImageView icon = holder.iconSecondary;
                    // The art is looked up by genre id at artSize in both dimensions; a null
                    // drawable falls back to placeholderArt.
                    Drawable art = ArtworkCache.getIdCacheEDrawableDefault(activity, Long.valueOf(genreId), genreName, artSize, artSize).drawable;
                    if (art != null) {
                        icon.setImageDrawable(art);
                        return;
                    }
                    icon.setImageDrawable(placeholderArt);
                    return;
                }
            }
        }
    }

    /**
     * Most cases turn selectedIds into track ids, filtered by musicFolder, before acting. Unknown
     * ids still close the action mode but return false so other handlers may take the item.
     */
    final boolean handleActionItem(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case 1: {
                // The action mode stays open here; the playlist callbacks of this class close it
                // after the user chooses.
                AddToPlaylistDialog fragment = AddToPlaylistDialog.newNowPlaying(skinHelper);
                fragment.setTargetFragment(this, 0);
                fragment.show(activity.getSupportFragmentManager(), "AddToPlaylistFragment");
                handled = true;
                break;
            }
            case 5: {
                long[] ids = MusicUtils.getSongListForGenres(activity, selectedIds, musicFolder);
                MusicUtils.playAll(activity, ids, 0);
                if (actionMode != null) {
                    actionMode.finish();
                }
                handled = true;
                break;
            }
            case 10: {
                // One genre gets a message naming it; several get a plural message with the count.
                // The warning is appended in both cases, and confirmation returns through
                // onConfirmed.
                int count = selectedIds.length;
                String message = (count == 1
                        ? String.format(getString(R.string.delete_genre_desc), selectedGenreName)
                        : getResources().getQuantityString(R.plurals.Ngenresdelete_desc, count, count))
                        + getString(R.string.delete_multiple_warning);
                DeleteConfirmDialog fragment = DeleteConfirmDialog.newInstance(skinHelper, message);
                fragment.setTargetFragment(this, 0);
                fragment.show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
                handled = true;
                break;
            }
            case 12: {
                long[] ids = MusicUtils.getSongListForGenres(activity, selectedIds, musicFolder);
                MusicUtils.enqueue(activity, ids);
                if (actionMode != null) {
                    actionMode.finish();
                }
                handled = true;
                break;
            }
            case 27:
                libraryHost.browse("browse_tracks", selectedGenreId, selectedGenreName, true);
                if (actionMode != null) {
                    actionMode.finish();
                }
                handled = true;
                break;
            case 36: {
                Intent intent = new Intent();
                intent.setClass(activity, EditActivity.class);
                long[] ids;
                // A single selection also passes the genre name and id to the editor; several
                // selections pass only the track ids. Request code 36 is handled in
                // onActivityResult.
                if (selectedIds.length == 1) {
                    intent.putExtra("trackgenre", selectedGenreName);
                    intent.putExtra("genreid", selectedGenreId);
                    ids = MusicUtils.getSongListForGenre(activity, selectedGenreId, musicFolder);
                } else {
                    ids = MusicUtils.getSongListForGenres(activity, selectedIds, musicFolder);
                }
                intent.putExtra("trackids", ids);
                startActivityForResult(intent, 36);
                if (actionMode != null) {
                    actionMode.finish();
                }
                handled = true;
                break;
            }
            case 39: {
                long[] ids = MusicUtils.getSongListForGenres(activity, selectedIds, musicFolder);
                MusicUtils.shuffleAll(activity, ids);
                if (actionMode != null) {
                    actionMode.finish();
                }
                handled = true;
                break;
            }
            case 42: {
                // The dialog is told whether the genre already has art, and the user's choice
                // comes back through onMenuItemPicked.
                GenreArtDialog fragment = GenreArtDialog.newInstance(skinHelper, GenreArtwork.hasGenreArt(selectedGenreName));
                fragment.setTargetFragment(this, 0);
                fragment.show(activity.getSupportFragmentManager(), "ManageIllustrationFragment");
                handled = true;
                break;
            }
            case 72: {
                com.lanbetor.music.cache.ArtworkCache favorites = com.lanbetor.music.cache.ArtworkCache.getInstance(activity);
                // The cursor is moved to each selected position to read the genre name, which is
                // paired with selectedIds at the same index; the host is told after each added
                // item.
                for (int i = 0; i < selectedPositions.length; i++) {
                    cursor.moveToPosition(selectedPositions[i]);
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    LibraryHost host = libraryHost;
                    favorites.addItem(-3, name, selectedIds[i], name, -1L, -1L);
                    host.onFavoritesChanged();
                }
                // The count shown is the number of selected positions, used for both the plural
                // choice and the number.
                String message = getResources().getQuantityString(R.plurals.Ngenrestofavorites, selectedPositions.length, selectedPositions.length);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                if (actionMode != null) {
                    actionMode.finish();
                }
                handled = true;
                break;
            }
            case 77: {
                long[] ids = MusicUtils.getSongListForGenres(activity, selectedIds, musicFolder);
                MusicUtils.addToQueue(activity, ids, 1);
                if (actionMode != null) {
                    actionMode.finish();
                }
                handled = true;
                break;
            }
            default:
                if (actionMode != null) {
                    actionMode.finish();
                }
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * With no cursor nothing changes, so the previous selection stays in the fields.
     */
    final void selectGenreAt(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            selectedGenreId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            selectedGenreName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        }
    }

    final void showArtCleared() {
        Toast.makeText(activity, getResources().getString(R.string.genreart_cleared), Toast.LENGTH_SHORT).show();
    }

    final void showArtFailure() {
        Toast.makeText(activity, getResources().getString(R.string.genreart_failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called with init true from onCreate, before initLoader, so no restart is attempted. Later
     * the loader restarts only when the folder changed. Example: "/music" to null restarts, null
     * to "/music" restarts, and null to null does not.
     */
    private void refreshSettings(boolean init) {
        genreClickAction = settings.getGenreClickAction();
        genreAutoArtDownload = settings.isGenreAutoArtDownload();

        String oldMusicFolder = musicFolder;
        musicFolder = settings.isMusicFolderActivation() ? settings.getMusicFolder() : null;
        if (!init && 
                ((oldMusicFolder != null && !oldMusicFolder.equals(musicFolder)) ||
                 (oldMusicFolder == null && musicFolder != null))) {
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }
    
    /**
     * While remembering and unfiltered, the static snapshot is refreshed and copied into the
     * current position; otherwise the current position is read straight from the list. finePos
     * keeps its old value when the list has no child. Passing save true also stores the result as
     * the pre-filter position.
     */
    private void savePosition(boolean save) {
        boolean restoredSource;
        if (rememberPosition && filterText == null && listView != null) {
            restoredSource = true;
            savedFirstPos = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            if (v != null) {
                savedFirstTop = v.getTop();
            }
        } else {
            restoredSource = false;
        }

        if (restoredSource) {
            coursePos = savedFirstPos;
            finePos = savedFirstTop;
        } else if (listView != null) {
            coursePos = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            if (v != null) {
                finePos = v.getTop();
            }
        }
        
        if (save) {
            savedCoursePos = coursePos;
            savedFinePos = finePos;
        }
    }

    public GenreFragment() {
    }

    public static GenreFragment newInstance() {
        GenreFragment fragment = new GenreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs both adapter and actionMode to be non-null.
     */
    final void updateSelectionTitle() {
        int count = adapter.getSelectionCount();
        String message = getResources().getQuantityString(R.plurals.Ngenresselected, count, count);
        actionMode.setTitle(message);
    }
    
    /**
     * If either value is still -1, the shared snapshot is used, or the top of the list while
     * filtered. Example: a new fragment with no filter and no earlier scroll restores to the
     * static values, which start at 0 and 0.
     */
    final void restorePosition() {
        if (coursePos == -1 || finePos == -1) {
            if (rememberPosition && filterText == null) {
                coursePos = savedFirstPos;
                finePos = savedFirstTop;
            } else {
                coursePos = 0;
                finePos = 0;
            }
        }
        listView.setSelectionFromTop(coursePos, finePos);
    }

    /**
     * With a filter the empty view quotes the filter text; without one it shows the no-genres
     * message.
     */
    final void updateEmptyView() {
        if (filterText != null) {
            String title = String.format(getString(R.string.empty_results), filterText);
            String subtitle = getString(R.string.empty_check_spelling);
            setEmptyView(skinHelper.getFlagIcon(), title, skinHelper.getEmptyTextColor(), subtitle, skinHelper.getEmptySubtextColor());
        } else {
            String title = getString(R.string.empty_genres);
            String subtitle = getString(R.string.empty_transfer_music);
            setEmptyView(skinHelper.getFlagIcon(), title, skinHelper.getEmptyTextColor(), subtitle, skinHelper.getEmptySubtextColor());
        }
    }

    /**
     * Collects every genre id in cursor order, then resolves them to track ids. It returns null
     * for a missing or empty cursor, and callers then do nothing. The loop leaves the cursor past
     * its last row, so other readers move to a position before reading.
     */
    private long[] getAllIds() {
        long[] list = null;
        if (cursor != null && cursor.getCount() > 0) {
            long[] cursorList = new long[cursor.getCount()];
            int i = 0;
            cursor.moveToFirst();
            int idColIndex = cursor.getColumnIndexOrThrow("_id");
            do {
                cursorList[i++] = cursor.getLong(idColIndex);
            } while (cursor.moveToNext());
            list = MusicUtils.getSongListForGenres(activity, cursorList, musicFolder);
        }
        return list;
    }

    /**
     * Fires at most once per adapter lifetime. It needs the content shown, the placeholder art
     * loaded and a cursor present, and it posts the runnable to the list's queue rather than
     * running it now. It returns true only when it posted, and setCursor then skips
     * restorePosition.
     */
    final boolean restoreSelectionScroll() {
        boolean result = false;
        if (showContent && !selectionRestored && placeholderArt != null && cursor != null) {
            selectionRestored = true;
            result = true;
            listView.post(new GenreRefreshRunnable(this));
        }
        return result;
    }
    
    /**
     * The title uses the working text until the first cursor arrives; the second entry is always
     * null.
     */
    @Override
    public final String[] getPlaylistNames() {
        return cursor == null ? 
                new String[] { getString(R.string.working_genres), null } : 
                new String[] { getString(R.string.genres_title), null };
    }
    
    /**
     * Rows are redrawn only when the type or one of the three ids changes; a new name alone is
     * stored but does not redraw.
     */
    @Override
    public final void onTrackUpdate(int type, long sourceId, long extraId, long trackId, String trackName) {
        if (type != nowPlayingType || 
                sourceId != nowPlayingSourceId || 
                extraId != nowPlayingExtraId || 
                trackId != nowPlayingId) {
            nowPlayingType = type;
            nowPlayingSourceId = sourceId;
            nowPlayingExtraId = extraId;
            nowPlayingId = trackId;
            nowPlayingName = trackName;
            if (listView != null) {
                listView.invalidateViews();
            }
        }
    }

    @Override
    public final void onConfirmed() {
        // Track ids are resolved at confirm time from the current selection. Any worker already
        // under the same tag is removed in the same transaction, so one worker at a time is
        // attached under that tag.
        long[] ids = MusicUtils.getSongListForGenres(activity, selectedIds, musicFolder);
        DeleteFragment fragment = (DeleteFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
        if (fragment != null) {
            DeleteFragment deleteFragment = DeleteFragment.newInstance(ids);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.add(deleteFragment, "DeleteItemsWorker");
            transaction.commit();
        } else {
            DeleteFragment deleteFragment = DeleteFragment.newInstance(ids);
            activity.getSupportFragmentManager().beginTransaction().add(deleteFragment, "DeleteItemsWorker").commit();
        }

        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Ids 22 and 74 start activities whose results reach onActivityResult; 23 posts message 16427
     * to the handler; 21 runs a batch artwork task with a callback bound to the selected genre; 43
     * opens the system chooser for image content, answered under request code 43.
     */
    @Override
    public final void onMenuItemPicked(int id) {
        switch (id) {
            case 22:
                Bundle bundle = new Bundle();
                bundle.putString("genre", selectedGenreName);
                bundle.putLong("genreid", selectedGenreId);
                Intent intent = new Intent();
                intent.setClass(activity, GenreArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 22);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;

            case 74:
                bundle = new Bundle();
                bundle.putString("genre", selectedGenreName);
                bundle.putLong("genreid", selectedGenreId);
                intent = new Intent();
                intent.setClass(activity, ArtCropperActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 74);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;

            case 23:
                intent = new Intent();
                intent.putExtra("genre", selectedGenreName);
                intent.putExtra("genreid", selectedGenreId);
                Message message = handler.obtainMessage(16427);
                message.obj = intent;
                handler.sendMessage(message);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            
            case 21:
                new BatchArtworkTask(activity, selectedGenreId, selectedGenreName, new GenreSelectionTask(this, selectedGenreName, selectedGenreId)).execute();
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            
            case 43:
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_art_app)), 43);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
                
            default:
                break;
        }
    }

    @Override
    public final void onPlaylistChosen(int id, Uri uri) {
        // The last path segment of the uri is parsed as the playlist id, so it must be numeric or
        // parseLong throws. A null uri adds nothing, but the action mode is still closed.
        if (uri != null) {
            long[] ids = MusicUtils.getSongListForGenres(activity, selectedIds, musicFolder);
            MusicUtils.addToPlaylist(activity, ids, Long.parseLong(uri.getLastPathSegment()));
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }
    
    @Override
    public final void onItemPicked(int position, String playlistName, long playlistId) {
        // Position 3 adds to an existing named playlist, 4 opens the create-playlist dialog and 12
        // enqueues.
        switch (position) {
            case 3:
                long[] ids = MusicUtils.getSongListForGenres(activity, selectedIds, musicFolder);
                MusicUtils.addToNamedPlaylist(activity, ids, playlistName, playlistId);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
                
            // No finish here: the create dialog reports back through onPlaylistChosen, which
            // closes the action mode.
            case 4:
                CreatePlaylistDialog dialog = CreatePlaylistDialog.newInstance(skinHelper);
                dialog.setTargetFragment(this, 0);
                activity.getSupportFragmentManager().beginTransaction().add(dialog, "CreatePlaylistFragment").commit();
                break;

            case 12:
                ids = MusicUtils.getSongListForGenres(activity, selectedIds, musicFolder);
                MusicUtils.enqueue(activity, ids);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
                
            default:
                break;
        }
    }

    public final void setCursor(Cursor cursor) {
        // Does nothing until onActivityCreated has built the adapter.
        if (adapter != null) {
            // The preload runs once per fragment instance because preloadTask is never reset. It
            // reads column 0 as the genre id and column 1 as the name, so the loader's projection
            // must keep that order.
            if (cursor != null && cursor.getCount() > 0 && preloadTask == null) {
                long[] ids = new long[cursor.getCount()];
                String[] names = new String[cursor.getCount()];
                cursor.moveToFirst();
                for (int ii = 0; ii < ids.length; ii++) {
                    ids[ii] = cursor.getLong(0);
                    names[ii] = cursor.getString(1);
                    cursor.moveToNext();
                }
                preloadTask = new GenreArtPreloadTask(activity, artResults, ids, names, musicFolder, artSize, genreAutoArtDownload);
                preloadTask.execute(new Void[0]);
            }
            
            this.cursor = cursor;

            adapter.swapCursor(cursor);

            // The genre count is stored only for unfiltered results, so a filtered count never
            // overwrites it.
            if (rememberPosition && filterText == null && cursor != null) {
                settings.setNumGenres(cursor.getCount());
            }

            LibraryHost host = libraryHost;
            if (cursor != null) {
                cursor.getCount();
            }
            host.updateActionBar(this, filterText);
            
            // If restoreSelectionScroll posted its runnable, that runnable handles positioning.
            // Otherwise the saved position is applied only once the first restore is done, as on
            // loads after a filter change.
            if (restoreSelectionScroll()) {
                // nothing
            } else {
                if (selectionRestored) {
                    restorePosition();
                }
            }
            adapter.enableSections();
            cursorLoaded = true;
        }
    }

    @Override
    public final void setCommand(String filterText) {
        // Example traces: null to "ro" saves the position as pre-filter and jumps to the top; "ro"
        // to "rock" jumps to the top; "rock" to "" becomes null and restores the pre-filter
        // position; the same text twice does nothing.
        if (TextUtils.isEmpty(filterText)) {
            filterText = null;
        }
        if (filterText != null || this.filterText != null) {
            if (filterText == null || !filterText.equals(this.filterText)) {
                // Restore the pre-filter position when the filter is cleared;
                // save the current position when filtering starts.
                if (this.filterText != null && filterText == null) {
                    coursePos = savedCoursePos;
                    finePos = savedFinePos;
                } else {
                    if (this.filterText == null && filterText != null) {
                        savePosition(true);
                    }
                    coursePos = 0;
                    finePos = 0;
                }
                this.filterText = filterText;
                updateEmptyView();
                // The empty view is updated before the loader restarts, so it already shows the
                // new filter text when results arrive.
                getLoaderManager().restartLoader(0, null, loaderCallbacks);
            }
        }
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
    public final void skipProgress() {
        // Marks the content as shown and tries the one-time selection restore, which also needs
        // the placeholder art and a cursor.
        showContent = true;
        restoreSelectionScroll();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void onActivityCreated(Bundle bundle) {
        // skinHelper must be set before the progress drawable and the adapter use it. The art load
        // task starts only once per instance, and loader init comes after the adapter exists so
        // setCursor has an adapter to fill.
        super.onActivityCreated(bundle);

        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
        // With a data scheme set, only broadcasts whose data is a file uri match, and this
        // includes the tag-modified action.
        f.addDataScheme("file");
        activity.registerReceiver(mediaScanReceiver, f);

        skinHelper = ((ViewFactoryProvider) activity).getViewFactory();

        cursorLoaded = false;

        listView = getListView();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        listView.setVerticalFadingEdgeEnabled(false);
        listView.setFadingEdgeLength(0);
        listView.setFastScrollEnabled(true);

        // From API 16 the vertical scroll bar is hidden, while fast scroll stays enabled.
        if (Build.VERSION.SDK_INT >= 16) {
            listView.setVerticalScrollBarEnabled(false);
        }

        listView.setOnScrollListener(scrollListener);
        
        ProgressBar pb = (ProgressBar) getView().findViewById(android.R.id.progress);
        pb.setIndeterminateDrawable(skinHelper.getProgressDrawable());

        if (artLoadTask == null) {
            artLoadTask = new GenreArtLoadTask2(this);
            if (Build.VERSION.SDK_INT >= 11) {
                // run on the thread pool rather than the serial executor
                artLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                artLoadTask.execute(new Void[0]);
            }
        }

        // When content was already shown and restored, the current adapter and visible list are
        // kept; otherwise a new empty adapter is built and the list hidden until data arrives.
        if (showContent && selectionRestored) {
            // the existing adapter is kept
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                adapter = new GenreListAdapter(this, new String[0], new int[0], (byte) 0);
            } else {
                adapter = new GenreListAdapter(this, new String[0], new int[0]);
            }
            setListShown(false);
        }

        getLoaderManager().initLoader(0, null, loaderCallbacks);

        // The multi-select state is rebuilt from the "multimode", "pos" and "ids" keys written in
        // onSaveInstanceState.
        if (bundle != null) {
            if (bundle.getBoolean("multimode", false)) {
                actionMode = activity.startActionMode(actionModeCallback);
                adapter.addSelections(bundle.getIntArray("pos"), bundle.getLongArray("ids"));
                actionMode.invalidate();
                updateSelectionTitle();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 36 passes successful tag edits to MusicUtils. Requests 74 and 22 post message
        // 16428 with the selected genre only when the result carries success true. Request 43
        // saves the picked image.
        switch (requestCode) {
            case 36:
                if (resultCode == Activity.RESULT_OK) {
                    MusicUtils.handleTagEditResult(activity, intent, true);
                }
                break;
            case 74:
            case 22:
                if (resultCode == Activity.RESULT_OK) {
                    boolean success = intent.getBooleanExtra("success", false);
                    if (success) {
                        intent = new Intent();
                        intent.putExtra("genre", selectedGenreName);
                        intent.putExtra("genreid", selectedGenreId);
                        Message message = handler.obtainMessage(16428);
                        message.obj = intent;
                        handler.sendMessage(message);
                    }
                }
                break;
            case 43:
                if (resultCode == Activity.RESULT_OK) {
                    // Indeterminate and not cancelable. It is kept in progressDialog so onDestroy
                    // can dismiss it if the fragment goes away during the save.
                    progressDialog = ProgressDialog.show(activity, "", getString(R.string.dialog_saving_genre_art), true, false);
                    ArtworkSaveTask task = new ArtworkSaveTask(activity, selectedGenreId, selectedGenreName, intent.getData(), new GenreArtDownloadCallback(this, selectedGenreId, selectedGenreName));
                    task.execute();
                }
                break;
        }
    }
    
    @Override
    public final void onAttach(Activity activity) {
        // The host activity must be both a SherlockFragmentActivity and a LibraryHost, or these
        // casts throw ClassCastException; onActivityCreated also casts it to ViewFactoryProvider.
        super.onAttach(activity);
        this.activity = (SherlockFragmentActivity) activity;
        this.libraryHost = (LibraryHost) activity;
        settings = PlayerSettings.create(this.activity, true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The keys read here match those written in onSaveInstanceState. Settings are read with
        // init true because the loader does not exist yet.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedCoursePos = savedInstanceState.getInt("lastlistposcoursebf");
            savedFinePos = savedInstanceState.getInt("lastlistposfinebf");
            coursePos = savedInstanceState.getInt("lastlistposcoursecur");
            finePos = savedInstanceState.getInt("lastlistposfinecur");
            selectedGenreId = savedInstanceState.getLong("selectedgenreid");
            selectedGenreName = savedInstanceState.getString("selectedgenrename");
            selectedPositions = savedInstanceState.getIntArray("selectedgenrepos");
            selectedIds = savedInstanceState.getLongArray("selectedgenreids");

            filterText = savedInstanceState.getString("filter");
            showContent = savedInstanceState.getBoolean("showcontent", false);
        }
        rememberPosition = true;
        refreshSettings(true);
        lastSettingsVersion = PlayerSettings.getChangeCount();
        
        artResults = new ConcurrentHashMap<>();
        Resources resources = getResources();
        artSize = resources.getDimensionPixelSize(R.dimen.default_list_dimen);

        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // skinHelper is fetched again here so the icons do not depend on onActivityCreated having
        // run first.
        skinHelper = ((ViewFactoryProvider) activity).getViewFactory();
        menu.add(2, 49, 202, R.string.play_all).setIcon(skinHelper.getPlayClipIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, 9, 203, R.string.shuffle_all).setIcon(skinHelper.getMenuShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public final void onDestroy() {
        // Pending handler messages are dropped and both art tasks are cancelled with interruption,
        // so no work touches the fragment after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (artLoadTask != null) {
            artLoadTask.cancel(true);
        }
        if (preloadTask != null) {
            preloadTask.cancel(true);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (actionMode != null) {
            actionMode.finish();
        }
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
        long[] ids;
        switch (item.getItemId()) {
            case 49:
                // Play all and shuffle all act on every listed genre. An empty list does nothing,
                // but the item still counts as handled.
                ids = getAllIds();
                if (ids != null) {
                    MusicUtils.playAll(activity, ids, 0);
                }
                return true;

            case 9:
                ids = getAllIds();
                if (ids != null) {
                    MusicUtils.shuffleAll(activity, ids);
                }
                return true;

            case 70:
                actionMode = activity.startActionMode(actionModeCallback);
                updateSelectionTitle();
                return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        // Pairs with the registration in onResume. The position is saved with save false, so the
        // pre-filter position is left alone.
        activity.unregisterReceiver(artUpdateReceiver);
        savePosition(false);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        
        IntentFilter f = new IntentFilter();
        f.addAction("com.tbig.lanbetor.genreartupdate");
        activity.registerReceiver(artUpdateReceiver, f);

        // Settings are refreshed only when the global change count moved since the last check.
        int newVersion = PlayerSettings.getChangeCount();
        if (lastSettingsVersion != newVersion) {
            lastSettingsVersion = newVersion;
            refreshSettings(false);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("lastlistposcoursebf", savedCoursePos);
        outState.putInt("lastlistposfinebf", savedFinePos);
        outState.putInt("lastlistposcoursecur", coursePos);
        outState.putInt("lastlistposfinecur", finePos);
        outState.putLong("selectedgenreid", selectedGenreId);
        outState.putString("selectedgenrename", selectedGenreName);
        outState.putIntArray("selectedgenrepos", selectedPositions);
        outState.putLongArray("selectedgenreids", selectedIds);

        // Selection state is saved only when an adapter exists; onActivityCreated reads these keys
        // to restart the action mode.
        if (adapter != null) {
            outState.putBoolean("multimode", adapter.isSelectionMode());
            outState.putLongArray("ids", adapter.getSelectedIds());
            outState.putIntArray("pos", adapter.getSelectedPositions());
        }
        
        outState.putString("filter", filterText);
        outState.putBoolean("showcontent", showContent);
        super.onSaveInstanceState(outState);
    }
}
