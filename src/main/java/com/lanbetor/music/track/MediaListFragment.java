/*
 * Shows a filterable list of artists, albums and songs held in a HeaderCursor, and runs play,
 * queue, playlist, favourites, artwork, tag-edit, share, lyrics and delete actions on the rows the
 * user selects. The loader started with id 0 feeds onCursorLoaded, which swaps the cursor into the
 * adapter, hands it to the artwork prefetcher and restores the scroll position. setCommand
 * restarts that loader whenever the filter text changes. Static helpers build the action-mode menu
 * for each kind and dispatch its items, reading the selection arrays and the single-item fields
 * that loadAlbumInfo, loadArtistInfo, loadSongInfo and loadTrackInfo fill. Answers from dialogs
 * arrive through the implemented listener methods, and answers from sub-activities arrive in
 * onActivityResult.
 */
package com.lanbetor.music.track;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lyrics.api.LyricsSource;
import com.lanbetor.music.ArtistListHost;
import com.lanbetor.music.DeleteFragment;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.PlaybackService;
import com.lanbetor.music.ShareTypeMap;
import com.lanbetor.music.R;
import com.lanbetor.music.ShareWorker;
import com.lanbetor.music.TrackEventListener;
import com.lanbetor.music.album.AlbumArtPickerActivity;
import com.lanbetor.music.album.AlbumGetInfoActivity;
import com.lanbetor.music.artist.ArtistArtPickerActivity;
import com.lanbetor.music.artist.ArtistGetInfoActivity;
import com.lanbetor.music.artwork.AlbumArtHelper;
import com.lanbetor.music.artwork.ArtCropperActivity;
import com.lanbetor.music.artwork.ArtPickerActivity;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper;
import com.lanbetor.music.dialogs.AddToPlaylistDialog;
import com.lanbetor.music.dialogs.AlbumArtCallback;
import com.lanbetor.music.dialogs.CreatePlaylistDialog;
import com.lanbetor.music.dialogs.DeleteCallback;
import com.lanbetor.music.dialogs.DeleteConfirmDialog;
import com.lanbetor.music.dialogs.ItemPickCallback;
import com.lanbetor.music.dialogs.LyricsChoiceListener;
import com.lanbetor.music.dialogs.ListProgressFragment;
import com.lanbetor.music.dialogs.AlbumArtDialog;
import com.lanbetor.music.dialogs.ArtistArtMenuFragment;
import com.lanbetor.music.dialogs.OnPositionSelectedListener;
import com.lanbetor.music.dialogs.PlaylistCallback;
import com.lanbetor.music.dialogs.ShareMusicDialog;
import com.lanbetor.music.dialogs.ShareTarget;
import com.lanbetor.music.dialogs.SongDetailsDialog;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.tageditor.EditActivity;

/**
 * List fragment that also serves as the target of the dialogs it opens, so it implements every
 * listener whose methods appear below. Most fields are package-private and most helpers are static
 * methods that take the fragment as a parameter, so code outside an instance method can read and
 * change its state. All selection state lives in fields rather than being passed along, so the
 * order in which those fields are filled matters.
 */
public final class MediaListFragment extends ListProgressFragment implements PlaybackListener,
        OnPositionSelectedListener, LyricsChoiceListener, ShareTarget, ItemPickCallback,
        PlaylistCallback, DeleteCallback, AlbumArtCallback {
    /**
     * Seven column names in a fixed order. playSong and collectAllIds read column 0 of the data
     * cursor as the song id, while the info loaders look columns up by name through
     * getColumnIndexOrThrow.
     */
    static final String[] projection = new String[] {
            "_id", "mime_type", "artist", "album", "title", "data1", "data2"
    };

    /**
     * These two are static, so they outlive any single fragment instance in the process.
     * saveScrollPosition writes them only when rememberPosition is set and no filter is active.
     * restoreScroll reads them back only when the current position is unknown.
     */
    private static int savedFirstPos;
    private static int savedTopOffset;

    /**
     * contentShown and adapterReady together control when the list appears. tryShowContent acts
     * only while contentShown is true and adapterReady is still false. contentShown is saved under
     * "showcontent", while adapterReady starts false in every new instance.
     */
    private boolean contentShown;
    /**
     * These hold the first visible adapter position and the pixel top of the first child. A value
     * of -1 in either one means no position is known, and restoreScroll then falls back to the
     * static values or to 0.
     */
    private int currentCoursePos = -1;
    private int currentFinePos = -1;
    /**
     * Holds the position from before a filter was applied. setCommand copies it back into the
     * current position when the filter is cleared.
     */
    private int savedCoursePos;
    private int savedFinePos;
    /**
     * These describe the item that is now playing. onTrackUpdate replaces them only when one of
     * the four numeric values differs.
     */
    private String playingName;
    private int nowPlayingType;
    long playingId;
    long playingAlbumId;
    long playingArtistId;
    /**
     * Holds the PlayerSettings change count seen last. onResume compares it with the live count
     * and calls loadSettings only when the two differ.
     */
    private int settingsVersion;
    private boolean rememberPosition;
    /**
     * Taken from the "showprogress" argument, which defaults to true. When it is false,
     * onActivityCreated shows the list at once instead of waiting for skipProgress.
     */
    private boolean showProgress;

    SherlockFragmentActivity activity;
    SkinHelper iconProvider;

    /**
     * Created at most once per instance in onActivityCreated, guarded by a null check, and
     * cancelled in onDestroy.
     */
    private ArtworkLoadTask artworkLoadTask;

    /**
     * The current loader result, or null before the first load. The rows after getAudioIndex() are
     * song rows, and a getAudioIndex() of -1 means there are none, as collectAllIds shows.
     */
    HeaderCursor dataCursor;
    TrackListAdapter adapter;
    boolean adapterReady;
    Drawable defaultAlbumArt;
    Drawable defaultArtistArt;
    ProgressDialog progressDialog;
    PlaybackService listCallbacks;
    ArtistListHost libraryCallbacks;
    PlayerSettings settings;
    LyricsSource lyricsSource;
    ArtworkPrefetcher artPreloader;
    int artSize;
    /**
     * Holds the kind of item in the current selection. "album" and "artist" choose those plurals
     * in updateTitle, and any other value is counted as songs. It is saved under "mimeactionmode"
     * so the action mode can be rebuilt.
     */
    String mediaType;
    ListView listView;
    ActionMode actionMode;
    TrackEventListener queueCallbacks;

    /**
     * Only one selection kind is expected to be non-null at a time. onPlaylistChosen, onItemPicked
     * and onConfirmed test albums first, then artists, then fall back to songs. Each positions
     * array runs parallel to its ids array, so index i in both refers to the same row.
     */
    long[] selectedAlbumIds;
    long[] selectedArtistIds;
    int[] selectedAlbumPositions;
    int[] selectedArtistPositions;
    long[] selectedSongIds;
    int[] selectedSongPositions;
    /**
     * These describe a single selected item and are shared by all three kinds. They are filled
     * either from the data cursor by the load...Info helpers or from MediaStore by loadTrackInfo,
     * so whichever ran last wins.
     */
    String selectedAlbum;
    String albumArtist;
    long albumId;
    long artistId;
    String artistName;
    String trackName;
    String trackPath;
    /**
     * Set to -1 in onActivityCreated before the scroll listener is attached.
     */
    int scrollState;

    boolean showAlbumArt;
    boolean showArtistArt;

    String sortOrder;
    String albumClickAction;
    String artistClickAction;
    String songClickAction;
    boolean cursorLoaded;

    /**
     * null means no filter. setCommand turns an empty string into null, so the two are never told
     * apart.
     */
    String filterQuery;
    int loadState;

    /**
     * Each of these helpers is built at field initialisation and given this fragment. The two
     * receivers are registered in onActivityCreated and unregistered in onDestroyView.
     */
    private final BroadcastReceiver albumArtReceiver = new ForwardingReceiver(this);
    final Handler handler = new MessageHandler(this);
    final ActionMode.Callback actionModeCallback = new MediaActionModeCallback(this);
    private final AbsListView.OnScrollListener scrollListener = new ScrollListener(this);
    final LoaderManager.LoaderCallbacks loaderCallbacks = new SearchLoaderCallbacks(this);
    private final BroadcastReceiver scannerReceiver = new MediaMountReceiver(this);
    private final AdapterView.OnItemLongClickListener longClickListener = new
MediaItemLongClickListener(this);
    private final AdapterView.OnItemClickListener itemClickListener = new
TrackListItemClickListener(this);

    /**
     * Stores only "filter" in the arguments. "showprogress" is therefore absent, and onCreate
     * reads it as true.
     */
    public static MediaListFragment newInstance(String filter) {
        MediaListFragment fragment = new MediaListFragment();

        Bundle args = new Bundle();
        args.putString("filter", filter);
        fragment.setArguments(args);

        return fragment;
    }

    static void showAlbumArtFailure(MediaListFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.albumart_failure),
                Toast.LENGTH_SHORT).show();
    }

    static void showArtistArtFailure(MediaListFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.artistart_failure),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * count is passed twice: once to choose the plural form and once as the format argument. For
     * example, 3 gives the plural message with 3 filled in.
     */
    static void showAlbumArtSuccess(MediaListFragment fragment, int count) {
        String message = fragment.getResources()
                .getQuantityString(R.plurals.albumart_success, count, count);
        Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
    }

    static void showAlbumArtCleared(MediaListFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.albumart_cleared),
                Toast.LENGTH_SHORT).show();
    }

    static void showArtistArtCleared(MediaListFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.artistart_cleared),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Always uses the singular form, because an artist picture covers exactly one artist.
     */
    static void showArtistArtSuccess(MediaListFragment fragment) {
        String message = fragment.getResources()
                .getQuantityString(R.plurals.artistart_success, 1, 1);
        Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
    }

    // Updates the visible row showing the given album once its art has changed.
    static void refreshAlbumArt(MediaListFragment fragment, long albumId) {
        if (fragment.adapter != null) {
            // listCallbacks is told about the change before the visible rows are scanned, even if
            // no visible row shows this album.
            fragment.listCallbacks.onAlbumArtChanged(albumId);
            int childCount = fragment.listView.getChildCount();
            // Only the children attached to the ListView at this moment are scanned. The method
            // returns at the first row whose tag is an album holder with this id, so only one row
            // is updated.
            for (int i = 0; i < childCount; i++) {
                ViewHolder holder = (ViewHolder) fragment.listView.getChildAt(i).getTag();
                if (holder != null && holder.menuHandler != null && holder.menuHandler.isAlbum && holder.menuHandler.itemId == albumId) {
                    ImageView icon = holder.iconSecondary;
                    Drawable art = ArtworkCache.getIdCacheBDrawableDefault(fragment.activity, Long.valueOf(albumId),
                            fragment.artSize, fragment.artSize).drawable;
                    // When the id cache yields no drawable, the row falls back to defaultAlbumArt,
                    // so an old picture is not left in place.
                    if (art != null) {
                        icon.setImageDrawable(art);
                        return;
                    }
                    icon.setImageDrawable(fragment.defaultAlbumArt);
                    return;
                }
            }
        }
    }

    // Updates the visible row showing the given artist once its picture has changed.
    static void refreshArtistArt(MediaListFragment fragment, String artist, long artistId) {
        if (fragment.adapter != null) {
            // libraryCallbacks is called with the artist id before the visible rows are scanned,
            // as with the album variant above.
            fragment.libraryCallbacks.onArtistRemoved(artistId);
            int childCount = fragment.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ViewHolder holder = (ViewHolder) fragment.listView.getChildAt(i).getTag();
                if (holder != null && holder.menuHandler != null && holder.menuHandler.isArtist && holder.menuHandler.itemId == artistId) {
                    ImageView icon = holder.iconSecondary;
                    // The drawable is looked up by both artist id and name. A null result falls
                    // back to defaultArtistArt below.
                    Drawable art = ArtworkCache.getAlbumDrawable(fragment.activity, Long.valueOf(artistId), artist,
                            fragment.artSize, fragment.artSize).drawable;
                    if (art != null) {
                        icon.setImageDrawable(art);
                        return;
                    }
                    icon.setImageDrawable(fragment.defaultArtistArt);
                    return;
                }
            }
        }
    }

    /**
     * Clears the menu first, so the method can be called again to rebuild it. The play, enqueue
     * and play-next items are left out when they equal artistClickAction. The item ids match the
     * cases in onArtistActionItemClicked. For example, with action "play" and a single known
     * artist, the menu holds eleven items: 12, 77, 39, 27, 1, 72, 20, 41, 36, 37 and 10. Browse,
     * info, artwork and search need a single selection, and info, artwork and search also need a
     * known artist.
     */
    static void buildArtistMenu(MediaListFragment fragment, Menu menu, boolean singleSelection,
                                boolean unknownArtist) {
        menu.clear();
        if (!"play".equals(fragment.artistClickAction)) {
            menu.add(0, 5, 0, R.string.play_selection).setIcon(fragment.iconProvider.getPlayIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"enqueue".equals(fragment.artistClickAction)) {
            menu.add(0, 12, 0, R.string.enqueue).setIcon(fragment.iconProvider.getEnqueueIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"play_next".equals(fragment.artistClickAction)) {
            menu.add(0, 77, 0, R.string.play_selection_next).setIcon(fragment.iconProvider.getPlayNextIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 39, 0, R.string.shuffle).setIcon(fragment.iconProvider.getShuffleIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !"browse_tracks".equals(fragment.artistClickAction)) {
            menu.add(0, 27, 0, R.string.browse).setIcon(fragment.iconProvider.getBrowseTracksIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(fragment.iconProvider.getAddPlaylistIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(fragment.iconProvider.getFavIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !unknownArtist) {
            menu.add(0, 20, 0, R.string.get_artist_info).setIcon(fragment.iconProvider.getAlbumInfoIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 41, 0, R.string.manage_artist_art).setIcon(fragment.iconProvider.getManageArtworkIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 36, 0, R.string.edit_item).setIcon(fragment.iconProvider.getEditIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !unknownArtist) {
            menu.add(0, 37, 0, R.string.search_title).setIcon(fragment.iconProvider.getSearchIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 10, 0, R.string.delete_item).setIcon(fragment.iconProvider.getDeleteIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Built the same way as the artist menu, but it tests albumClickAction and uses ids 16 and 40
     * for album info and artwork, which need a single known album. Search needs only one of album
     * or artist to be known. For example, with an unknown album and a known artist, search is
     * present but info and artwork are not.
     */
    static void buildAlbumMenu(MediaListFragment fragment, Menu menu, boolean singleSelection,
                               boolean unknownAlbum, boolean unknownArtist) {
        menu.clear();
        if (!"play".equals(fragment.albumClickAction)) {
            menu.add(0, 5, 0, R.string.play_selection).setIcon(fragment.iconProvider.getPlayIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"enqueue".equals(fragment.albumClickAction)) {
            menu.add(0, 12, 0, R.string.enqueue).setIcon(fragment.iconProvider.getEnqueueIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"play_next".equals(fragment.albumClickAction)) {
            menu.add(0, 77, 0, R.string.play_selection_next).setIcon(fragment.iconProvider.getPlayNextIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 39, 0, R.string.shuffle).setIcon(fragment.iconProvider.getShuffleIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !"browse_tracks".equals(fragment.albumClickAction)) {
            menu.add(0, 27, 0, R.string.browse).setIcon(fragment.iconProvider.getBrowseTracksIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(fragment.iconProvider.getAddPlaylistIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(fragment.iconProvider.getFavIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !unknownAlbum) {
            menu.add(0, 16, 0, R.string.get_album_info).setIcon(fragment.iconProvider.getAlbumInfoIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 40, 0, R.string.manage_album_art).setIcon(fragment.iconProvider.getManageArtworkIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 36, 0, R.string.edit_item).setIcon(fragment.iconProvider.getEditIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && (!unknownAlbum || !unknownArtist)) {
            menu.add(0, 37, 0, R.string.search_title).setIcon(fragment.iconProvider.getSearchIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 10, 0, R.string.delete_item).setIcon(fragment.iconProvider.getDeleteIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Unlike the album and artist menus, it ignores the click-action setting and always offers
     * play, enqueue and play next. A multiple selection gets eight items: 5, 12, 77, 39, 1, 72, 36
     * and 10. A single selection adds 55, 37, 28, 2 and, unless lyrics are disabled, 24.
     */
    static void buildSongMenu(MediaListFragment fragment, Menu menu, boolean singleSelection,
                              boolean lyricsDisabled) {
        menu.clear();
        menu.add(0, 5, 0, R.string.play_selection).setIcon(fragment.iconProvider.getPlayIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 12, 0, R.string.enqueue).setIcon(fragment.iconProvider.getEnqueueIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 77, 0, R.string.play_selection_next).setIcon(fragment.iconProvider.getPlayNextIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 39, 0, R.string.shuffle).setIcon(fragment.iconProvider.getShuffleIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(fragment.iconProvider.getAddPlaylistIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(fragment.iconProvider.getFavIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection) {
            if (!lyricsDisabled) {
                menu.add(0, 24, 0, R.string.get_lyrics).setIcon(fragment.iconProvider.getViewLyricsIcon())
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
            menu.add(0, 55, 0, R.string.view_details).setIcon(fragment.iconProvider.getViewDetailsIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 36, 0, R.string.edit_item).setIcon(fragment.iconProvider.getEditIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection) {
            menu.add(0, 37, 0, R.string.search_title).setIcon(fragment.iconProvider.getSearchIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 28, 0, R.string.share_music).setIcon(fragment.iconProvider.getShareIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 2, 0, R.string.ringtone_menu_short).setIcon(fragment.iconProvider.getRingtoneIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 10, 0, R.string.delete_item).setIcon(fragment.iconProvider.getDeleteIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Returns true for every handled id and false, after ending the action mode, for any other id.
     * Cases 1, 10 and 40 open a dialog and leave the action mode running. The later callbacks
     * (onPlaylistChosen, onItemPicked, onConfirmed and onArtOptionSelected) end it.
     */
    static boolean onAlbumActionItemClicked(MediaListFragment fragment, MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlaying(fragment.iconProvider);
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistFragment");
                return true;
            }

            case 5: {
                // Expands the selected album ids into song ids in sortOrder, then starts playback
                // at index 0 of that list.
                long[] ids = MusicUtils.getSongListForAlbums(fragment.activity, fragment.selectedAlbumIds, null, null,
                        fragment.sortOrder);
                MusicUtils.playAll(fragment.activity, ids, 0);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 10: {
                int length = fragment.selectedAlbumIds.length;
                // One album is named through selectedAlbum, which must already be filled. Several
                // albums use the plural form; for example, a length of 3 gives the message for 3
                // albums. The multiple-item warning is appended in both cases.
                String message = (length == 1
                        ? String.format(fragment.getString(R.string.delete_album_desc), fragment.selectedAlbum)
                        : fragment.getResources().getQuantityString(R.plurals.Nalbumsdelete_desc, length, length))
                        + fragment.getString(R.string.delete_multiple_warning);
                DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(fragment.iconProvider, message);
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
                return true;
            }

            case 12: {
                long[] ids = MusicUtils.getSongListForAlbums(fragment.activity, fragment.selectedAlbumIds, null, null,
                        fragment.sortOrder);
                MusicUtils.enqueue(fragment.activity, ids);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 16: {
                // Reloads albumId, selectedAlbum and albumArtist from the first selected row
                // before the intent reads them. If dataCursor is null, the older values are sent.
                fragment.loadAlbumInfo(fragment.selectedAlbumPositions[0]);
                Intent intent = new Intent();
                intent.setClass(fragment.activity, AlbumGetInfoActivity.class);
                intent.putExtra("album", fragment.selectedAlbum);
                intent.putExtra("artist", fragment.albumArtist);
                intent.putExtra("albumid", fragment.albumId);
                fragment.startActivity(intent);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            // Uses albumId as it already stands; unlike cases 16 and 40, it is not reloaded from
            // the cursor here.
            case 27:
                fragment.listCallbacks.openTrack("browse_tracks", fragment.albumId, null, null, null, null);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;

            case 36: {
                Intent intent = new Intent();
                intent.setClass(fragment.activity, EditActivity.class);
                long[] ids;
                // One album also sends its id and name and gathers songs with the single-album
                // query. Several albums send only the song ids. Both paths return under request
                // code 36 to onActivityResult.
                if (fragment.selectedAlbumIds.length == 1) {
                    intent.putExtra("albumid", fragment.albumId);
                    intent.putExtra("trackalbum", fragment.selectedAlbum);
                    ids = MusicUtils.getSongListForAlbum(fragment.activity, fragment.albumId, null, null,
                            fragment.sortOrder);
                } else {
                    ids = MusicUtils.getSongListForAlbums(fragment.activity, fragment.selectedAlbumIds, null, null,
                            fragment.sortOrder);
                }
                intent.putExtra("trackids", ids);
                fragment.startActivityForResult(intent, 36);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 37: {
                // The query is built as album, then a space and the artist, skipping each part
                // that is unknown. For example, album "X" with an unknown artist gives "X". An
                // unknown album with artist "Y" gives " Y", with a leading space. The chooser
                // title follows the same rule.
                String query = "";
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MEDIA_SEARCH");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean albumUnknown = MusicUtils.isUnknown(fragment.selectedAlbum);
                boolean artistUnknown = MusicUtils.isUnknown(fragment.albumArtist);
                String title = "";
                if (!albumUnknown) {
                    query = fragment.selectedAlbum;
                    intent.putExtra("android.intent.extra.album", fragment.selectedAlbum);
                    title = fragment.selectedAlbum;
                }
                if (!artistUnknown) {
                    query = query + " " + fragment.albumArtist;
                    intent.putExtra("android.intent.extra.artist", fragment.albumArtist);
                    title = title + " " + fragment.albumArtist;
                }
                intent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/album");
                String chooserTitle = fragment.getString(R.string.mediasearch, title);
                intent.putExtra("query", query);
                fragment.startActivity(Intent.createChooser(intent, chooserTitle));
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 39: {
                long[] ids = MusicUtils.getSongListForAlbums(fragment.activity, fragment.selectedAlbumIds, null, null,
                        fragment.sortOrder);
                MusicUtils.shuffleAll(fragment.activity, ids);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 40: {
                fragment.loadAlbumInfo(fragment.selectedAlbumPositions[0]);
                // Loads the album fields first so the dialog's later choice in onArtOptionSelected
                // acts on this album. The dialog is told whether art already exists for the first
                // selected id.
                AlbumArtDialog dialog = AlbumArtDialog.newInstance(fragment.iconProvider,
                        AlbumArtHelper.hasAlbumArt(fragment.activity, Long.valueOf(fragment.selectedAlbumIds[0])));
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "ManageArtworkFragment");
                return true;
            }

            case 72: {
                // For each selected position, the cursor is moved there and the album name is
                // read. The cache-package ArtworkCache instance then gets an entry with type -1,
                // the album name in both text slots, the album id in both id slots and -1 in the
                // last slot. onFavoritesChanged fires once per entry, and the toast counts every
                // position.
                com.lanbetor.music.cache.ArtworkCache favorites = com.lanbetor.music.cache.ArtworkCache.getInstance(fragment.activity);
                for (int i = 0; i < fragment.selectedAlbumPositions.length; i++) {
                    fragment.dataCursor.moveToPosition(fragment.selectedAlbumPositions[i]);
                    String album = fragment.dataCursor.getString(fragment.dataCursor.getColumnIndexOrThrow("album"));
                    PlaybackService callbacks = fragment.listCallbacks;
                    favorites.addItem(-1, album, fragment.selectedAlbumIds[i], album,
                            fragment.selectedAlbumIds[i], -1L);
                    callbacks.onFavoritesChanged();
                }
                int count = fragment.selectedAlbumPositions.length;
                String message = fragment.getResources()
                        .getQuantityString(R.plurals.Nalbumstofavorites, count, count);
                Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 77: {
                long[] ids = MusicUtils.getSongListForAlbums(fragment.activity, fragment.selectedAlbumIds, null, null,
                        fragment.sortOrder);
                // Passes 1 to addToQueue, the same value playSong uses for "play_next"; playSong
                // uses 2 for "play_last".
                MusicUtils.addToQueue(fragment.activity, ids, 1);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            default:
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return false;
        }
    }

    // Plays the clicked song according to the song click setting.
    static void playSong(MediaListFragment fragment, long songId) {
        // "play_next" and "play_last" queue only the clicked song. Every other setting builds the
        // list of all song rows.
        if ("play_next".equals(fragment.songClickAction)) {
            long[] ids = {songId};
            MusicUtils.addToQueue(fragment.activity, ids, 1);
        } else if ("play_last".equals(fragment.songClickAction)) {
            long[] ids = {songId};
            MusicUtils.addToQueue(fragment.activity, ids, 2);
        } else {
            // Song rows start just after the header at getAudioIndex(). For example, with 10 rows
            // and an audio index of 3, dataStart is 4 and the array holds 6 ids. A click on row 7
            // yields position 3. If songId is not found, playback starts at index 0.
            int dataStart = fragment.dataCursor.getAudioIndex() + 1;
            fragment.dataCursor.moveToPosition(dataStart);
            long[] ids = new long[fragment.dataCursor.getCount() - dataStart];
            int index = 0;
            int position = 0;
            do {
                ids[index] = fragment.dataCursor.getLong(0);
                if (ids[index] == songId) {
                    position = index;
                }
                index++;
            } while (fragment.dataCursor.moveToNext());
            // "shuffle_all" shuffles the whole list and ignores the clicked position.
            if ("shuffle_all".equals(fragment.songClickAction)) {
                MusicUtils.shuffleAll(fragment.activity, ids);
            } else {
                MusicUtils.playAll(fragment.activity, ids, position);
            }
        }
    }

    /**
     * Mirrors onAlbumActionItemClicked, with artist song lists and ids 20 and 41 in place of 16
     * and 40. Cases 1, 10 and 41 open dialogs and leave the action mode running for the callbacks
     * to end.
     */
    static boolean onArtistActionItemClicked(MediaListFragment fragment, MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlaying(fragment.iconProvider);
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistFragment");
                return true;
            }

            case 5: {
                long[] ids = MusicUtils.getSongListForArtists(fragment.activity, fragment.selectedArtistIds,
                        fragment.sortOrder);
                MusicUtils.playAll(fragment.activity, ids, 0);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 10: {
                int length = fragment.selectedArtistIds.length;
                // The single-artist message reads artistName as it already stands; nothing reloads
                // it here.
                String message = (length == 1
                        ? String.format(fragment.getString(R.string.delete_artist_desc), fragment.artistName)
                        : fragment.getResources().getQuantityString(R.plurals.Nartistsdelete_desc, length, length))
                        + fragment.getString(R.string.delete_multiple_warning);
                DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(fragment.iconProvider, message);
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
                return true;
            }

            case 12: {
                long[] ids = MusicUtils.getSongListForArtists(fragment.activity, fragment.selectedArtistIds,
                        fragment.sortOrder);
                MusicUtils.enqueue(fragment.activity, ids);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 20: {
                Bundle bundle = new Bundle();
                bundle.putString("artist", fragment.artistName);
                bundle.putLong("artistid", fragment.artistId);
                Intent intent = new Intent();
                intent.setClass(fragment.activity, ArtistGetInfoActivity.class);
                intent.putExtras(bundle);
                fragment.startActivity(intent);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            // Browsing goes through libraryCallbacks with the artist id and name, not through
            // listCallbacks as the album case does.
            case 27:
                fragment.libraryCallbacks.onTrackChanged("browse_tracks", fragment.artistId, fragment.artistName,
                        null, null, true);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;

            case 36: {
                Intent intent = new Intent();
                intent.setClass(fragment.activity, EditActivity.class);
                long[] ids;
                if (fragment.selectedArtistIds.length == 1) {
                    intent.putExtra("artistid", fragment.artistId);
                    intent.putExtra("trackartist", fragment.artistName);
                    // One artist sends its id and name and uses the single-artist song query;
                    // several artists send only the combined song ids.
                    ids = MusicUtils.getSongListForArtist(fragment.activity, fragment.artistId, fragment.sortOrder);
                } else {
                    ids = MusicUtils.getSongListForArtists(fragment.activity, fragment.selectedArtistIds,
                            fragment.sortOrder);
                }
                intent.putExtra("trackids", ids);
                fragment.startActivityForResult(intent, 36);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 37: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MEDIA_SEARCH");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String title = fragment.artistName;
                String query = fragment.artistName;
                intent.putExtra("android.intent.extra.artist", fragment.artistName);
                intent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/artist");
                String chooserTitle = fragment.getString(R.string.mediasearch, title);
                intent.putExtra("query", query);
                fragment.startActivity(Intent.createChooser(intent, chooserTitle));
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 39: {
                long[] ids = MusicUtils.getSongListForArtists(fragment.activity, fragment.selectedArtistIds,
                        fragment.sortOrder);
                MusicUtils.shuffleAll(fragment.activity, ids);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 41: {
                ArtistArtMenuFragment dialog = ArtistArtMenuFragment.newInstance(fragment.iconProvider,
                        ArtworkHelper.hasArtistArt(fragment.artistId, fragment.artistName));
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "ManagePictureFragment");
                return true;
            }

            case 72: {
                com.lanbetor.music.cache.ArtworkCache favorites = com.lanbetor.music.cache.ArtworkCache.getInstance(fragment.activity);
                // The column index is looked up once, outside the loop. Each entry gets type -2,
                // the artist name twice, the artist id, -1 for the album slot and the artist id
                // again in the last slot.
                int artistColumn = fragment.dataCursor.getColumnIndexOrThrow("artist");
                for (int i = 0; i < fragment.selectedArtistPositions.length; i++) {
                    fragment.dataCursor.moveToPosition(fragment.selectedArtistPositions[i]);
                    String artist = fragment.dataCursor.getString(artistColumn);
                    ArtistListHost callbacks = fragment.libraryCallbacks;
                    favorites.addItem(-2, artist, fragment.selectedArtistIds[i], artist, -1L,
                            fragment.selectedArtistIds[i]);
                    callbacks.onFavoritesChanged();
                }
                int count = fragment.selectedArtistPositions.length;
                String message = fragment.getResources()
                        .getQuantityString(R.plurals.Nartiststofavorites, count, count);
                Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 77: {
                long[] ids = MusicUtils.getSongListForArtists(fragment.activity, fragment.selectedArtistIds,
                        fragment.sortOrder);
                MusicUtils.addToQueue(fragment.activity, ids, 1);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            default:
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return false;
        }
    }

    // Maps a row's mime type to the kind of item it shows.
    static String getMediaKind(String mimeType) {
        // Examples: "album" gives "album", "audio/mpeg" gives "audio", "application/ogg" gives
        // "audio", and "image/png" gives "". A null mimeType gets past both equals checks and
        // throws NullPointerException at startsWith.
        return "album".equals(mimeType) ? "album"
                : "artist".equals(mimeType) ? "artist"
                : !mimeType.startsWith("audio/") && !mimeType.equals("application/ogg")
                && !mimeType.equals("application/x-ogg") ? ""
                : "audio";
    }

    /**
     * Does nothing when dataCursor is null, so the previous artistId and artistName remain. The
     * row's "_id" is taken as the artist id.
     */
    static void loadArtistInfo(MediaListFragment fragment, int adapterPosition) {
        if (fragment.dataCursor != null) {
            fragment.dataCursor.moveToPosition(adapterPosition);
            fragment.artistId = fragment.dataCursor.getLong(fragment.dataCursor.getColumnIndexOrThrow("_id"));
            fragment.artistName = fragment.dataCursor.getString(fragment.dataCursor.getColumnIndexOrThrow("artist"));
        }
    }

    /**
     * Fills only the title, album and artist names. albumId, artistId and trackPath come only from
     * loadTrackInfo.
     */
    static void loadSongInfo(MediaListFragment fragment, int adapterPosition) {
        if (fragment.dataCursor != null) {
            fragment.dataCursor.moveToPosition(adapterPosition);
            fragment.trackName = fragment.dataCursor.getString(fragment.dataCursor.getColumnIndexOrThrow("title"));
            fragment.selectedAlbum = fragment.dataCursor.getString(fragment.dataCursor.getColumnIndexOrThrow("album"));
            fragment.artistName = fragment.dataCursor.getString(fragment.dataCursor.getColumnIndexOrThrow("artist"));
        }
    }

    /**
     * Song actions work on selectedSongIds directly. Detail fields come from MediaStore through
     * loadTrackInfo, not from the cursor row. Cases 1, 10 and 28 leave the action mode running for
     * the callbacks they lead to.
     */
    static boolean onSongActionItemClicked(MediaListFragment fragment, MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlaying(fragment.iconProvider);
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistFragment");
                return true;
            }

            case 2:
                MusicUtils.setRingtone(fragment.activity, fragment.selectedSongIds[0]);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;

            case 5:
                MusicUtils.playAll(fragment.activity, fragment.selectedSongIds, 0);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;

            case 10: {
                String message = null;
                int length = fragment.selectedSongIds.length;
                // With one song, the dialog appears only if loadTrackInfo finds it, and the single
                // message has no multiple-item warning. When the song is not found, no dialog
                // opens, yet true is still returned.
                if (length == 1) {
                    if (fragment.loadTrackInfo(fragment.selectedSongIds[0])) {
                        message = String.format(fragment.getString(R.string.delete_song_desc), fragment.trackName);
                    }
                } else {
                    message = String.format(fragment.getString(R.string.delete_song_multiple_desc),
                            String.valueOf(length))
                            + fragment.getString(R.string.delete_multiple_warning);
                }
                if (message != null) {
                    DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(fragment.iconProvider, message);
                    dialog.setTargetFragment(fragment, 0);
                    dialog.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
                }
                return true;
            }

            case 12:
                MusicUtils.enqueue(fragment.activity, fragment.selectedSongIds);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;

            case 24:
                if (fragment.loadTrackInfo(fragment.selectedSongIds[0])) {
                    MusicUtils.showLyrics(fragment.activity, fragment.iconProvider, fragment, fragment.settings,
                            fragment.lyricsSource, fragment.trackPath, fragment.trackName, fragment.artistName,
                            fragment.artistId, fragment.selectedAlbum, fragment.albumId);
                }
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;

            case 28:
                if (fragment.loadTrackInfo(fragment.selectedSongIds[0])) {
                    // The share dialog gets the fields that loadTrackInfo has just filled.
                    // onShareTypeChosen later reuses trackName, albumId and the other fields.
                    ShareMusicDialog dialog = ShareMusicDialog.newInstance(fragment.iconProvider, fragment.selectedSongIds[0],
                            fragment.trackPath, fragment.albumId, fragment.selectedAlbum, fragment.artistId,
                            fragment.artistName);
                    dialog.setTargetFragment(fragment, 0);
                    dialog.show(fragment.activity.getSupportFragmentManager(), "ShareFragment");
                }
                return true;

            case 36: {
                Intent intent = new Intent();
                intent.setClass(fragment.activity, EditActivity.class);
                // One song is edited by id and path, and only if MediaStore still has it. Several
                // songs send the ids alone. The action mode ends in both cases, even when nothing
                // started.
                if (fragment.selectedSongIds.length == 1) {
                    if (fragment.loadTrackInfo(fragment.selectedSongIds[0])) {
                        intent.putExtra("trackid", fragment.selectedSongIds[0]);
                        intent.putExtra("trackpath", fragment.trackPath);
                        fragment.startActivityForResult(intent, 36);
                    }
                } else {
                    intent.putExtra("trackids", fragment.selectedSongIds);
                    fragment.startActivityForResult(intent, 36);
                }
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 37:
                if (fragment.loadTrackInfo(fragment.selectedSongIds[0])) {
                    MusicUtils.searchTrack(fragment.activity, fragment.trackName, fragment.selectedAlbum,
                            fragment.artistName);
                }
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;

            case 39:
                MusicUtils.shuffleAll(fragment.activity, fragment.selectedSongIds);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;

            case 55:
                SongDetailsDialog.newInstance(fragment.iconProvider, fragment.selectedSongIds[0])
                        .show(fragment.activity.getSupportFragmentManager(), "ViewSongDetailsFragment");
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;

            case 72: {
                com.lanbetor.music.cache.ArtworkCache favorites = com.lanbetor.music.cache.ArtworkCache.getInstance(fragment.activity);
                int added = 0;
                // The loop runs over the positions array but indexes selectedSongIds, so the two
                // arrays must have the same length. Only songs that loadTrackInfo finds are added,
                // with type -4, and the toast appears only when at least one was added. For
                // example, 3 selected with 1 missing gives a count of 2.
                for (int i = 0; i < fragment.selectedSongPositions.length; i++) {
                    if (fragment.loadTrackInfo(fragment.selectedSongIds[i])) {
                        TrackEventListener callbacks = fragment.queueCallbacks;
                        favorites.addItem(-4, fragment.trackName, fragment.selectedSongIds[i], fragment.trackPath,
                                fragment.albumId, fragment.artistId);
                        callbacks.onFavoritesChanged();
                        added++;
                    }
                }
                if (added > 0) {
                    String message = fragment.getResources()
                            .getQuantityString(R.plurals.Nsongstofavorites, added, added);
                    Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
                }
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            case 77:
                MusicUtils.addToQueue(fragment.activity, fragment.selectedSongIds, 1);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;

            default:
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return false;
        }
    }

    /**
     * The static pair is written only when positions are remembered and no filter is active;
     * otherwise the current pair is read straight from the list. When the list has no child, the
     * pixel offset keeps its old value. For example, first visible 12 and top -30 give 12/-30 in
     * both pairs. With forBackground true, the current pair is also copied into savedCoursePos and
     * savedFinePos, which setCommand restores when the filter clears.
     */
    private void saveScrollPosition(boolean forBackground) {
        boolean remembered = false;
        if (rememberPosition && filterQuery == null && listView != null) {
            remembered = true;
            savedFirstPos = listView.getFirstVisiblePosition();
            View childAt = listView.getChildAt(0);
            if (childAt != null) {
                savedTopOffset = childAt.getTop();
            }
        }
        if (remembered) {
            currentCoursePos = savedFirstPos;
            currentFinePos = savedTopOffset;
        } else if (listView != null) {
            currentCoursePos = listView.getFirstVisiblePosition();
            View childAt = listView.getChildAt(0);
            if (childAt != null) {
                currentFinePos = childAt.getTop();
            }
        }
        if (forBackground) {
            savedCoursePos = currentCoursePos;
            savedFinePos = currentFinePos;
        }
    }

    /**
     * Queries external audio in MediaStore for this id and fills six fields in projection order.
     * The cursor is closed on both paths. Returns false, leaving every field unchanged, when the
     * query returns null or no row matches.
     */
    private boolean loadTrackInfo(long trackId) {
        Cursor cursor = MusicUtils.query(activity,
                                          MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                          new String[] {
                                                  MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
                                                  MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST
                                          }, "_id=" + trackId
                                                  , null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trackName = cursor.getString(0);
                trackPath = cursor.getString(1);
                albumId = cursor.getLong(2);
                selectedAlbum = cursor.getString(3);
                artistId = cursor.getLong(4);
                artistName = cursor.getString(5);
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Does nothing when dataCursor is null. Otherwise the row's "_id" becomes albumId, and its
     * album and artist names fill selectedAlbum and albumArtist.
     */
    final void loadAlbumInfo(int adapterPosition) {
        if (dataCursor != null) {
            dataCursor.moveToPosition(adapterPosition);
            albumId = dataCursor.getLong(dataCursor.getColumnIndexOrThrow("_id"));
            selectedAlbum = dataCursor.getString(dataCursor.getColumnIndexOrThrow("album"));
            albumArtist = dataCursor.getString(dataCursor.getColumnIndexOrThrow("artist"));
        }
    }

    /**
     * sortOrder is replaced by the music-folder setting only when that option is active; otherwise
     * it keeps its earlier value, which is null at first. The first call, from onCreate, runs
     * before artPreloader exists, so the null check matters there, and the preloader gets the same
     * two flags through its constructor.
     */
    private void loadSettings() {
        albumClickAction = settings.getAlbumClickAction();
        artistClickAction = settings.getArtistClickAction();
        songClickAction = settings.getSongClickAction();
        showAlbumArt = settings.isAlbumAutoArtDownload();
        showArtistArt = settings.isArtistAutoArtDownload();
        if (settings.isMusicFolderActivation()) {
            sortOrder = settings.getMusicFolder();
        }
        if (artPreloader != null) {
            artPreloader.setInternetEnabled(showAlbumArt);
            artPreloader.setArtistLookupEnabled(showArtistArt);
        }
    }

    /**
     * Needs both adapter and actionMode to be non-null. The count comes from the adapter, and the
     * plural family is chosen from mediaType.
     */
    final void updateTitle() {
        int count = adapter.getSelectedCount();
        String label = "album".equals(mediaType)
                ? getResources().getQuantityString(R.plurals.Nalbumsselected, count, count)
                : "artist".equals(mediaType)
                ? getResources().getQuantityString(R.plurals.Nartistsselected, count, count)
                : getResources().getQuantityString(R.plurals.Nsongsselected, count, count);
        actionMode.setTitle(label);
    }

    final void restoreScroll() {
        // Either half being -1 counts as no known position. The static pair is then used only
        // under the same remember-and-unfiltered rule as saveScrollPosition, and otherwise the
        // list goes to the top.
        if (currentCoursePos == -1 || currentFinePos == -1) {
            if (rememberPosition && filterQuery == null) {
                currentCoursePos = savedFirstPos;
                currentFinePos = savedTopOffset;
            } else {
                currentCoursePos = 0;
                currentFinePos = 0;
            }
        }
        listView.setSelectionFromTop(currentCoursePos, currentFinePos);
    }

    /**
     * With a filter, the message names the query and suggests checking the spelling; without one,
     * it reports an empty library. The icon and colours come from iconProvider in both cases.
     */
    final void showEmptyState() {
        if (filterQuery != null) {
            String message = String.format(getString(R.string.empty_results), filterQuery);
            String suggestion = getString(R.string.empty_check_spelling);
            setEmptyView(iconProvider.getFlagIcon(), message, iconProvider.getEmptyTextColor(), suggestion,
                         iconProvider.getEmptySubtextColor());
        } else {
            String message = getString(R.string.empty_music);
            String suggestion = getString(R.string.empty_transfer_music);
            setEmptyView(iconProvider.getFlagIcon(), message, iconProvider.getEmptyTextColor(), suggestion,
                         iconProvider.getEmptySubtextColor());
        }
    }

    /**
     * Returns null, not an empty array, when there is no cursor or it has no song rows. Callers
     * skip the action on null.
     */
    private long[] collectAllIds() {
        if (dataCursor != null && dataCursor.getCount() > 0) {
            if (dataCursor.getAudioIndex() == -1) {
                return null;
            }
            // Uses the same row layout as playSong: everything after the header at getAudioIndex()
            // is read as a song id from column 0.
            int dataStart = dataCursor.getAudioIndex() + 1;
            dataCursor.moveToPosition(dataStart);
            long[] ids = new long[dataCursor.getCount() - dataStart];
            int index = 0;
            do {
                ids[index++] = dataCursor.getLong(0);
            } while (dataCursor.moveToNext());
            return ids;
        }
        return null;
    }

    /**
     * Sets adapterReady before posting, so a second call finds it already true and returns false.
     * onCursorLoaded uses the return value: when nothing is posted and the adapter is already
     * ready, it restores the scroll position itself. All four conditions must hold, including both
     * default drawables and a loaded cursor.
     */
    final boolean tryShowContent() {
        boolean shown = false;
        if (contentShown && !adapterReady && defaultAlbumArt != null
                && defaultArtistArt != null && dataCursor != null) {
            adapterReady = true;
            listView.post(new RefreshRunnable2(this));
            shown = true;
        }
        return shown;
    }

    /**
     * Handles choices from the artist picture menu. Option 19 posts handler message 15530 with the
     * artist in an intent. Option 17 runs ArtworkBatchSaveTask with a TrackUpdateTask callback.
     * Options 29, 31, 45 and 75 start activities with request codes equal to the option, which
     * onActivityResult treats as one group. Option 30 opens the system image chooser. Options 31
     * and 45 differ only in their "source" extra. Every handled option ends the action mode.
     */
    @Override
    public final void onPositionSelected(int position) {
        switch (position) {
            case 19: {
                Intent intent = new Intent();
                intent.putExtra("artist", artistName);
                intent.putExtra("artistid", artistId);
                Message message = handler.obtainMessage(15530);
                message.obj = intent;
                handler.sendMessage(message);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 17: {
                com.lanbetor.music.artwork.ArtworkBatchSaveTask task = new com.lanbetor.music.artwork.ArtworkBatchSaveTask(activity, artistId, artistName, new TrackUpdateTask(this, artistName, artistId));
                task.execute();
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 29: {
                Bundle bundle = new Bundle();
                bundle.putString("artist", artistName);
                bundle.putLong("artistid", artistId);
                Intent intent = new Intent();
                intent.setClass(activity, ArtistArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 29);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 30: {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(
                        Intent.createChooser(intent, getString(R.string.pick_art_app)), 30);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 31: {
                Bundle bundle = new Bundle();
                bundle.putString("artist", artistName);
                bundle.putLong("artistid", artistId);
                bundle.putInt("source", 15421);
                Intent intent = new Intent();
                intent.setClass(activity, ArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 31);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 45: {
                Bundle bundle = new Bundle();
                bundle.putString("artist", artistName);
                bundle.putLong("artistid", artistId);
                bundle.putInt("source", 35421);
                Intent intent = new Intent();
                intent.setClass(activity, ArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 45);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 75: {
                Bundle bundle = new Bundle();
                bundle.putString("artist", artistName);
                bundle.putLong("artistid", artistId);
                Intent intent = new Intent();
                intent.setClass(activity, ArtCropperActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 75);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public final void onTrackUpdate(int trackType, long trackId, long albumId, long contextId, String name) {
        // Compares only the four numeric values. A change of name alone does not trigger a redraw,
        // and it is not stored either.
        if (trackType != nowPlayingType || trackId != playingId || albumId != playingAlbumId || contextId != playingArtistId) {
            nowPlayingType = trackType;
            playingId = trackId;
            playingAlbumId = albumId;
            playingArtistId = contextId;
            playingName = name;
            if (listView != null) {
                listView.invalidateViews();
            }
        }
    }

    @Override
    public final void onPlaylistChosen(int action, Uri uri) {
        if (uri != null) {
            // Chooses the source the same way as onItemPicked and onConfirmed: albums, then
            // artists, then selected songs. The playlist id is the last path segment of the uri,
            // parsed as a long; a segment that is not a number throws NumberFormatException.
            long[] ids = selectedAlbumIds != null
                    ? MusicUtils.getSongListForAlbums(activity, selectedAlbumIds, null, null, sortOrder)
                    : selectedArtistIds != null
                    ? MusicUtils.getSongListForArtists(activity, selectedArtistIds, sortOrder)
                    : selectedSongIds;
            long playlistId = Long.parseLong(uri.getLastPathSegment());
            MusicUtils.addToPlaylist(activity, ids, playlistId);
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final void onItemPicked(int action, String name, long id) {
        // Action 3 adds the songs to the named playlist, and action 12 enqueues them; both end the
        // action mode. Action 4 opens CreatePlaylistDialog by adding it in a transaction and keeps
        // the action mode running. Any other action is ignored.
        switch (action) {
            case 3: {
                long[] ids = selectedAlbumIds != null
                        ? MusicUtils.getSongListForAlbums(activity, selectedAlbumIds, null, null, sortOrder)
                        : selectedArtistIds != null
                        ? MusicUtils.getSongListForArtists(activity, selectedArtistIds, sortOrder)
                        : selectedSongIds;
                MusicUtils.addToNamedPlaylist(activity, ids, name, id);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 4: {
                CreatePlaylistDialog dialog = CreatePlaylistDialog.newInstance(iconProvider);
                dialog.setTargetFragment(this, 0);
                activity.getSupportFragmentManager().beginTransaction().add(dialog, "CreatePlaylistFragment").commit();
                break;
            }

            case 12: {
                long[] ids = selectedAlbumIds != null
                        ? MusicUtils.getSongListForAlbums(activity, selectedAlbumIds, null, null, sortOrder)
                        : selectedArtistIds != null
                        ? MusicUtils.getSongListForArtists(activity, selectedArtistIds, sortOrder)
                        : selectedSongIds;
                MusicUtils.enqueue(activity, ids);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Ignored until the adapter exists. The cursor is cast to HeaderCursor, so the loader must
     * deliver that type. The search count setting is updated only when positions are remembered,
     * no filter is active and the cursor is non-null. The action bar is then refreshed with the
     * current filter.
     */
    public final void onCursorLoaded(Cursor cursor) {
        if (adapter != null) {
            dataCursor = (HeaderCursor) cursor;
            artPreloader.loadCursor(cursor);
            adapter.swapCursor(cursor);
            if (rememberPosition && filterQuery == null && cursor != null) {
                settings.setNumSearches(((HeaderCursor) cursor).getDataCount());
            }
            PlaybackService callbacks = listCallbacks;
            String filter = filterQuery;
            if (cursor != null) {
                cursor.getCount();
            }
            callbacks.updateActionBar(this, filter);
            if (!tryShowContent() && adapterReady) {
                restoreScroll();
            }
            cursorLoaded = true;
        }
    }

    @Override
    public final void setCommand(String query) {
        if (TextUtils.isEmpty(query)) {
            query = null;
        }
        // Traces: null to "ab" saves the position for later and jumps to the top; "ab" to "abc"
        // jumps to the top without saving; "abc" to null restores the saved position. The same
        // query, or null to null, changes nothing and does not restart the loader.
        if (query != null || filterQuery != null) {
            if (query == null || !query.equals(filterQuery)) {
                if (filterQuery != null && query == null) {
                    currentCoursePos = savedCoursePos;
                    currentFinePos = savedFinePos;
                } else {
                    if (filterQuery == null && query != null) {
                        saveScrollPosition(true);
                    }
                    currentCoursePos = 0;
                    currentFinePos = 0;
                }
                filterQuery = query;
                showEmptyState();
                getLoaderManager().restartLoader(0, null, loaderCallbacks);
            }
        }
    }

    @Override
    public final String[] getPlaylistNames() {
        String displayName;
        if (dataCursor == null) {
            displayName = getString(R.string.search_menu);
        } else {
            displayName = filterQuery != null ? filterQuery : getString(R.string.search_menu);
        }
        // The second element is always null; the first is the filter text or, when there is no
        // filter or no cursor, the search label.
        return new String[] { displayName, null };
    }

    /**
     * item is 1-based, so item 1 reads TYPES[0]. Any existing ShareWorker is removed in the same
     * transaction that adds the new one, leaving at most one attached under that tag.
     */
    @Override
    public final void onShareTypeChosen(int item) {
        ShareWorker worker = null;
        switch (ShareTypeMap.TYPES[item - 1]) {
            // Each worker is built from fields that an earlier loadTrackInfo filled, so these are
            // only current after the share action ran for this song.
            case 1:
                worker = ShareWorker.forArtist(trackName, artistId, artistName);
                break;
            case 2:
                worker = ShareWorker.forAlbum(trackName, albumId, selectedAlbum, artistName);
                break;
            case 3:
                worker = ShareWorker.forTrack(selectedSongIds[0], trackName, artistName);
                break;
            case 4:
                worker = ShareWorker.forTitle(trackName, artistName);
                break;
        }
        ShareWorker existing = (ShareWorker) activity.getSupportFragmentManager().findFragmentByTag("ShareWorker");
        if (existing != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(existing);
            transaction.add(worker, "ShareWorker");
            transaction.commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction().add(worker, "ShareWorker").commit();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Handles choices from the album art dialog. Option 13 runs AlbumBatchArtTask with the
     * download flag and a TrackSyncTask callback. Option 14 posts handler message 15527 with the
     * album id. Options 32, 34, 35 and 73 start activities whose request codes equal the option.
     * Option 33 opens the system image chooser. Options 34 and 35 differ only in their "source"
     * extra. Every handled option ends the action mode.
     */
    @Override
    public final void onArtOptionSelected(int option) {
        switch (option) {
            case 13: {
                com.lanbetor.music.artwork.AlbumBatchArtTask task = new com.lanbetor.music.artwork.AlbumBatchArtTask(activity, selectedAlbum, albumArtist, null, null, null, albumId, showAlbumArt, new TrackSyncTask(this, selectedAlbum, Long.valueOf(albumId)));
                task.execute();
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 14: {
                Intent intent = new Intent();
                intent.putExtra("albumid", albumId);
                Message message = handler.obtainMessage(15527);
                message.obj = intent;
                handler.sendMessage(message);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 32: {
                Bundle bundle = new Bundle();
                bundle.putString("album", selectedAlbum);
                bundle.putString("artist", albumArtist);
                bundle.putLong("albumid", albumId);
                Intent intent = new Intent();
                intent.setClass(activity, AlbumArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 32);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 33: {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(
                        Intent.createChooser(intent, getString(R.string.pick_art_app)), 33);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 34: {
                Bundle bundle = new Bundle();
                bundle.putString("album", selectedAlbum);
                bundle.putLong("albumid", albumId);
                bundle.putInt("source", 15421);
                Intent intent = new Intent();
                intent.setClass(activity, ArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 34);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 35: {
                Bundle bundle = new Bundle();
                bundle.putString("album", selectedAlbum);
                bundle.putLong("albumid", albumId);
                bundle.putInt("source", 25421);
                Intent intent = new Intent();
                intent.setClass(activity, ArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 35);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            case 73: {
                Bundle bundle = new Bundle();
                bundle.putString("album", selectedAlbum);
                bundle.putString("artist", albumArtist);
                bundle.putLong("albumid", albumId);
                Intent intent = new Intent();
                intent.setClass(activity, ArtCropperActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 73);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public final boolean navigateUp() {
        // Always reports that it did not handle up navigation.
        return false;
    }

    @Override
    public final int getFilterHint() {
        return R.string.search_music;
    }

    /**
     * Chooses targets by the same priority as the playlist callbacks. An existing delete worker is
     * removed in the same transaction that adds the new one, so at most one stays attached under
     * that tag.
     */
    @Override
    public final void onConfirmed() {
        long[] targets;
        if (selectedAlbumIds != null) {
            targets = MusicUtils.getSongListForAlbums(activity, selectedAlbumIds, null, null, sortOrder);
        } else if (selectedArtistIds == null) {
            targets = selectedSongIds;
        } else {
            targets = MusicUtils.getSongListForArtists(activity, selectedArtistIds, sortOrder);
        }

        DeleteFragment existing = (DeleteFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
        if (existing != null) {
            DeleteFragment fragment = DeleteFragment.newInstance(targets);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(existing);
            transaction.add(fragment, "DeleteItemsWorker");
            transaction.commit();
        } else {
            DeleteFragment fragment = DeleteFragment.newInstance(targets);
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "DeleteItemsWorker").commit();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final void skipProgress() {
        // Marks content as shown, then tries to reveal the list, which works only once the cursor
        // and both default drawables are present.
        contentShown = true;
        tryShowContent();
    }

    @Override
    public final void onLyricsSearchConfirmed() {
        // Uses the track, artist and album names that loadTrackInfo filled for the lyrics action.
        MusicUtils.searchLyrics(activity, settings, lyricsSource, trackName, artistName, selectedAlbum);
    }

    @Override
    @TargetApi(11)
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Once a filter has a data scheme, an intent matches it only if it carries data with that
        // scheme. So these four actions are received only with a "file" data URI. The art filter
        // below sets no scheme and matches plain intents.
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
        mediaFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        mediaFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        mediaFilter.addAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
        mediaFilter.addDataScheme("file");
        activity.registerReceiver(scannerReceiver, mediaFilter);

        IntentFilter artFilter = new IntentFilter();
        artFilter.addAction("com.tbig.lanbetor.albumartupdate");
        activity.registerReceiver(albumArtReceiver, artFilter);

        // The activity must implement ViewFactoryProvider, or this cast throws.
        iconProvider = ((ViewFactoryProvider) activity).getViewFactory();
        cursorLoaded = false;
        listView = getListView();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(longClickListener);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setFadingEdgeLength(0);
        listView.setFastScrollEnabled(true);
        if (Build.VERSION.SDK_INT >= 16) {
            listView.setVerticalScrollBarEnabled(false);
        }

        scrollState = -1;
        listView.setOnScrollListener(scrollListener);
        ProgressBar progressBar = (ProgressBar) getView().findViewById(android.R.id.progress);
        progressBar.setIndeterminateDrawable(iconProvider.getProgressDrawable());

        // executeOnExecutor exists only from API 11, so older versions fall back to execute.
        if (artworkLoadTask == null) {
            artworkLoadTask = new ArtworkLoadTask(this, (byte) 0);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                artworkLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                artworkLoadTask.execute(new Void[0]);
            }
        }

        // The adapter is rebuilt unless content is both shown and ready. Because adapterReady
        // starts false in each instance, a recreated fragment always gets a new adapter here.
        if (!contentShown || !adapterReady) {
            if (Build.VERSION.SDK_INT >= 11) {
                adapter = new TrackListAdapter(this, new String[0], new int[0], (byte) 0);
            } else {
                adapter = new TrackListAdapter(this, new String[0], new int[0]);
            }
            // Without a progress phase the list is shown at once. Otherwise it stays hidden until
            // skipProgress() marks content as shown and tryShowContent succeeds.
            if (!showProgress) {
                contentShown = true;
                adapterReady = true;
                setAdapter(adapter);
                setListShown(true);
            } else {
                setListShown(false);
            }
        }

        // Loader id 0 is the same one that setCommand restarts.
        getLoaderManager().initLoader(0, null, loaderCallbacks);

        if (savedInstanceState != null) {
            // Rebuilds the saved selection: it restores mediaType, starts the action mode,
            // re-marks the saved positions and ids, then refreshes the menu and title. This relies
            // on the adapter created above.
            if (savedInstanceState.getBoolean("multimode", false)) {
                mediaType = savedInstanceState.getString("mimeactionmode");
                actionMode = activity.startActionMode(actionModeCallback);
                adapter.toggleItems(savedInstanceState.getIntArray("pos"),
                                      savedInstanceState.getLongArray("ids"));
                actionMode.invalidate();
                updateTitle();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 29:
            case 31:
            case 45:
            case 75:
                // Artist picture results are announced through handler message 15531 only when the
                // result is OK and the "success" extra is true.
                if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("success", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("artist", artistName);
                    intent.putExtra("artistid", artistId);
                    Message message = handler.obtainMessage(15531);
                    message.obj = intent;
                    handler.sendMessage(message);
                }
                break;

            case 30:
                if (resultCode == Activity.RESULT_OK) {
                    // progressDialog is kept in a field so onDestroy can dismiss it. The picked
                    // image uri, together with the artist fields, goes to ArtSaveTask with an
                    // ArtistActionCallback.
                    progressDialog = ProgressDialog.show(activity, "",
                                                         getString(R.string.dialog_saving_pic), true, false);
                    com.lanbetor.music.artwork.ArtSaveTask task = new com.lanbetor.music.artwork.ArtSaveTask(activity, artistId, artistName, data.getData(), new ArtistActionCallback(this, artistId, artistName));
                    task.execute();
                }
                break;

            case 36:
                if (resultCode == Activity.RESULT_OK) {
                    MusicUtils.handleTagEditResult(activity, data, true);
                }
                break;

            case 32:
            case 34:
            case 35:
            case 73:
                // Album art results are announced through handler message 15528 with albumId,
                // under the same OK-plus-success rule.
                if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("success", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("albumid", albumId);
                    Message message = handler.obtainMessage(15528);
                    message.obj = intent;
                    handler.sendMessage(message);
                }
                break;

            case 33:
                if (resultCode == Activity.RESULT_OK) {
                    progressDialog = ProgressDialog.show(activity, "",
                                                         getString(R.string.dialog_saving_album_art), true, false);
                    com.lanbetor.music.artwork.AlbumArtSaveTask task = new
com.lanbetor.music.artwork.AlbumArtSaveTask(activity, null, selectedAlbum, albumId, data.getData(), new AlbumActionCallback(this, albumId));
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
        // The activity must implement SherlockFragmentActivity, PlaybackService, ArtistListHost
        // and TrackEventListener, or these casts throw ClassCastException. settings is created
        // here because onCreate reads it next.
        this.activity = (SherlockFragmentActivity) activity;
        listCallbacks = (PlaybackService) activity;
        libraryCallbacks = (ArtistListHost) activity;
        queueCallbacks = (TrackEventListener) activity;
        settings = PlayerSettings.create(this.activity, true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is expected to be non-null, as newInstance ensures. A saved filter
        // overrides the argument value.
        Bundle args = getArguments();
        showProgress = args.getBoolean("showprogress", true);
        filterQuery = args.getString("filter");

        if (savedInstanceState != null) {
            savedCoursePos = savedInstanceState.getInt("lastlistposcoursebf");
            savedFinePos = savedInstanceState.getInt("lastlistposfinebf");
            currentCoursePos = savedInstanceState.getInt("lastlistposcoursecur");
            currentFinePos = savedInstanceState.getInt("lastlistposfinecur");
            albumId = savedInstanceState.getLong("selectedalbumid");
            selectedAlbum = savedInstanceState.getString("selectedalbum");
            albumArtist = savedInstanceState.getString("selectedalbumartist");
            selectedAlbumPositions = savedInstanceState.getIntArray("selectedalbumpos");
            selectedAlbumIds = savedInstanceState.getLongArray("selectedalbumids");
            artistId = savedInstanceState.getLong("selectedartistid");
            artistName = savedInstanceState.getString("selectedartist");
            selectedArtistPositions = savedInstanceState.getIntArray("selectedartistpos");
            selectedArtistIds = savedInstanceState.getLongArray("selectedartistids");
            selectedSongPositions = savedInstanceState.getIntArray("selectedsongpos");
            selectedSongIds = savedInstanceState.getLongArray("selectedsongids");
            trackName = savedInstanceState.getString("selectedtrackname");
            trackPath = savedInstanceState.getString("selectedtrackpath");
            filterQuery = savedInstanceState.getString("filter");
            contentShown = savedInstanceState.getBoolean("showcontent", false);
        }

        // rememberPosition is forced on. loadSettings runs before the count snapshot, and
        // artPreloader is built after it with the flags that loadSettings has just set.
        rememberPosition = true;
        loadSettings();
        settingsVersion = PlayerSettings.getChangeCount();
        lyricsSource = new LyricsSource(activity);
        artSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
        artPreloader = new ArtworkPrefetcher(activity, "album art preloader", artSize, showAlbumArt,
                                             showArtistArt);
        artPreloader.start();
        loadState = 0;
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        iconProvider = ((ViewFactoryProvider) activity).getViewFactory();
        // Both items sit in group 2 with orders 202 and 203 and never appear in the action bar.
        // Their ids, 49 and 9, are handled in onOptionsItemSelected.
        menu.add(2, 49, 202, R.string.play_all)
                .setIcon(iconProvider.getPlayClipIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, 9, 203, R.string.shuffle_all)
                .setIcon(iconProvider.getMenuShuffleIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        // Pending handler messages are cleared first, so none is handled after teardown. The art
        // task is cancelled with interruption, the lyrics source is released and any progress
        // dialog is dismissed. The preloader is stopped and any action mode is ended.
        handler.removeCallbacksAndMessages(null);
        if (artworkLoadTask != null) {
            artworkLoadTask.cancel(true);
        }
        lyricsSource.release();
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
    public final void onDestroyView() {
        // Unregisters both receivers registered in onActivityCreated; the two calls must stay
        // paired with those registrations.
        activity.unregisterReceiver(scannerReceiver);
        activity.unregisterReceiver(albumArtReceiver);
        super.onDestroyView();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        long[] ids;
        switch (item.getItemId()) {
            // Returns true even when collectAllIds yields null and nothing is played.
            case 49: {
                ids = collectAllIds();
                if (ids != null) {
                    MusicUtils.playAll(activity, ids, 0);
                }
                return true;
            }

            case 9: {
                ids = collectAllIds();
                if (ids != null) {
                    MusicUtils.shuffleAll(activity, ids);
                }
                return true;
            }

            // Id 70 starts the action mode directly and sets its title from the current selection
            // count.
            case 70:
                actionMode = activity.startActionMode(actionModeCallback);
                updateTitle();
                return true;

            default:
                return false;
        }
    }

    @Override
    public final void onPause() {
        // Passing false updates only the current and static positions, leaving the position saved
        // before a filter untouched.
        saveScrollPosition(false);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reconnects the lyrics source when it is not connected, then reloads settings only if
        // their change count has moved.
        if (!lyricsSource.isConnected()) {
            lyricsSource.connect();
        }
        int oldVersion = settingsVersion;
        settingsVersion = PlayerSettings.getChangeCount();
        if (oldVersion != settingsVersion) {
            loadSettings();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The keys match those read in onCreate. The action-mode keys "multimode", "ids", "pos"
        // and "mimeactionmode" are read in onActivityCreated and are written only when an adapter
        // exists.
        outState.putInt("lastlistposcoursebf", savedCoursePos);
        outState.putInt("lastlistposfinebf", savedFinePos);
        outState.putInt("lastlistposcoursecur", currentCoursePos);
        outState.putInt("lastlistposfinecur", currentFinePos);
        outState.putLong("selectedalbumid", albumId);
        outState.putString("selectedalbum", selectedAlbum);
        outState.putString("selectedalbumartist", albumArtist);
        outState.putIntArray("selectedalbumpos", selectedAlbumPositions);
        outState.putLongArray("selectedalbumids", selectedAlbumIds);
        outState.putLong("selectedartistid", artistId);
        outState.putString("selectedartist", artistName);
        outState.putIntArray("selectedartistpos", selectedArtistPositions);
        outState.putLongArray("selectedartistids", selectedArtistIds);
        outState.putIntArray("selectedsongpos", selectedSongPositions);
        outState.putLongArray("selectedsongids", selectedSongIds);
        outState.putString("selectedtrackname", trackName);
        outState.putString("selectedtrackpath", trackPath);
        if (adapter != null) {
            outState.putBoolean("multimode", adapter.isSelecting());
            outState.putLongArray("ids", adapter.getSelectedIds());
            outState.putIntArray("pos", adapter.getSelectedPositions());
            outState.putString("mimeactionmode", mediaType);
        }
        outState.putString("filter", filterQuery);
        outState.putBoolean("showcontent", contentShown);
        super.onSaveInstanceState(outState);
    }
}
