/*
 * Browses a folder tree of audio files as a list, with one row per folder or file taken from a
 * loader cursor, and draws album thumbnails rotated and layered between two frame drawables.
 * Loader results arrive in onCursorLoaded, which swaps the cursor into the adapter and shows the
 * list through tryShowContent once the drawables and a cursor all exist. A contextual action mode
 * builds its menu from the current selection, and handleActionItem sends each menu id to a
 * playback, playlist, favorites, tag, lyrics, share, art or delete action. Most of these actions
 * read selectedFolderPositions and selectedSongPositions against the shared cursor. Moving between
 * folders pushes and pops scroll positions on two parallel stacks. The lifecycle methods register
 * broadcast receivers, start background tasks, and save and restore the selection through the
 * state Bundle.
 */
package com.lanbetor.music.browse;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.lyrics.api.LyricsSource;
import com.lanbetor.music.DeleteFragment;
import com.lanbetor.music.FolderAlbumCountTask;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.PlaybackService;
import com.lanbetor.music.R;
import com.lanbetor.music.ShareTypeMap;
import com.lanbetor.music.ShareWorker;
import com.lanbetor.music.album.AlbumArtPickerActivity;
import com.lanbetor.music.album.AlbumGetInfoActivity;
import com.lanbetor.music.artwork.AlbumArtPreloadTask;
import com.lanbetor.music.artwork.AlbumArtSaveTask;
import com.lanbetor.music.artwork.AlbumBatchArtTask;
import com.lanbetor.music.artwork.ArtPickerActivity;
import com.lanbetor.music.artwork.AlbumArtHelper;
import com.lanbetor.music.artwork.ArtworkLoader;
import com.lanbetor.music.artwork.ArtBitmapResult;
import com.lanbetor.music.dialogs.AddToPlaylistDialog;
import com.lanbetor.music.dialogs.AlbumArtCallback;
import com.lanbetor.music.dialogs.CreatePlaylistDialog;
import com.lanbetor.music.dialogs.DeleteCallback;
import com.lanbetor.music.dialogs.DeleteConfirmDialog;
import com.lanbetor.music.dialogs.ItemPickCallback;
import com.lanbetor.music.dialogs.ListProgressFragment;
import com.lanbetor.music.dialogs.LyricsChoiceListener;
import com.lanbetor.music.dialogs.AlbumArtDialog;
import com.lanbetor.music.dialogs.PlaylistCallback;
import com.lanbetor.music.dialogs.ShareMusicDialog;
import com.lanbetor.music.dialogs.ShareTarget;
import com.lanbetor.music.dialogs.SongDetailsDialog;
import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.tageditor.EditActivity;

import java.io.File;
import java.util.LinkedList;

/**
 * The fragment sets itself as the target of the playlist, share, delete, art and lyrics dialogs it
 * opens, so their results come back through the interface methods below and act on the selected*
 * fields.
 */
public final class FolderBrowserFragment extends ListProgressFragment implements PlaybackListener, LyricsChoiceListener, ShareTarget, ItemPickCallback, PlaylistCallback, DeleteCallback, AlbumArtCallback {
    // Context
    SherlockFragmentActivity activity;
    /**
     * Holds the hosting activity cast in onAttach. It receives action bar updates, album art
     * change notices and favorites change notices.
     */
    PlaybackService callbacks;
    SkinHelper iconSet;
    /**
     * Created in onAttach, so it is ready before onCreate calls reloadSettings.
     */
    PlayerSettings preferences;
    /**
     * Snapshot of PlayerSettings.getChangeCount(). onResume compares the current count with it and
     * reloads settings only when they differ.
     */
    private int settingsChangeCount;
    /**
     * Columns for the song query in queryFolderContents, which the play all and shuffle all
     * options use.
     */
    private static final String[] songProjection = new String[] { "_id", "_data", "album_id", "album", "artist", "duration", "title" };
    /**
     * Column names of the browse rows. Handlers here look columns up by name with
     * getColumnIndexOrThrow, so a cursor missing AUDIO_ID, _data, FILE_NAME, artist,
     * NUMBER_TRACKS, album_id or FILE_TYPE throws at the first lookup.
     */
    static final String[] browseProjection = new String[] { "_id", "AUDIO_ID", "_data", "FILE_NAME", "artist", "duration", "NUMBER_TRACKS", "album_id", "FILE_TYPE" };

    // UI elements
    ListView listView;
    /**
     * Row height in pixels, read from resources in onCreate.
     */
    int listItemSize;
    /**
     * Drawn below and above the rotated art in refreshAlbumThumbnail. tryShowContent will not show
     * the list until both of these and defaultArtDrawable are set.
     */
    Drawable frontLayerDrawable, backLayerDrawable;
    Drawable placeholderDrawable, defaultArtDrawable, overlayDrawable;
    /**
     * Square thumbnail size in pixels. It is the size passed to the art cache lookup and, halved,
     * the pivot of rotationMatrix.
     */
    int thumbSize;
    /**
     * Rotates by 11 degrees about the centre of a thumbSize square. It is built in onCreate and is
     * only read after that.
     */
    private Matrix rotationMatrix;
    /**
     * Anti-aliasing is on so the rotated edges are smoothed, and bitmap filtering is off.
     */
    private Paint thumbPaint;
    /**
     * Insets for the art layer inside the LayerDrawable: they move it in from the left and up from
     * the bottom.
     */
    int thumbOffsetLeft, thumbOffsetBottom;
    /**
     * Shown while a picked image is saved as album art in onActivityResult. onDestroy dismisses it
     * and clears it.
     */
    ProgressDialog progressDialog;
    // Folder click action
    String clickAction;
    // Misc
    Drawable folderDrawable;
    /**
     * Created in onCreate, connected in onResume when not connected, and released in onDestroy.
     */
    LyricsSource lyricsSource;

    // Folder browser vars
    ActionMode actionMode; // Contextual action mode
    /**
     * Created in onActivityCreated only while content has not been shown. onCursorLoaded ignores
     * every cursor while this is null.
     */
    BrowseAdapter adapter;
    /**
     * Set by onCursorLoaded and shared by every position-based helper. Those helpers call
     * moveToPosition on it and leave it there, so no code may assume its current position.
     */
    Cursor cursor;

    // Current folder data
    File currentFolder;
    /**
     * The music folder when folder activation is on, otherwise null. When set, navigateUp stops at
     * it and reloadSettings and onCreate keep currentFolder inside it.
     */
    File rootFolder;
    private String musicFolderPath;
    // Selection data vars
    long selectedFileId, selectedAlbumId, selectedArtistId;
    /**
     * Cursor positions of the checked folders. This array and selectedSongPositions must both be
     * set, even if empty, before any action that reads them runs, because their length is read
     * directly.
     */
    int[] selectedFolderPositions;
    int[] selectedSongPositions;
    // Selection data strings
    String selectedArtistName, selectedAlbumName, selectedFileName;
    // Advanced album info
    String albumTrackCount, albumFirstYear, albumLastYear;
    // Current now playing data
    private int nowPlayingType;
    /**
     * Compared in onTrackUpdate, so the list is redrawn only when the type or an id actually
     * changes.
     */
    private long nowPlayingId, nowPlayingAlbumId, nowPlayingArtistId;
    String nowPlayingTitle;
    // File scroll position
    private boolean hasSavedScroll;
    /**
     * False asks restoreScrollPosition to apply scrollPosition and scrollOffset once.
     * popScrollState resets it to false.
     */
    private boolean scrollRestored;
    /**
     * Set when a reloaded cursor has more rows than the visible span. clearScrollPending resets
     * it.
     */
    boolean scrollPending;
    // Stack of positions
    LinkedList savedPositions = new LinkedList();
    LinkedList savedOffsets = new LinkedList();
    String selectedFilePath;
    String selectedFileType;
    /**
     * Only saved to and restored from the state Bundle in this code.
     */
    private boolean hasCover;
    // Settings
    boolean showTitles, useDefaultArt;
    /**
     * Set by skipProgress and kept across recreation. contentShown makes sure the content is shown
     * at most once per instance.
     */
    private boolean showContent;
    boolean contentShown, cursorLoaded;

    // Filter
    String filterText;
    /**
     * Messages 11117 and 11118 are posted to it with an Intent that carries the album id.
     * onDestroy removes all pending messages.
     */
    final Handler handler = new AlbumEventHandler(this);

    /**
     * The "selectedfolder" argument is read in onCreate only when there is no saved state, which
     * takes precedence.
     */
    public static FolderBrowserFragment newInstance(String selectedFolder) {
        FolderBrowserFragment f = new FolderBrowserFragment();

        Bundle args = new Bundle();
        args.putString("selectedfolder", selectedFolder);
        f.setArguments(args);

        return f;
    }

    // Must be called whenever preferences change
    private void reloadSettings(boolean onLoad) {
        clickAction = preferences.getFolderClickAction();
        showTitles = preferences.isDisplayTitleTag();
        useDefaultArt = preferences.isAlbumAutoArtDownload();
        String oldActivePath = musicFolderPath;
        if (preferences.isMusicFolderActivation()) {
            musicFolderPath = preferences.getMusicFolder();
        } else {
            musicFolderPath = null;
        }
        if (musicFolderPath != null) {
            rootFolder = new File(musicFolderPath + File.separator);
        } else {
            rootFolder = null;
        }
        // Prefix test on absolute paths: any folder at or below the root keeps its place, and only
        // one outside the root is reset to the root.
        if (!onLoad && currentFolder != null && rootFolder != null && !currentFolder.getAbsolutePath().startsWith(rootFolder.getAbsolutePath())) {
            currentFolder = rootFolder;
        }
        if (!onLoad && ((oldActivePath != null && !oldActivePath.equals(musicFolderPath)) || (oldActivePath == null && musicFolderPath != null))) {
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }

    /**
     * Either jumps once to the saved position or, on every later call, goes to the top. For
     * example, after popScrollState left position 12 and offset -30, the first call runs
     * setSelectionFromTop(12, -30) and sets scrollRestored, and the next reload goes to row 0.
     * With cursorReloading, scrollPending is set first if the cursor has more rows than the
     * visible span.
     */
    final void restoreScrollPosition(boolean cursorReloading) {
        if (cursorReloading && (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()) < cursor.getCount()) {
            scrollPending = true;
        }
        if (hasSavedScroll && !scrollRestored) {
            listView.setSelectionFromTop(scrollPosition, scrollOffset);
            scrollRestored = true;
        } else {
            listView.setSelectionFromTop(0, 0);
        }
    }

    /** State-saving scroll position for when up/down folder navigation */
    private static int scrollPosition, scrollOffset; // Static so that it survives fragment recreation
    /**
     * Does nothing when the position stack is empty, so scrollRestored stays as it was. A missing
     * or null offset becomes 0, so a list that was empty when pushed comes back at the top of its
     * row.
     */
    final void popScrollState() {
        Integer pop = (Integer)savedPositions.poll();
        if (pop != null) { // Folder position store must exist
            scrollPosition = pop.intValue();
            pop = (Integer)savedOffsets.poll();
            if (pop != null) { // Handle offset leniently
                scrollOffset = pop.intValue();
            } else {
                scrollOffset = 0;
            }
            scrollRestored = false; // Request scroll position restore
        }
    }

    /**
     * Stores the sort key as the folder sort order, checks the item, and restarts the loader so
     * the rows are queried again in the new order.
     */
    private void setSortOrder(MenuItem item, String sortOrder) {
        preferences.setSongSorting(false, false, false, true, false, sortOrder);
        item.setChecked(true);
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    /** Draws the bitmap rotated by the thumbnail matrix into a new bitmap */
    private Bitmap rotateBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Rect srcRect = new Rect(0, 0, width, height);
        RectF srcBounds = new RectF(0.0F, 0.0F, width, height);
        RectF rotatedBounds = new RectF();
        rotationMatrix.mapRect(rotatedBounds, srcBounds);
        Bitmap rotated = Bitmap.createBitmap(Math.round(rotatedBounds.width()), Math.round(rotatedBounds.height()), Bitmap.Config.ARGB_8888);
        // Copies the density so a BitmapDrawable scales the result the same way as the source.
        rotated.setDensity(source.getDensity());
        Canvas canvas = new Canvas();
        canvas.setBitmap(rotated);
        canvas.translate(-rotatedBounds.left, -rotatedBounds.top);
        canvas.concat(rotationMatrix);
        canvas.drawBitmap(source, srcRect, srcBounds, thumbPaint);
        return rotated;
    }

    /**
     * Static entry point that gives code holding a fragment reference access to the private
     * rotateBitmap.
     */
    static Bitmap applyRotation(FolderBrowserFragment fragment, Bitmap bitmap) {
        return fragment.rotateBitmap(bitmap);
    }

    static void showArtFailureToast(FolderBrowserFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.albumart_failure), Toast.LENGTH_SHORT).show();
    }

    static void showArtSuccessToast(FolderBrowserFragment fragment, int count) {
        // The count is passed both as the plural quantity and as the format argument. For example,
        // 3 picks the plural form and fills in "3".
        String message = fragment.getResources().getQuantityString(R.plurals.albumart_success, count, count);
        Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
    }

    static void showArtClearedToast(FolderBrowserFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.albumart_cleared), Toast.LENGTH_SHORT).show();
    }

    /** Redraws the thumbnail of the visible row that shows the given album */
    static void refreshAlbumThumbnail(FolderBrowserFragment fragment, long albumId) {
        if (fragment.adapter != null) {
            fragment.callbacks.onAlbumArtChanged(albumId);
            int childCount = fragment.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ViewHolder holder = (ViewHolder) fragment.listView.getChildAt(i).getTag();
                if (holder != null && holder.albumId == albumId) {
                    // Looks up the cached art at thumbSize by thumbSize, the same size that sets
                    // the rotation pivot.
                    ArtBitmapResult art = com.lanbetor.music.artwork.ArtworkCache.getIdCacheCResult(fragment.activity, Long.valueOf(albumId), fragment.thumbSize, fragment.thumbSize);
                    if (art.bitmap != null) {
                        Bitmap rotated = fragment.rotateBitmap(art.bitmap);
                        BitmapDrawable artDrawable = new BitmapDrawable(fragment.getResources(), rotated);
                        artDrawable.setGravity(Gravity.CENTER);
                        // LayerDrawable draws in array order, so frontLayerDrawable is painted
                        // first, the art over it, and backLayerDrawable last, on top.
                        LayerDrawable layers = new LayerDrawable(new Drawable[] { fragment.frontLayerDrawable, artDrawable, fragment.backLayerDrawable });
                        // Layer 1 is the art. The insets shrink its bounds by thumbOffsetLeft on
                        // the left and thumbOffsetBottom at the bottom.
                        layers.setLayerInset(1, fragment.thumbOffsetLeft, 0, 0, fragment.thumbOffsetBottom);
                        holder.icon.setImageDrawable(layers);
                        return;
                    }
                    holder.icon.setImageDrawable(fragment.defaultArtDrawable);
                    return;
                }
            }
        }
    }

    /** Fills the contextual action menu for the current selection */
    static void buildActionMenu(FolderBrowserFragment fragment, Menu menu, boolean singleSelection, boolean noSearch, String itemType) {
        SkinHelper icons = fragment.iconSet;
        menu.clear();
        menu.add(0, 5, 0, R.string.play_selection).setIcon(icons.getNowPlayingIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 12, 0, R.string.enqueue).setIcon(icons.getEnqueueIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 77, 0, R.string.play_selection_next).setIcon(icons.getPlayNextIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 39, 0, R.string.shuffle).setIcon(icons.getShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(icons.getAddPlaylistIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(icons.getFavIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && "AUDIO_FILE".equals(itemType)) {
            menu.add(0, 24, 0, R.string.get_lyrics).setIcon(icons.getViewLyricsIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 55, 0, R.string.view_details).setIcon(icons.getViewDetailsIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (singleSelection && "ALBUM_FOLDER".equals(itemType)) {
            menu.add(0, 16, 0, R.string.get_album_info).setIcon(icons.getAlbumInfoIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 40, 0, R.string.manage_album_art).setIcon(icons.getManageArtworkIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 36, 0, R.string.edit_item).setIcon(icons.getEditIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !noSearch) {
            menu.add(0, 37, 0, R.string.search_title).setIcon(icons.getSearchIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (singleSelection && "AUDIO_FILE".equals(itemType)) {
            menu.add(0, 28, 0, R.string.share_music).setIcon(icons.getShareIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 2, 0, R.string.ringtone_menu_short).setIcon(icons.getRingtoneIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 10, 0, R.string.delete_item).setIcon(icons.getDeleteIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /** Handles a click in the contextual action menu */
    static boolean handleActionItem(FolderBrowserFragment fragment, MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        case 1: {
            // The dialog's target is this fragment, so its choice returns through onItemPicked or
            // onPlaylistChosen.
            AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlaying(fragment.iconSet);
            dialog.setTargetFragment(fragment, 0);
            dialog.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistFragment");
            handled = true;
            break;
        }
        case 2:
            // Uses selectedFileId, which loadSelectedItem filled from the single selected row.
            MusicUtils.setRingtone(fragment.activity, fragment.selectedFileId);
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            handled = true;
            break;
        case 5: {
            // getSelectedIds returns null when there is no cursor. In that case the null array is
            // passed on as it is.
            long[] selection = fragment.getSelectedIds();
            MusicUtils.playAll(fragment.activity, selection, 0);
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            handled = true;
            break;
        }
        case 10: {
            String description;
            // A lone song uses its name in the message. Any other mix uses the track total, for
            // example two folders of 10 and 4 tracks plus one song give 15.
            if (fragment.selectedSongPositions.length == 1 && fragment.selectedFolderPositions.length == 0) {
                description = String.format(fragment.getString(R.string.delete_song_desc), fragment.selectedFileName);
            } else {
                int trackCount = fragment.getSelectedTrackCount();
                description = fragment.getResources().getQuantityString(R.plurals.Nsongsdelete_desc, trackCount, Integer.valueOf(trackCount))
                        + fragment.getString(R.string.delete_multiple_warning);
            }
            DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(fragment.iconSet, description);
            dialog.setTargetFragment(fragment, 0);
            dialog.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
            handled = true;
            break;
        }
        case 12:
            fragment.enqueueSelection();
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            handled = true;
            break;
        case 16:
            // Fills the album and artist names from the album row. The info screen opens only when
            // that row exists, but the action mode is finished in both cases.
            if (fragment.loadAlbumInfo()) {
                Intent intent = new Intent();
                intent.setClass(fragment.activity, AlbumGetInfoActivity.class);
                intent.putExtra("album", fragment.selectedAlbumName);
                intent.putExtra("artist", fragment.selectedArtistName);
                intent.putExtra("albumid", fragment.selectedAlbumId);
                intent.putExtra("numtracks", fragment.albumTrackCount);
                intent.putExtra("firstyear", fragment.albumFirstYear);
                intent.putExtra("lastyear", fragment.albumLastYear);
                fragment.startActivity(intent);
            }
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            handled = true;
            break;
        case 24:
            MusicUtils.showLyrics(fragment.activity, fragment.iconSet, fragment, fragment.preferences, fragment.lyricsSource,
                    fragment.selectedFilePath, fragment.selectedFileName, fragment.selectedArtistName, -1L,
                    fragment.selectedAlbumName, fragment.selectedAlbumId);
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            handled = true;
            break;
        case 28: {
            // Reads the row for selectedFileId again so the share dialog gets the stored title,
            // artist and album. selectedFileName is overwritten with the title, and without a row
            // no dialog is shown.
            Cursor c = MusicUtils.query(fragment.activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { "title", "artist", "artist_id", "album", "album_id" },
                    "_id=" + String.valueOf(fragment.selectedFileId), null, null);
            boolean found;
            if (c != null) {
                if (c.moveToFirst()) {
                    fragment.selectedFileName = c.getString(0);
                    fragment.selectedArtistName = c.getString(1);
                    fragment.selectedArtistId = c.getLong(2);
                    fragment.selectedAlbumName = c.getString(3);
                    fragment.selectedAlbumId = c.getLong(4);
                    found = true;
                } else {
                    found = false;
                }
                c.close();
            } else {
                found = false;
            }
            if (found) {
                ShareMusicDialog dialog = ShareMusicDialog.newInstance(fragment.iconSet, fragment.selectedFileId, fragment.selectedFilePath,
                        fragment.selectedAlbumId, fragment.selectedAlbumName, fragment.selectedArtistId, fragment.selectedArtistName);
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "ShareFragment");
            }
            handled = true;
            break;
        }
        case 36: {
            Intent intent = new Intent();
            intent.setClass(fragment.activity, EditActivity.class);
            // A lone song passes its id and path; any other mix passes the id array. The result
            // returns to onActivityResult with request code 36.
            if (fragment.selectedSongPositions.length == 1 && fragment.selectedFolderPositions.length == 0) {
                intent.putExtra("trackid", fragment.selectedFileId);
                intent.putExtra("trackpath", fragment.selectedFilePath);
            } else {
                intent.putExtra("trackids", fragment.getSelectedIds());
            }
            fragment.startActivityForResult(intent, 36);
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            handled = true;
            break;
        }
        case 37:
            // Searches with the album and artist names just refreshed, together with the unchanged
            // selectedFileName.
            if (fragment.loadAlbumInfo()) {
                MusicUtils.searchTrack(fragment.activity, fragment.selectedFileName, fragment.selectedAlbumName, fragment.selectedArtistName);
            }
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            handled = true;
            break;
        case 39: {
            long[] selection = fragment.getSelectedIds();
            MusicUtils.shuffleAll(fragment.activity, selection);
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            handled = true;
            break;
        }
        case 40: {
            // The dialog is told whether the album already has art, and its choice returns through
            // onArtOptionSelected.
            AlbumArtDialog dialog = AlbumArtDialog.newInstance(fragment.iconSet,
                    AlbumArtHelper.hasAlbumArt(fragment.activity, Long.valueOf(fragment.selectedAlbumId)));
            dialog.setTargetFragment(fragment, 0);
            dialog.show(fragment.activity.getSupportFragmentManager(), "ManageArtworkFragment");
            handled = true;
            break;
        }
        case 55:
            SongDetailsDialog.newInstance(fragment.iconSet, fragment.selectedFileId).show(fragment.activity.getSupportFragmentManager(), "ViewSongDetailsFragment");
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            handled = true;
            break;
        case 72: {
            // Adds folders with type -5 and their path, and songs with type -4 plus their audio
            // and album ids. onFavoritesChanged is called after each item, and one toast is shown
            // per group that has entries.
            ArtworkCache favorites = ArtworkCache.getInstance(fragment.activity);
            int nameColumn = fragment.cursor.getColumnIndexOrThrow("FILE_NAME");
            int pathColumn = fragment.cursor.getColumnIndexOrThrow("_data");
            if (fragment.selectedFolderPositions.length > 0) {
                for (int i = 0; i < fragment.selectedFolderPositions.length; i++) {
                    fragment.cursor.moveToPosition(fragment.selectedFolderPositions[i]);
                    String name = fragment.cursor.getString(nameColumn);
                    String path = fragment.cursor.getString(pathColumn);
                    PlaybackService listener = fragment.callbacks;
                    favorites.addItem(-5, name, -1L, path, -1L, -1L);
                    listener.onFavoritesChanged();
                }
                int count = fragment.selectedFolderPositions.length;
                String message = fragment.getResources().getQuantityString(R.plurals.Nfolderstofavorites, count, count);
                Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
            }
            if (fragment.selectedSongPositions.length > 0) {
                int idColumn = fragment.cursor.getColumnIndexOrThrow("AUDIO_ID");
                int albumColumn = fragment.cursor.getColumnIndexOrThrow("album_id");
                for (int i = 0; i < fragment.selectedSongPositions.length; i++) {
                    fragment.cursor.moveToPosition(fragment.selectedSongPositions[i]);
                    long audioId = fragment.cursor.getLong(idColumn);
                    String name = fragment.cursor.getString(nameColumn);
                    String path = fragment.cursor.getString(pathColumn);
                    long albumId = fragment.cursor.getLong(albumColumn);
                    PlaybackService listener = fragment.callbacks;
                    favorites.addItem(-4, name, audioId, path, albumId, -1L);
                    listener.onFavoritesChanged();
                }
                int count = fragment.selectedSongPositions.length;
                String message = fragment.getResources().getQuantityString(R.plurals.Nsongstofavorites, count, count);
                Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
            }
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            handled = true;
            break;
        }
        case 77: {
            long[] selection = fragment.getSelectedIds();
            // Passes 1 with the ids to addToQueue for play next, where play all (case 5) passes 0
            // to playAll.
            MusicUtils.addToQueue(fragment.activity, selection, 1);
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            handled = true;
            break;
        }
        default:
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            handled = false;
            break;
        }
        return handled;
    }

    /** Loads the data of the item at the given cursor position into the selection fields */
    static void loadSelectedItem(FolderBrowserFragment fragment, int position) {
        if (fragment.cursor != null) {
            Cursor c = fragment.cursor;
            c.moveToPosition(position);
            fragment.selectedFileId = c.getLong(c.getColumnIndexOrThrow("AUDIO_ID"));
            fragment.selectedAlbumId = c.getLong(c.getColumnIndexOrThrow("album_id"));
            fragment.selectedFileName = c.getString(c.getColumnIndexOrThrow("FILE_NAME"));
            fragment.selectedFilePath = c.getString(c.getColumnIndexOrThrow("_data"));
            fragment.selectedArtistName = c.getString(c.getColumnIndexOrThrow("artist"));
            fragment.selectedFileType = c.getString(c.getColumnIndexOrThrow("FILE_TYPE"));
        }
    }

    /**
     * Resets the flag and always returns false, so a caller can return its result directly.
     */
    static boolean clearScrollPending(FolderBrowserFragment fragment) {
        fragment.scrollPending = false;
        return false;
    }

    /** Remembers the current list position to be re-used upon back-navigation */
    static void pushScrollState(FolderBrowserFragment fragment) {
        fragment.savedPositions.addFirst(fragment.listView.getFirstVisiblePosition());
        View firstView = fragment.listView.getChildAt(0);
        if (firstView != null) {
            fragment.savedOffsets.addFirst(firstView.getTop());
        } else {
            fragment.savedOffsets.addFirst(null);
        }
    }

    /**
     * Passes false, so this path never sets scrollPending.
     */
    static void restoreScroll(FolderBrowserFragment fragment) {
        fragment.restoreScrollPosition(false);
    }

    /**
     * Registers receivers, wires up the list, and starts each background task only when its field
     * is still null. The adapter is created before initLoader because onCursorLoaded drops any
     * cursor while the adapter is null, and a loader with cached data can deliver it right away.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);

        // Listen for Media State and Tag Editor changes
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
        // With a data scheme in the filter, only intents carrying a file: Uri match, including the
        // tag-modified action.
        iFilter.addDataScheme("file");
        activity.registerReceiver(mediaScanReceiver, iFilter);
        iFilter = new IntentFilter();
        // This filter has no data scheme, so the art update broadcast matches only without a data
        // Uri.
        iFilter.addAction("com.tbig.lanbetor.albumartupdate");
        activity.registerReceiver(albumArtUpdateReceiver, iFilter);

        // Load up icons
        iconSet = ((ViewFactoryProvider)activity).getViewFactory();

        this.cursorLoaded = false;

        listView = getListView();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // Turn off fading edge
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setFadingEdgeLength(0);

        listView.setOnScrollListener(scrollListener);

        // Set the progress indefinite drawable to the proper theme-color
        ((ProgressBar)getView().findViewById(android.R.id.progress)).setIndeterminateDrawable(iconSet.getProgressDrawable());

        // Start background loading tasks
        if (loadTask == null) {
            loadTask = new ArtworkLoadTask(this, (byte) 0);
            // On Honeycomb and later, THREAD_POOL_EXECUTOR lets these tasks run in parallel
            // instead of one after another on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadTask.execute();
            }
        }

        if (artworkTask == null) {
            artworkTask = new AlbumArtPreloadTask(activity, musicFolderPath, thumbSize, useDefaultArt);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                artworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                artworkTask.execute();
            }
        }

        if (folderScanTask == null) {
            // Started with plain execute(), so on Honeycomb and later it runs on the serial
            // executor.
            folderScanTask = new FolderAlbumCountTask(activity, rootFolder != null ? rootFolder.getPath() : null, new IntegerCallbackListener(this));
            folderScanTask.execute();
        }

        // Skips building a new adapter when content was already shown. Otherwise
        // setListShown(false) shows the progress view until tryShowContent succeeds.
        if (!showContent || !contentShown) {
            // Prepare the list adapter
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                adapter = new BrowseAdapter(this, new String[0], new int[0], (byte)0);
            } else {
                adapter = new BrowseAdapter(this, new String[0], new int[0]);
            }
            setListShown(false);
        }

        // Prepare the loader
        getLoaderManager().initLoader(0, null, loaderCallbacks);

        // Restore auxiliary states
        if (icicle != null) {
            // Restore contextual action mode if it had been active
            if (icicle.getBoolean("multimode", false)) {
                // Restores checked folders and files by position and id, then invalidate rebuilds
                // the menu for that selection and the title is recomputed.
                actionMode = activity.startActionMode(multiSelectCallback);
                adapter.toggleFolders(icicle.getIntArray("fpos"), icicle.getLongArray("fids"));
                adapter.toggleAudioFiles(icicle.getIntArray("spos"), icicle.getLongArray("sids"));
                actionMode.invalidate();
                updateActionModeTitle();
            }
        }
    }

    /** Handles results of the tag editor and the album art pickers */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 36:
            if (resultCode == Activity.RESULT_OK) {
                MusicUtils.handleTagEditResult(activity, data, true);
            }
            break;
        case 33:
            if (resultCode == Activity.RESULT_OK) {
                progressDialog = ProgressDialog.show(activity, "",
                        getString(R.string.dialog_saving_album_art), true, false);
                new AlbumArtSaveTask(activity, null, selectedAlbumName, selectedAlbumId, data.getData(), new AlbumUpdateCallback(this, (byte) 0)).execute();
            }
            break;
        case 32:
        case 34:
        case 35:
            if (resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("success", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("albumid", selectedAlbumId);

                    Message msg = handler.obtainMessage(11118);
                    msg.obj = intent;
                    handler.sendMessage(msg);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * The listeners are built at field initialisation, so they exist before onActivityCreated
     * attaches them.
     */
    private final AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

    // File click listener
    private final AdapterView.OnItemClickListener itemClickListener = new FolderClickListener(this);

    // File long-click listener
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

    /**
     * Requires actionMode to be non-null. For example, 2 folders and 3 songs give the folder text,
     * the separator and the song text; only one kind gives just that text; none gives the
     * zero-songs plural.
     */
    final void updateActionModeTitle() {
        String folderText = null;
        String songText = null;
        int count = adapter.getCheckedFolderCount();
        int songCount = adapter.getCheckedAudioFileCount();
        if (count > 0) {
            folderText = getResources().getQuantityString(R.plurals.Nfoldersselected, count, Integer.valueOf(count));
        }
        if (songCount > 0) {
            songText = getResources().getQuantityString(R.plurals.Nsongsselected, songCount, Integer.valueOf(songCount));
        }
        if (folderText != null && songText == null) {
            actionMode.setTitle(folderText);
        } else if (songText != null && folderText == null) {
            actionMode.setTitle(songText);
        } else if (songText == null && folderText == null) {
            actionMode.setTitle(getResources().getQuantityString(R.plurals.Nsongsselected, 0, Integer.valueOf(0)));
        } else {
            actionMode.setTitle(folderText + getString(R.string.folderssongsseparator) + songText);
        }
    }

    // contextual action mode listener
    final ActionMode.Callback multiSelectCallback = new MultiSelectCallback(this);

    /** Fetches info about selected album */
    final boolean loadAlbumInfo() {
        boolean success;
        String selection = "_id" + "=" + String.valueOf(selectedAlbumId);
        Cursor c = MusicUtils.query(activity, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums._ID,
                MediaStore.Audio.AlbumColumns.ARTIST, MediaStore.Audio.AlbumColumns.ALBUM, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
                MediaStore.Audio.AlbumColumns.FIRST_YEAR, MediaStore.Audio.AlbumColumns.LAST_YEAR }, selection, null,
                "album_key");
        if (c != null) { // Load in the extra info
            if (c.moveToFirst()) {
                selectedArtistName = c.getString(1);
                selectedAlbumName = c.getString(2);
                albumTrackCount = c.getString(3);
                albumFirstYear = c.getString(4);
                albumLastYear = c.getString(5);
                success = true;
            } else {
                success = false;
            }
            c.close();
        } else {
            success = false;
        }
        return success;
    }

    /**
     * All three tasks are started once in onActivityCreated and cancelled in onDestroy.
     */
    private FolderAlbumCountTask folderScanTask;
    private ArtworkLoadTask loadTask;
    private AlbumArtPreloadTask artworkTask;

    // Callback for the folder loader
    final LoaderManager.LoaderCallbacks loaderCallbacks = new CursorLoaderCallbacks(this);

    /** Sets the view for empty data set, with an image, some text and some darker text below */
    final void updateEmptyView() {
        if (filterText == null) {
            String noMusic = getString(R.string.empty_folders);
            String noMusicExplain = getString(R.string.empty_transfer_music);
            setEmptyView(iconSet.getFlagIcon(), noMusic, iconSet.getEmptyTextColor(), noMusicExplain, iconSet.getEmptySubtextColor());
        } else {
            String noResults = String.format(getString(R.string.empty_results), filterText);
            String noResultsExplain = getString(R.string.empty_check_spelling);
            setEmptyView(iconSet.getFlagIcon(), noResults, iconSet.getEmptyTextColor(), noResultsExplain, iconSet.getEmptySubtextColor());
        }
    }

    /**
     * Returns true only on the call that sets contentShown. onCursorLoaded relies on that: false
     * together with contentShown means the content was shown earlier, and the scroll position must
     * be restored. The refresh is posted to the list rather than run inline.
     */
    final boolean tryShowContent() {
        boolean hasContent = false;
        // Content is shown only once, and only after the layer drawables, the default art and a
        // cursor all exist. Either skipProgress() or a cursor load may be the call that completes this
        // set.
        if (showContent && !contentShown && frontLayerDrawable != null && backLayerDrawable != null && defaultArtDrawable != null && cursor != null) {
            contentShown = true;
            listView.post(new DelayedRefresh(this));
            hasContent = true;
        }
        return hasContent;
    }

    /** Receives media scanner and tag editor notifications to update the view */
    private final BroadcastReceiver mediaScanReceiver = new MediaStateReceiver(this);

    /**
     * The host must be a SherlockFragmentActivity that also implements PlaybackService.
     * ViewFactoryProvider is cast later as well, and a host lacking any of these fails with
     * ClassCastException.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SherlockFragmentActivity)activity;
        callbacks = (PlaybackService)activity;
        preferences = PlayerSettings.create(this.activity, true);
    }

    /**
     * Saved state takes precedence over the arguments, and a folder that no longer exists is
     * dropped. Settings are loaded before the fallback because rootFolder is needed there. The
     * fallback then tries the last selected folder (it must exist, be a directory and lie inside
     * the root), then the root, then the storage root.
     */
    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        String folderPath = null;
        Bundle args = getArguments();
        if (icicle != null) {
            folderPath = icicle.getString("selectedfolder");
            selectedFileId = icicle.getLong("selectedfileid");
            selectedAlbumId = icicle.getLong("selectedalbumid");
            selectedFileName = icicle.getString("selectedfilename");
            selectedFilePath = icicle.getString("selectedfilepath");
            selectedFileType = icicle.getString("selectedfiletype");
            selectedAlbumName = icicle.getString("selectedalbumname");
            selectedArtistName = icicle.getString("selectedartistname");
            selectedArtistId = icicle.getLong("selectedartistid");
            selectedSongPositions = icicle.getIntArray("selectedsongpos");
            selectedFolderPositions = icicle.getIntArray("selectedfolderpos");
            hasCover = icicle.getBoolean("hascover");
            filterText = icicle.getString("filter");
            showContent = icicle.getBoolean("showcontent", false);
        } else {
            folderPath = args.getString("selectedfolder");
        }
        if (folderPath != null && !folderPath.equals("")) {
            currentFolder = new File(folderPath);
            if (!currentFolder.exists()) {
                currentFolder = null;
            }
        }
        // Makes onPause record the scroll position and the current folder.
        hasSavedScroll = true;

        // Loading settings
        reloadSettings(true);
        // Taken after reloadSettings so onResume sees only later changes.
        settingsChangeCount = PlayerSettings.getChangeCount();

        if (currentFolder == null) {
            folderPath = preferences.getLastSelectedFolder();
            if (folderPath != null) {
                currentFolder = new File(folderPath);
                if (!currentFolder.exists() || !currentFolder.isDirectory()) {
                    currentFolder = null;
                } else if (rootFolder != null && !currentFolder.getAbsolutePath().startsWith(rootFolder.getAbsolutePath())) {
                    currentFolder = null;
                }
            }
            if (currentFolder == null) {
                currentFolder = rootFolder;
            }
            if (currentFolder == null) {
                currentFolder = MusicUtils.getStorageRoot(activity);
            }
        }

        // Cache dimensions and drawing helpers
        Resources r = getResources();
        listItemSize = r.getDimensionPixelSize(R.dimen.default_list_dimen);
        thumbOffsetLeft = r.getDimensionPixelSize(R.dimen.folder_thumb_offset_left);
        thumbOffsetBottom = r.getDimensionPixelSize(R.dimen.folder_thumb_offset_bottom);
        thumbSize = r.getDimensionPixelSize(R.dimen.default_thumb_dimen);

        rotationMatrix = new Matrix();
        // Pivoting at the thumbnail centre keeps the art turned in place before rotateBitmap fits
        // the bounds.
        rotationMatrix.setRotate(11, thumbSize/2, thumbSize/2);
        thumbPaint = new Paint();
        thumbPaint.setFilterBitmap(false);
        thumbPaint.setAntiAlias(true);

        lyricsSource = new LyricsSource(activity);

        setHasOptionsMenu(true);
    }

    /**
     * Adds play all, shuffle all and a sort submenu, all in group 2 and never in the action bar.
     * The sort choices are built for currentFolder's absolute path, which onCreate has set.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Load up icons
        iconSet = ((ViewFactoryProvider)activity).getViewFactory();

        menu.add(2, 49, 202, R.string.play_all).setIcon(iconSet.getPlayClipIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, 9, 203, R.string.shuffle_all).setIcon(iconSet.getMenuShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        SubMenu sort = menu.addSubMenu(2, 56, 204, R.string.sort_title).setIcon(iconSet.getSortIcon());
        MusicUtils.buildSortMenu(sort, activity, preferences, null, null, null, currentFolder.getAbsolutePath(), null, null);
        menu.findItem(56).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle icicle) {
        return super.onCreateView(inflater, group, icicle);
    }

    /**
     * Pending handler messages are removed first, so a queued art message cannot run against a
     * destroyed fragment. The tasks are then cancelled with interruption allowed, the progress
     * dialog is dismissed, lyrics are released and any action mode is finished.
     */
    @Override
    public final void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (artworkTask != null) {
            artworkTask.cancel(true);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (folderScanTask != null) {
            folderScanTask.cancel(true);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        lyricsSource.release();
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroy();
    }

    /**
     * Unregisters both receivers that onActivityCreated registered, keeping register and
     * unregister paired per view.
     */
    @Override
    public final void onDestroyView() {
        activity.unregisterReceiver(mediaScanReceiver);
        activity.unregisterReceiver(albumArtUpdateReceiver);

        super.onDestroyView();
    }

    /**
     * Ids 49 and 9 play or shuffle every matching song below the current folder, and only when the
     * browse cursor has rows. The sort ids store a sort key and reload, 67 toggles reverse order,
     * and 70 starts selection mode. Unknown ids return false so the activity can handle them.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        switch (id) {
        case 9:
        case 49:
            // Convert the folder & filter text to filename pattern matches
            if (cursor != null && cursor.getCount() > 0) {
                // The string built here is passed as the sort order of the song query.
                String sortOrder = MusicUtils.buildSelection(preferences, null, null, null, currentFolder.getAbsolutePath(), null, null);
                Cursor songs = queryFolderContents(activity, currentFolder, filterText, sortOrder);
                if (songs != null && songs.getCount() > 0) {
                    if (id == 49) {
                        MusicUtils.playAll(activity, songs, 0);
                    } else if (id == 9) {
                        MusicUtils.shuffleAll(activity, songs);
                    }
                } else {
                    Log.e("FolderBroswerActivity", "No music found in selected folder");
                }
                if (songs != null) {
                    songs.close();
                }
            }
            break;
        case 57:
            setSortOrder(item, "sorting_title");
            item.setChecked(true);
            break;
        case 58:
            setSortOrder(item, "sorting_artist");
            break;
        case 63:
            setSortOrder(item, "sorting_album");
            break;
        case 59:
            setSortOrder(item, "sorting_year");
            break;
        case 64:
            setSortOrder(item, "sorting_duration");
            break;
        case 65:
            setSortOrder(item, "sorting_tracknum");
            break;
        case 66:
            setSortOrder(item, "sorting_dateadded");
            break;
        case 62:
            setSortOrder(item, "sorting_filename");
            break;
        case 67:
            // The checked state is flipped first, and the stored reverse flag takes its new value.
            item.setChecked(!item.isChecked());
            preferences.setSongSortingReverse(false, false, false, true, false, item.isChecked());
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
            break;
        case 70:
            // Starts selection mode with nothing checked, so the title shows the zero-songs text.
            actionMode = activity.startActionMode(multiSelectCallback);
            updateActionModeTitle();
            break;
        default:
            result = false;
        }
        return result;
    }

    /**
     * Stores the scroll position in the static fields, so it survives recreation, and saves the
     * folder path that onCreate tries when it has no other folder.
     */
    @Override
    public final void onPause() {
        if (hasSavedScroll) {
            if (listView != null) {
                scrollPosition = listView.getFirstVisiblePosition();

                View first = listView.getChildAt(0);
                if (first != null) {
                    scrollOffset = first.getTop();
                } else {
                    scrollOffset = 0;
                }
            }
            preferences.setLastSelectedFolder(currentFolder.getPath());
        }
        super.onPause();
    }

    /**
     * Reconnects lyrics when needed. For example, a change count that moved from 4 to 5 while
     * paused triggers reloadSettings(false), which may move to the root and reload.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!lyricsSource.isConnected()) {
            lyricsSource.connect();
        }
        int lastChangeCount = settingsChangeCount;
        settingsChangeCount = PlayerSettings.getChangeCount();

        if (lastChangeCount != settingsChangeCount) {
            reloadSettings(false);
        }
    }

    /**
     * The keys match those read in onCreate. The selection-mode keys are written only when an
     * adapter exists, and onActivityCreated reads them back.
     */
    @Override
    public final void onSaveInstanceState(Bundle saveState) {
        saveState.putString("selectedfolder", currentFolder.getPath());
        saveState.putLong("selectedfileid", selectedFileId);
        saveState.putString("selectedfilename", selectedFileName);
        saveState.putString("selectedfilepath", selectedFilePath);
        saveState.putString("selectedfiletype", selectedFileType);
        saveState.putLong("selectedalbumid", selectedAlbumId);
        saveState.putString("selectedalbumname", selectedAlbumName);
        saveState.putString("selectedartistname", selectedArtistName);
        saveState.putLong("selectedartistid", selectedArtistId);
        saveState.putIntArray("selectedsongpos", selectedSongPositions);
        saveState.putIntArray("selectedfolderpos", selectedFolderPositions);
        saveState.putBoolean("hascover", hasCover);
        if (adapter != null) {
            saveState.putBoolean("multimode", adapter.isSelectionMode());
            saveState.putLongArray("fids", adapter.getCheckedFolderIds());
            saveState.putIntArray("fpos", adapter.getCheckedFolderPositions());
            saveState.putLongArray("sids", adapter.getCheckedAudioFileIds());
            saveState.putIntArray("spos", adapter.getCheckedAudioFilePositions());
        }
        saveState.putString("filter", filterText);
        saveState.putBoolean("showcontent", showContent);

        super.onSaveInstanceState(saveState);
    }

    /** Queries the music files below the given folder, optionally matching every word of the filter text */
    static Cursor queryFolderContents(Context context, File currentFolder, String filterText, String sort) {
        StringBuilder select = new StringBuilder();
        select.append("_data LIKE ? AND (is_music=1 OR is_podcast=1)");
        String[] selectionArgs;
        String currentPath = currentFolder.getPath();
        if (!currentPath.endsWith(File.separator)) {
            currentPath += File.separator;
        }
        if (filterText == null) {
            selectionArgs = new String[] { currentPath + '%' };
        } else {
            String[] parts = filterText.split(" ");
            selectionArgs = new String[parts.length + 1];
            selectionArgs[0] = currentPath + '%';
            for (int i = 0; i < parts.length; i++) { // Append each filter portion
                selectionArgs[i + 1] = '%' + parts[i] + '%';
                select.append(" AND ").append("_data").append(" LIKE ?");
            }
        }
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return MusicUtils.query(context, uri, songProjection, select.toString(), selectionArgs, sort);
    }

    /** Enqueues the currently selected audio files */
    final void enqueueSelection() {
        long[] selection = getSelectedIds();
        MusicUtils.enqueue(activity, selection);
    }

    /** Calculates number of tracks for the current selection **/
    final int getSelectedTrackCount() {
        int trackCount = -1;
        if (cursor != null) {
            trackCount = 0;
            int index = cursor.getColumnIndexOrThrow("NUMBER_TRACKS");
            for (int i = 0; i < selectedFolderPositions.length; i++) {
                cursor.moveToPosition(selectedFolderPositions[i]);
                trackCount += cursor.getInt(index);
            }
            trackCount += selectedSongPositions.length;
        }
        return trackCount;
    }

    /*** Converts the currently selected cursor items to a list of song ids */
    final long[] getSelectedIds() {
        long[] selection = null;
        if (cursor != null) {
            String[] filepaths = new String[selectedFolderPositions.length];
            int pathColumn = cursor.getColumnIndexOrThrow("_data");
            for (int i = 0; i < filepaths.length; i++) {
                cursor.moveToPosition(selectedFolderPositions[i]);
                filepaths[i] = cursor.getString(pathColumn);
            }
            long[] dirlist = MusicUtils.getAudioIdsForPaths(activity, filepaths);
            long[] filelist = new long[selectedSongPositions.length];
            int idColumn = cursor.getColumnIndexOrThrow("AUDIO_ID");
            for (int i = 0; i < selectedSongPositions.length; i++) {
                cursor.moveToPosition(selectedSongPositions[i]);
                filelist[i] = cursor.getLong(idColumn);
            }
            selection = new long[(dirlist != null ? dirlist.length : 0) + filelist.length];
            System.arraycopy(filelist, 0, selection, 0, filelist.length);
            if (dirlist != null) {
                System.arraycopy(dirlist, 0, selection, filelist.length, dirlist.length);
            }
        }
        return selection;
    }

    // Handles now playing changes, redrawing the list to mark the playing item
    @Override
    public final void onTrackUpdate(int trackType, long songId, long albumId, long artistId, String trackName) {
        if (trackType != nowPlayingType || songId != nowPlayingId || albumId != nowPlayingAlbumId || artistId != nowPlayingArtistId) {
            nowPlayingType = trackType;
            nowPlayingId = songId;
            nowPlayingAlbumId = albumId;
            nowPlayingArtistId = artistId;
            nowPlayingTitle = trackName;
            if (listView != null) {
                listView.invalidateViews();
            }
        }
    }

    // Adds the selection to the playlist picked by its content uri
    @Override
    public final void onPlaylistChosen(int action, Uri playlistUri) {
        if (playlistUri != null) {
            long[] selection = getSelectedIds();
            MusicUtils.addToPlaylist(activity, selection, Integer.valueOf(playlistUri.getLastPathSegment()).intValue());
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final void onItemPicked(int action, String playlistName, long playlistId) {
        switch (action) {
        case 3: {
            long[] selection = getSelectedIds();
            MusicUtils.addToNamedPlaylist(activity, selection, playlistName, playlistId);
            if (actionMode != null) {
                actionMode.finish();
            }
            break;
        }
        case 4: {
            CreatePlaylistDialog dialog = CreatePlaylistDialog.newInstance(iconSet);
            dialog.setTargetFragment(this, 0);
            activity.getSupportFragmentManager().beginTransaction().add(dialog, "CreatePlaylistFragment").commit();
            break;
        }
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

    /**
     * The cursor is stored before the swap, so the position helpers read the new rows. When an
     * earlier call already showed the content, the scroll position is restored. cursorLoaded is
     * set only when an adapter exists.
     */
    public final void onCursorLoaded(Cursor cursor) {
        if (adapter != null) {
            // Tie the result to the list adapter
            this.cursor = cursor;
            adapter.swapCursor(cursor);

            if (cursor != null) {
                cursor.getCount();
            }

            callbacks.updateActionBar(this, filterText);

            if (!tryShowContent() && contentShown) {
                restoreScrollPosition(true);
            }

            cursorLoaded = true;
        }
    }

    // Filter for listed folders
    @Override
    public final void setCommand(String newFilterText) {
        // Deal with empty strings
        if (TextUtils.isEmpty(newFilterText)) {
            newFilterText = null;
        }
        if (newFilterText == null && filterText == null || newFilterText != null && newFilterText.equals(filterText)) {
            // Don't filter when the filter text hasn't actually changed
            return;
        }
        filterText = newFilterText;
        updateEmptyView();
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    // Titles shown for the current folder
    @Override
    public final String[] getPlaylistNames() {
        String titles[];
        if (cursor == null) {
            titles = new String[] { getString(R.string.working_folders), null };
        } else {
            titles = new String[] { "/" + currentFolder.getName(), null };
        }
        return titles;
    }

    /**
     * modeId is 1-based, so mode 1 reads TYPES[0]. Any earlier worker fragment with the same tag
     * is removed in the same transaction that adds the new one, so at most one stays attached.
     */
    @Override
    public final void onShareTypeChosen(final int modeId) {
        ShareWorker worker = null;
        switch (ShareTypeMap.TYPES[modeId - 1]) {
        case 1:
            worker = ShareWorker.forArtist(selectedFileName, selectedArtistId, selectedArtistName);
            break;
        case 2:
            worker = ShareWorker.forAlbum(selectedFileName, selectedAlbumId, selectedAlbumName, selectedArtistName);
            break;
        case 3:
            worker = ShareWorker.forTrack(selectedFileId, selectedFileName, selectedArtistName);
            break;
        case 4:
            worker = ShareWorker.forTitle(selectedFileName, selectedArtistName);
            break;
        default:
            break;
        }
        ShareWorker frg = (ShareWorker) activity.getSupportFragmentManager().findFragmentByTag("ShareWorker");
        if (frg != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(frg);
            ft.add(worker,
                    "ShareWorker").commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction().add(worker,
                    "ShareWorker").commit();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Each option first runs loadAlbumInfo and acts only when the album row exists. Option 13
     * starts a batch art task, 14 posts message 11117, and 32 to 35 open a picker whose result
     * returns to onActivityResult under the same request code. The action mode is finished in
     * every listed case.
     */
    @Override
    public final void onArtOptionSelected(final int modeId) {
        Intent intent;
        Bundle cover;
        // Choose the proper action
        switch (modeId) {
        case 13:
            if (loadAlbumInfo()) {
                String title = selectedAlbumName;
                AlbumBatchArtTask task = new AlbumBatchArtTask(activity, title, selectedArtistName, albumTrackCount, albumFirstYear, albumLastYear, selectedAlbumId, useDefaultArt, new SelectionTask(this, title, Long.valueOf(selectedAlbumId)));
                task.execute();
            }
            if (actionMode != null) {
                actionMode.finish();
            }
            break;
        case 14:
            if (loadAlbumInfo()) {
                Intent albumIntent = new Intent();
                albumIntent.putExtra("albumid", selectedAlbumId);
                Message msg = handler.obtainMessage(11117);
                msg.obj = albumIntent;
                handler.sendMessage(msg);
            }
            if (actionMode != null) {
                actionMode.finish();
            }
            break;
        case 32:
            if (loadAlbumInfo()) {
                cover = new Bundle();
                cover.putString("album", selectedAlbumName);
                cover.putString("artist", selectedArtistName);
                cover.putLong("albumid", selectedAlbumId);
                intent = new Intent();
                intent.setClass(activity, AlbumArtPickerActivity.class);
                intent.putExtras(cover);

                startActivityForResult(intent, 32);
            }
            if (actionMode != null) {
                actionMode.finish();
            }
            break;
        case 33:
            if (loadAlbumInfo()) {
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_art_app)), 33);
            }
            if (actionMode != null) {
                actionMode.finish();
            }
            break;
        case 34:
            if (loadAlbumInfo()) {
                cover = new Bundle();
                cover.putString("album", selectedAlbumName);
                cover.putLong("albumid", selectedAlbumId);
                cover.putInt("source", 15421);
                intent = new Intent();
                intent.setClass(activity, ArtPickerActivity.class);
                intent.putExtras(cover);
                startActivityForResult(intent, 34);
            }
            if (actionMode != null) {
                actionMode.finish();
            }
            break;
        case 35:
            if (loadAlbumInfo()) {
                cover = new Bundle();
                cover.putString("album", selectedAlbumName);
                cover.putLong("albumid", selectedAlbumId);
                cover.putInt("source", 25421);
                intent = new Intent();
                intent.setClass(activity, ArtPickerActivity.class);
                intent.putExtras(cover);
                startActivityForResult(intent, 35);
            }
            if (actionMode != null) {
                actionMode.finish();
            }
            break;
        default:
            break;
        }
    }

    // Navigates up to the parent folder, unless already at the music root
    @Override
    public final boolean navigateUp() {
        boolean processed = false;
        if (currentFolder != null) {
            File parent = currentFolder.getParentFile();
            if (parent != null && (rootFolder == null || !rootFolder.getAbsolutePath().equals(currentFolder.getAbsolutePath()))) {
                currentFolder = parent;
                popScrollState(); // Navigate back
                getLoaderManager().restartLoader(0, null, loaderCallbacks);
                processed = true;
            }
        }
        return processed;
    }

    @Override
    public final int getFilterHint() {
        return R.string.filter_folders; // Hint for the folder filter
    }

    /**
     * The ids are computed before the worker is replaced. An existing worker with the same tag is
     * removed in the same transaction that adds the new one.
     */
    @Override
    public final void onConfirmed() {
        long[] selection = getSelectedIds();
        DeleteFragment frg = (DeleteFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
        if (frg != null) {
            DeleteFragment df = DeleteFragment.newInstance(selection);
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(frg);
            ft.add(df,
                    "DeleteItemsWorker").commit();
        } else {
            DeleteFragment df = DeleteFragment.newInstance(selection);
            activity.getSupportFragmentManager().beginTransaction().add(df,
                    "DeleteItemsWorker").commit();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Searches with the names the selection or loadAlbumInfo last stored.
     */
    @Override
    public final void onLyricsSearchConfirmed() {
        MusicUtils.searchLyrics(activity, preferences, lyricsSource, selectedFileName, selectedArtistName, selectedAlbumName);
    }

    /**
     * Lets the content show without waiting for the progress. The list still appears only once the
     * drawables and a cursor exist.
     */
    @Override
    public final void skipProgress() {
        showContent = true;
        tryShowContent();
    }

    /**
     * Registered for the album art update action in onActivityCreated and unregistered in
     * onDestroyView.
     */
    private final BroadcastReceiver albumArtUpdateReceiver = new IntentForwarder(this);

}
