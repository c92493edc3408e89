/*
 * Shows music albums in a grid that a loader fills from a cursor, optionally narrowed to one
 * artist and/or genre. Selected albums can be played, queued, shuffled, added to a playlist or
 * favourites, tag-edited, deleted, or given new artwork. The host activity is cast in onAttach to
 * the playback service and the view-factory provider, so it has to implement both. onCreate reads
 * the arguments and any saved state, onActivityCreated wires the grid, receivers, artwork task and
 * loader 0, and onCursorLoaded feeds the cursor to the adapter and the art preloader. Selection
 * handlers record which albums are chosen in shared fields, which the action handlers and dialog
 * callbacks then read.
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
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.PlaybackService;
import com.lanbetor.music.artwork.AlbumArtSaveTask;
import com.lanbetor.music.artwork.AlbumBatchArtTask;
import com.lanbetor.music.artwork.ArtCropperActivity;
import com.lanbetor.music.artwork.ArtPickerActivity;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.artwork.AlbumArtHelper;
import com.lanbetor.music.dialogs.AddToPlaylistDialog;
import com.lanbetor.music.dialogs.AlbumArtCallback;
import com.lanbetor.music.dialogs.CreatePlaylistDialog;
import com.lanbetor.music.dialogs.DeleteCallback;
import com.lanbetor.music.dialogs.DeleteConfirmDialog;
import com.lanbetor.music.dialogs.GridProgressFragment;
import com.lanbetor.music.dialogs.ItemPickCallback;
import com.lanbetor.music.dialogs.AlbumArtDialog;
import com.lanbetor.music.dialogs.PlaylistCallback;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.tageditor.EditActivity;

/**
 * Implements the dialog callbacks itself so that the playlist, delete and artwork dialogs, which
 * get this fragment as their target, report back here. Most of those callbacks end by finishing
 * the action mode.
 */
public final class AlbumListHost extends GridProgressFragment implements PlaybackListener, ItemPickCallback, PlaylistCallback, DeleteCallback, AlbumArtCallback {
   /**
    * Static, so one value is shared by every instance. onPause writes it only for the unfiltered
    * all-albums view, and restoreScrollPosition reads it back under the same condition.
    */
   static int savedScrollPosition;
   /**
    * Ids of the selected albums, restored in onCreate and written by onSaveInstanceState. The
    * action handlers pass it to MusicUtils to get the songs, and the favourites case indexes it in
    * step with selectedPositions.
    */
   long[] albumIds;
   /**
    * albumName through maxYear describe the single album that the info, browse, edit, search and
    * artwork actions work on. They are refreshed from the cursor by loadAlbumAt or selectAlbum.
    */
   String albumName;
   String artistName;
   String numSongs;
   String minYear;
   String maxYear;
   /**
    * Id of the album the artwork and single-album actions work on. It is saved and restored across
    * recreation, so an artwork result that arrives later still targets the same album.
    */
   long albumId;
   private int playbackState;
   long trackPosition;
   private long trackDuration;
   private long trackId;
   private String trackTitle;
   /**
    * True only when no artist or genre argument was given. It gates saving the album count and
    * saving and restoring the scroll position.
    */
   boolean showAllAlbums;
   /**
    * Cleared in onActivityCreated and set at the end of each onCursorLoaded that finds an adapter.
    */
   boolean cursorLoaded;
   /**
    * Reset to -1 in onActivityCreated each time the view is set up.
    */
   int firstVisibleItem;
   /**
    * Set once the grid may show its content, either directly in onActivityCreated when no progress
    * display is wanted, or by skipProgress. It is part of the loadArtworkIfReady gate.
    */
   private boolean showContent;
   /**
    * Together with showContent, this decides whether onActivityCreated builds a new adapter. The
    * build happens unless both flags are already true.
    */
   boolean artworkApplied;
   /**
    * Current filter text, or null when there is none. setCommand stores an empty string as null,
    * so null is the only "no filter" value.
    */
   String filter;
   /**
    * Started at most once per instance, because onActivityCreated checks it for null. onDestroy
    * cancels it with interruption allowed.
    */
   private AlbumArtLoadTask artworkTask;
   SkinHelper iconProvider;
   PlayerSettings settings;
   /**
    * Holds the value of PlayerSettings.getChangeCount from the last check. onResume compares
    * against it to tell whether the settings changed while the fragment was away.
    */
   private int themeKey;
   /**
    * Created and started in onCreate, given each new cursor in onCursorLoaded, and stopped in
    * onDestroy.
    */
   AlbumArtPreloader artPreloader;
   GridView gridView;
   SherlockFragmentActivity activity;
   PlaybackService callbacks;
   ActionMode actionMode;
   AlbumGridAdapter adapter;
   Cursor cursor;
   /**
    * artistId and genreId come from the arguments and stay fixed for the life of the fragment.
    * Whether each is non-null picks the sort settings and which song lists the MusicUtils queries
    * return.
    */
   String artistId;
   String artistDisplayName;
   String genreId;
   String genreDisplayName;
   private boolean showProgress;
   /**
    * Holds the configured album click action. buildActionModeMenu compares it with "play",
    * "enqueue", "play_next" and "browse_tracks" to decide which entries to leave out.
    */
   String sourceType;
   /**
    * In spite of its name, reloadSettings fills this with the configured music folder, or null
    * when folder activation is off. It is passed as the last argument to every song-list query.
    */
   String sortKey;
   /**
    * Holds the automatic art download setting. It is forwarded to the preloader and to the batch
    * art task.
    */
   boolean showArtwork;
   /**
    * Grid column width in pixels, worked out once in onCreate. It is used as both the width and
    * the height when art drawables are requested.
    */
   int artworkSize;
   Drawable placeholderArt;
   ProgressDialog progressDialog;
   /**
    * Cursor positions of the selected albums. Its length counts the selection for the delete and
    * edit messages, and element 0 is the album the single-selection info and artwork actions load.
    */
   int[] selectedPositions;
   /**
    * Each listener and callback below is built with this fragment, so it reads and writes the
    * fields above directly. The two receivers are registered in onActivityCreated and unregistered
    * in onDestroyView.
    */
   private final BroadcastReceiver albumArtReceiver = new AlbumChangeReceiver(this);
   final Handler handler = new AlbumChangeHandler(this);
   private final AdapterView.OnItemClickListener itemClickListener = new AlbumGridItemClickListener(this);
   final ActionMode.Callback actionModeCallback = new AlbumActionModeCallback(this);
   private final AdapterView.OnItemLongClickListener itemLongClickListener = new AlbumItemLongClickListener2(this);
   private final AbsListView.OnScrollListener scrollListener = new AlbumScrollListener2(this);
   final LoaderManager.LoaderCallbacks loaderCallbacks = new AlbumLoaderCallbacks(this);
   private final BroadcastReceiver mediaScanReceiver = new MediaMountReceiver(this);

   public AlbumListHost() {
   }

   static void showAlbumArtFailure(AlbumListHost fragment) {
      // Looks up the string through the fragment's resources but shows the toast on the attached
      // activity, so the fragment must still be attached when this runs.
      Toast.makeText(fragment.activity, fragment.getResources().getString(com.lanbetor.music.R.string.albumart_failure), Toast.LENGTH_SHORT).show();
   }

   public static AlbumListHost newInstance(String artist, String artistName, String genre, String genreName) {
      // Sets "showprogress" to false explicitly. A fragment built here therefore shows its grid at
      // once, while newEmptyInstance leaves the key out and onCreate falls back to true.
      AlbumListHost fragment = new AlbumListHost();
      Bundle args = new Bundle();
      args.putString("artist", artist);
      args.putString("artistname", artistName);
      args.putString("genre", genre);
      args.putString("genrename", genreName);
      args.putBoolean("showprogress", false);
      fragment.setArguments(args);
      return fragment;
   }

   private void loadAlbumAt(int position) {
      // With no cursor loaded, the fields keep their earlier values. Unlike selectAlbum, this also
      // reloads the song count and the year range, which the info and artwork actions need.
      if(this.cursor != null) {
         this.cursor.moveToPosition(position);
         this.albumId = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_id"));
         this.albumName = this.cursor.getString(this.cursor.getColumnIndexOrThrow("album"));
         this.artistName = this.cursor.getString(this.cursor.getColumnIndexOrThrow("artist"));
         this.numSongs = this.cursor.getString(this.cursor.getColumnIndexOrThrow("numsongs"));
         this.minYear = this.cursor.getString(this.cursor.getColumnIndexOrThrow("minyear"));
         this.maxYear = this.cursor.getString(this.cursor.getColumnIndexOrThrow("maxyear"));
      }

   }

   private void setSortOrder(MenuItem item, String sorting) {
      // The sort choice is stored separately for each combination of "artist given" and "genre
      // given". Restarting loader 0 then re-queries the albums in the new order.
      this.settings.setAlbumSorting(this.artistId != null, this.genreId != null, sorting);
      item.setChecked(true);
      this.getLoaderManager().restartLoader(0, null, this.loaderCallbacks);
   }

   static void showAlbumArtSuccess(AlbumListHost fragment, int count) {
      String message = fragment.getResources().getQuantityString(com.lanbetor.music.R.plurals.albumart_success, count, count);
      Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
   }

   // Replaces the artwork of the visible grid cell showing the given album
   static void refreshAlbumArt(AlbumListHost fragment, long albumId) {
      // Does nothing until the adapter exists. The callback to the service is made before the
      // scan, so the host hears of the change even when the album is not on screen.
      if(fragment.adapter != null) {
         fragment.callbacks.onAlbumArtChanged(albumId);
         // Only the child views currently attached to the grid are checked. An album scrolled off
         // screen is found again when its cell is rebound.
         int childCount = fragment.gridView.getChildCount();
         for(int i = 0; i < childCount; i++) {
            AlbumViewHolder holder = (AlbumViewHolder)fragment.gridView.getChildAt(i).getTag();
            // Stops at the first cell whose holder matches the album id. A child without a holder
            // tag is skipped.
            if(holder != null && holder.albumId == albumId) {
               ImageView artView = holder.iconSecondary;
               Drawable art = ArtworkCache.getAlbumDrawable(fragment.activity, Long.valueOf(albumId), fragment.artworkSize, fragment.artworkSize).drawable;
               // When the cache has no drawable for the album, the placeholder is shown instead of
               // keeping the stale image.
               if(art != null) {
                  artView.setImageDrawable(art);
               } else {
                  artView.setImageDrawable(fragment.placeholderArt);
               }
               holder.selected = true;
               return;
            }
         }
      }
   }

   static void buildActionModeMenu(AlbumListHost fragment, Menu menu, boolean singleSelection, boolean unknownAlbum, boolean unknownArtist) {
      // The menu is rebuilt from scratch each time, so the entries always match the current
      // selection size and the known-or-unknown flags.
      menu.clear();
      // Play, enqueue and play-next are each left out when they match the configured click action.
      // For example, with sourceType "enqueue" the menu offers play and play-next but not enqueue.
      if(!"play".equals(fragment.sourceType)) {
         menu.add(0, 5, 0, com.lanbetor.music.R.string.play_selection).setIcon(fragment.iconProvider.getPlayIcon()).setShowAsAction(1);
      }
      if(!"enqueue".equals(fragment.sourceType)) {
         menu.add(0, 12, 0, com.lanbetor.music.R.string.enqueue).setIcon(fragment.iconProvider.getEnqueueIcon()).setShowAsAction(1);
      }
      if(!"play_next".equals(fragment.sourceType)) {
         menu.add(0, 77, 0, com.lanbetor.music.R.string.play_selection_next).setIcon(fragment.iconProvider.getPlayNextIcon()).setShowAsAction(1);
      }
      menu.add(0, 39, 0, com.lanbetor.music.R.string.shuffle).setIcon(fragment.iconProvider.getShuffleIcon()).setShowAsAction(1);
      // Browsing tracks needs exactly one album, and it is omitted when browsing is already the
      // click action.
      if(singleSelection && !"browse_tracks".equals(fragment.sourceType)) {
         menu.add(0, 27, 0, com.lanbetor.music.R.string.browse).setIcon(fragment.iconProvider.getBrowseTracksIcon()).setShowAsAction(1);
      }
      menu.add(0, 1, 0, com.lanbetor.music.R.string.add_to_playlist).setIcon(fragment.iconProvider.getAddPlaylistIcon()).setShowAsAction(1);
      menu.add(0, 72, 0, com.lanbetor.music.R.string.add_to_favorites).setIcon(fragment.iconProvider.getFavIcon()).setShowAsAction(1);
      // Album info and artwork management are offered only for one selected album whose name is
      // not the unknown marker.
      if(singleSelection && !unknownAlbum) {
         menu.add(0, 16, 0, com.lanbetor.music.R.string.get_album_info).setIcon(fragment.iconProvider.getAlbumInfoIcon()).setShowAsAction(1);
         menu.add(0, 40, 0, com.lanbetor.music.R.string.manage_album_art).setIcon(fragment.iconProvider.getManageArtworkIcon()).setShowAsAction(1);
      }
      menu.add(0, 36, 0, com.lanbetor.music.R.string.edit_item).setIcon(fragment.iconProvider.getEditIcon()).setShowAsAction(1);
      // Search is offered for a single selection as long as at least one of album or artist is
      // known, because the search query needs some text to build from.
      if(singleSelection && (!unknownAlbum || !unknownArtist)) {
         menu.add(0, 37, 0, com.lanbetor.music.R.string.search_title).setIcon(fragment.iconProvider.getSearchIcon()).setShowAsAction(1);
      }
      menu.add(0, 10, 0, com.lanbetor.music.R.string.delete_item).setIcon(fragment.iconProvider.getDeleteIcon()).setShowAsAction(1);
   }

   static boolean handleActionItem(AlbumListHost fragment, MenuItem item) {
      boolean handled = false;
      // Each case id matches an entry added in buildActionModeMenu. An unknown id finishes the
      // action mode and reports that it was not handled.
      switch(item.getItemId()) {
      // The action mode stays open here and in cases 10 and 40, because a dialog follows. The
      // dialog's callback (onPlaylistChosen, onConfirmed or onArtOptionSelected) finishes it
      // later.
      case 1: {
         AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlaying(fragment.iconProvider);
         dialog.setTargetFragment(fragment, 0);
         dialog.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistFragment");
         handled = true;
         break;
      }
      case 5: {
         // Expands the selected albums into their songs, filtered by the fragment's genre, artist
         // and folder. Playback starts at index 0 of that list.
         long[] list = MusicUtils.getSongListForAlbums(fragment.activity, fragment.albumIds, fragment.genreId, fragment.artistId, fragment.sortKey);
         MusicUtils.playAll(fragment.activity, list, 0);
         if(fragment.actionMode != null) {
            fragment.actionMode.finish();
         }
         handled = true;
         break;
      }
      case 10: {
         int count = fragment.selectedPositions.length;
         String message;
         // With one album, the message names it along with the current artist and/or genre
         // context. With several, a plural message is used instead, for example "count" 3 picks
         // the plural form for three.
         if(count == 1) {
            if(fragment.genreId != null) {
               if(fragment.artistId != null) {
                  // In the artist-plus-genre case the artist comes from artistDisplayName, the
                  // argument value. In the artist-only case it comes from artistName, which the
                  // cursor row loaded.
                  message = String.format(fragment.getString(com.lanbetor.music.R.string.delete_album_artist_genre_desc), fragment.albumName, fragment.artistDisplayName, fragment.genreDisplayName);
               } else {
                  message = String.format(fragment.getString(com.lanbetor.music.R.string.delete_album_genre_desc), fragment.albumName, fragment.genreDisplayName);
               }
            } else if(fragment.artistId != null) {
               message = String.format(fragment.getString(com.lanbetor.music.R.string.delete_album_artist_desc), fragment.albumName, fragment.artistName);
            } else {
               message = String.format(fragment.getString(com.lanbetor.music.R.string.delete_album_desc), fragment.albumName);
            }
         } else {
            message = fragment.getResources().getQuantityString(com.lanbetor.music.R.plurals.Nalbumsdelete_desc, count, Integer.valueOf(count));
         }
         // The warning text is appended to every variant, single or plural.
         message = message + fragment.getString(com.lanbetor.music.R.string.delete_multiple_warning);
         DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(fragment.iconProvider, message);
         dialog.setTargetFragment(fragment, 0);
         dialog.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
         handled = true;
         break;
      }
      case 12: {
         long[] list = MusicUtils.getSongListForAlbums(fragment.activity, fragment.albumIds, fragment.genreId, fragment.artistId, fragment.sortKey);
         MusicUtils.enqueue(fragment.activity, list);
         if(fragment.actionMode != null) {
            fragment.actionMode.finish();
         }
         handled = true;
         break;
      }
      case 16: {
         // Reloads every album field from the first selected row before building the extras, so
         // the info screen gets the current year range and song count.
         fragment.loadAlbumAt(fragment.selectedPositions[0]);
         Intent intent = new Intent();
         intent.setClass(fragment.activity, AlbumGetInfoActivity.class);
         intent.putExtra("album", fragment.albumName);
         intent.putExtra("artist", fragment.artistName);
         intent.putExtra("albumid", fragment.albumId);
         intent.putExtra("numtracks", fragment.numSongs);
         intent.putExtra("firstyear", fragment.minYear);
         intent.putExtra("lastyear", fragment.maxYear);
         fragment.startActivity(intent);
         if(fragment.actionMode != null) {
            fragment.actionMode.finish();
         }
         handled = true;
         break;
      }
      case 27:
         // Uses albumId as it currently stands, without reloading from the cursor, together with
         // the artist and genre context of this fragment.
         fragment.callbacks.openTrack("browse_tracks", fragment.albumId, fragment.artistId, fragment.artistDisplayName, fragment.genreId, fragment.genreDisplayName);
         if(fragment.actionMode != null) {
            fragment.actionMode.finish();
         }
         handled = true;
         break;
      case 36: {
         Intent intent = new Intent();
         intent.setClass(fragment.activity, EditActivity.class);
         long[] list;
         // For one album the editor gets that album's id and name plus its songs. For several
         // albums it gets only the combined song list.
         if(fragment.selectedPositions.length == 1) {
            intent.putExtra("albumid", fragment.albumId);
            intent.putExtra("trackalbum", fragment.albumName);
            list = MusicUtils.getSongListForAlbum(fragment.activity, fragment.albumId, fragment.genreId, fragment.artistId, fragment.sortKey);
         } else {
            list = MusicUtils.getSongListForAlbums(fragment.activity, fragment.albumIds, fragment.genreId, fragment.artistId, fragment.sortKey);
         }
         intent.putExtra("trackids", list);
         // The request code 36 is the same as the menu id, and onActivityResult dispatches on it
         // to process the tag edit result.
         fragment.startActivityForResult(intent, 36);
         if(fragment.actionMode != null) {
            fragment.actionMode.finish();
         }
         handled = true;
         break;
      }
      case 37: {
         String query = "";
         Intent intent = new Intent();
         intent.setAction("android.intent.action.MEDIA_SEARCH");
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         boolean unknownAlbum = MusicUtils.isUnknown(fragment.albumName);
         boolean unknownArtist = MusicUtils.isUnknown(fragment.artistName);
         String searchTitle = "";
         // Example: album "A" and artist "B" give the query "A B". With only the artist known, the
         // query is " B" and only the artist extra is set.
         if(!unknownAlbum) {
            query = fragment.albumName;
            intent.putExtra("android.intent.extra.album", fragment.albumName);
            searchTitle = fragment.albumName;
         }
         if(!unknownArtist) {
            query = query + " " + fragment.artistName;
            intent.putExtra("android.intent.extra.artist", fragment.artistName);
            searchTitle = searchTitle + " " + fragment.artistName;
         }
         intent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/album");
         String chooserTitle = fragment.getString(com.lanbetor.music.R.string.mediasearch, searchTitle);
         intent.putExtra("query", query);
         fragment.startActivity(Intent.createChooser(intent, chooserTitle));
         if(fragment.actionMode != null) {
            fragment.actionMode.finish();
         }
         handled = true;
         break;
      }
      case 39: {
         long[] list = MusicUtils.getSongListForAlbums(fragment.activity, fragment.albumIds, fragment.genreId, fragment.artistId, fragment.sortKey);
         MusicUtils.shuffleAll(fragment.activity, list);
         if(fragment.actionMode != null) {
            fragment.actionMode.finish();
         }
         handled = true;
         break;
      }
      case 40: {
         fragment.loadAlbumAt(fragment.selectedPositions[0]);
         // The dialog is told whether the first selected album already has art, taken from
         // albumIds[0].
         AlbumArtDialog dialog = AlbumArtDialog.newInstance(fragment.iconProvider, AlbumArtHelper.hasAlbumArt(fragment.activity, Long.valueOf(fragment.albumIds[0])));
         dialog.setTargetFragment(fragment, 0);
         dialog.show(fragment.activity.getSupportFragmentManager(), "ManageArtworkFragment");
         handled = true;
         break;
      }
      case 72: {
         com.lanbetor.music.cache.ArtworkCache favorites = com.lanbetor.music.cache.ArtworkCache.getInstance(fragment.activity);
         // Each iteration moves the cursor to the i-th selected position and pairs it with
         // albumIds[i]. The two arrays are therefore expected to be the same length and in the
         // same order.
         for(int i = 0; i < fragment.selectedPositions.length; i++) {
            fragment.cursor.moveToPosition(fragment.selectedPositions[i]);
            String album = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("album"));
            PlaybackService callbacks = fragment.callbacks;
            favorites.addItem(-1, album, fragment.albumIds[i], album, fragment.albumIds[i], -1L);
            // The favourites change is reported to the service once for each album added, not once
            // for the batch.
            callbacks.onFavoritesChanged();
         }
         int count = fragment.selectedPositions.length;
         String message = fragment.getResources().getQuantityString(com.lanbetor.music.R.plurals.Nalbumstofavorites, count, count);
         Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
         if(fragment.actionMode != null) {
            fragment.actionMode.finish();
         }
         handled = true;
         break;
      }
      case 77: {
         long[] list = MusicUtils.getSongListForAlbums(fragment.activity, fragment.albumIds, fragment.genreId, fragment.artistId, fragment.sortKey);
         // Passes 1 as the queue option to addToQueue, which sets this apart from the plain
         // enqueue in case 12.
         MusicUtils.addToQueue(fragment.activity, list, 1);
         if(fragment.actionMode != null) {
            fragment.actionMode.finish();
         }
         handled = true;
         break;
      }
      default:
         if(fragment.actionMode != null) {
            fragment.actionMode.finish();
         }
         break;
      }
      return handled;
   }

   static void selectAlbum(AlbumListHost fragment, int position) {
      // A lighter form of loadAlbumAt that only updates the id, album name and artist name.
      if(fragment.cursor != null) {
         fragment.cursor.moveToPosition(position);
         fragment.albumId = fragment.cursor.getLong(fragment.cursor.getColumnIndexOrThrow("_id"));
         fragment.albumName = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("album"));
         fragment.artistName = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("artist"));
      }
   }

   private void reloadSettings(boolean initial) {
      // Reads the click action and the art download setting again on every call, both on create
      // and on resume after a settings change.
      this.sourceType = this.settings.getAlbumClickAction();
      this.showArtwork = this.settings.isAlbumAutoArtDownload();
      String previousFolder = this.sortKey;
      if(this.settings.isMusicFolderActivation()) {
         this.sortKey = this.settings.getMusicFolder();
      } else {
         this.sortKey = null;
      }

      // Restarts the loader only after creation, and only when the folder really changed. For
      // example, "/music" to null restarts it, null to null does not, and null to "/music" does.
      if(!initial && (previousFolder != null && !previousFolder.equals(this.sortKey) || previousFolder == null && this.sortKey != null)) {
         this.getLoaderManager().restartLoader(0, null, this.loaderCallbacks);
      }

      // The preloader is null during the first call from onCreate, since it is created afterwards.
      // There the art setting reaches it through its constructor instead.
      if(this.artPreloader != null) {
         this.artPreloader.setInternetEnabled(this.showArtwork);
      }

   }

   static void showAlbumArtCleared(AlbumListHost fragment) {
      Toast.makeText(fragment.activity, fragment.getResources().getString(com.lanbetor.music.R.string.albumart_cleared), Toast.LENGTH_SHORT).show();
   }

   public static AlbumListHost newEmptyInstance() {
      AlbumListHost fragment = new AlbumListHost();
      fragment.setArguments(new Bundle());
      return fragment;
   }

   final void updateSelectionTitle() {
      // actionMode must already be set when this is called. Both callers start or restore the
      // action mode first.
      int count = this.adapter.getSelectedCount();
      String title = this.getResources().getQuantityString(com.lanbetor.music.R.plurals.Nalbumsselected, count, Integer.valueOf(count));
      this.actionMode.setTitle(title);
   }

   final void updateEmptyView() {
      // When a filter is active, the empty view shows a no-results text formatted with the filter
      // plus a spelling hint. Otherwise it shows the generic no-albums text.
      if(this.filter != null) {
         String text = String.format(this.getString(com.lanbetor.music.R.string.empty_results), this.filter);
         String subtext = this.getString(com.lanbetor.music.R.string.empty_check_spelling);
         this.setEmptyView(this.iconProvider.getFlagIcon(), text, this.iconProvider.getEmptyTextColor(), subtext, this.iconProvider.getEmptySubtextColor());
      } else {
         String text = this.getString(com.lanbetor.music.R.string.empty_albums);
         String subtext = this.getString(com.lanbetor.music.R.string.empty_transfer_music);
         this.setEmptyView(this.iconProvider.getFlagIcon(), text, this.iconProvider.getEmptyTextColor(), subtext, this.iconProvider.getEmptySubtextColor());
      }
   }

   private long[] getAllAlbumIds() {
      // Returns null for a missing or empty cursor, and callers then do nothing.
      if(this.cursor != null && this.cursor.getCount() > 0) {
         long[] ids = new long[this.cursor.getCount()];
         this.cursor.moveToFirst();
         int index = 0;
         int column = this.cursor.getColumnIndexOrThrow("_id");
         // Walks every row from the first, collecting album ids. It then asks for songs with no
         // genre or artist filter, only the folder in sortKey.
         while(true) {
            ids[index++] = this.cursor.getLong(column);
            if(!this.cursor.moveToNext()) {
               return MusicUtils.getSongListForAlbums(this.activity, ids, null, null, this.sortKey);
            }
         }
      }

      return null;
   }

   /**
    * This is a one-shot gate: artworkApplied is set before the post, so any later call returns
    * false until the flag is cleared elsewhere. It needs the content shown, a placeholder, and a
    * loaded cursor all at once, and is tried both from skipProgress() and from onCursorLoaded so that
    * whichever comes last triggers it.
    */
   final boolean loadArtworkIfReady() {
      // The placeholder check keeps the refresh from being posted before a fallback drawable
      // exists.
      if(this.showContent && !this.artworkApplied && this.placeholderArt != null && this.cursor != null) {
         this.artworkApplied = true;
         // Posting to the grid's queue runs the refresh after the current layout pass, not inside
         // this call.
         this.gridView.post(new RefreshRunnable(this));
         return true;
      } else {
         return false;
      }
   }

   static void restoreScrollPosition(AlbumListHost fragment) {
      // Only the unfiltered all-albums view restores a position, matching the condition onPause
      // uses when saving it.
      if(fragment.showAllAlbums && fragment.filter == null && fragment.gridView != null) {
         fragment.gridView.setSelection(savedScrollPosition);
      }
   }

   @Override
   public final void onTrackUpdate(int state, long trackId, long position, long duration, String title) {
      // The title is stored but not compared. An update that differs only in its title causes no
      // redraw.
      if(state != this.playbackState || trackId != this.trackId || position != this.trackPosition || duration != this.trackDuration) {
         this.playbackState = state;
         this.trackId = trackId;
         this.trackPosition = position;
         this.trackDuration = duration;
         this.trackTitle = title;
         if(this.gridView != null) {
            // Redraws every visible cell so each one can reflect the new playback state. Nothing
            // is requeried.
            this.gridView.invalidateViews();
         }
      }

   }

   @Override
   public final void onPlaylistChosen(int requestCode, Uri playlistUri) {
      // A null URI means no playlist was chosen. The playlist id is parsed from the URI's last
      // path segment, so it must be numeric.
      if(playlistUri != null) {
         long[] list = MusicUtils.getSongListForAlbums(this.activity, this.albumIds, this.genreId, this.artistId, this.sortKey);
         MusicUtils.addToPlaylist(this.activity, list, Long.parseLong(playlistUri.getLastPathSegment()));
      }

      if(this.actionMode != null) {
         this.actionMode.finish();
      }

   }

   @Override
   public final void onItemPicked(int action, String name, long id) {
      // Action 3 adds to an existing named playlist, 4 opens the create-playlist dialog and 12
      // enqueues. Only 3 and 12 finish the action mode, so it stays open while the new playlist is
      // created.
      switch(action) {
      case 3: {
         long[] list = MusicUtils.getSongListForAlbums(this.activity, this.albumIds, this.genreId, this.artistId, this.sortKey);
         MusicUtils.addToNamedPlaylist(this.activity, list, name, id);
         if(this.actionMode != null) {
            this.actionMode.finish();
         }
         break;
      }
      case 4: {
         CreatePlaylistDialog dialog = CreatePlaylistDialog.newInstance(this.iconProvider);
         dialog.setTargetFragment(this, 0);
         // Adds the dialog through a transaction instead of show(), with this fragment set as its
         // target so the result comes back here.
         this.activity.getSupportFragmentManager().beginTransaction().add(dialog, "CreatePlaylistFragment").commit();
         break;
      }
      case 12: {
         long[] list = MusicUtils.getSongListForAlbums(this.activity, this.albumIds, this.genreId, this.artistId, this.sortKey);
         MusicUtils.enqueue(this.activity, list);
         if(this.actionMode != null) {
            this.actionMode.finish();
         }
         break;
      }
      default:
         break;
      }

   }

   public final void onCursorLoaded(Cursor cursor) {
      // A cursor that arrives before the adapter exists is not kept.
      if(this.adapter != null) {
         this.cursor = cursor;
         // Section headers are shown only when the title sort is the default for the current
         // artist and genre context.
         if(this.settings.isTitleSortingDefault(this.artistId != null, this.genreId != null)) {
            this.adapter.setShowSections(true);
         } else {
            this.adapter.setShowSections(false);
         }

         this.artPreloader.setCursor(cursor);
         this.adapter.swapCursor(cursor);
         // Only the unfiltered all-albums list stores its row count in the settings, since a
         // filtered or narrowed list would undercount.
         if(this.showAllAlbums && this.filter == null && cursor != null) {
            this.settings.setNumAlbums(cursor.getCount());
         }

         PlaybackService callbacks = this.callbacks;
         if(cursor != null) {
            cursor.getCount();
         }

         callbacks.updateActionBar(this, this.filter);
         // This is the cursor half of the artwork gate. skipProgress supplies the other half.
         this.loadArtworkIfReady();
         this.cursorLoaded = true;
      }

   }

   @Override
   public final void setCommand(String filter) {
      // An empty filter is treated the same as no filter.
      if(TextUtils.isEmpty(filter)) {
         filter = null;
      }

      // Restarts only on a real change. For example, null to "ab" or "ab" to null restarts, while
      // null to null or "ab" to "ab" does not.
      if((filter != null || this.filter != null) && (filter == null || !filter.equals(this.filter))) {
         this.filter = filter;
         this.updateEmptyView();
         this.getLoaderManager().restartLoader(0, null, this.loaderCallbacks);
      }
   }

   @Override
   public final String[] getPlaylistNames() {
      String[] titles;
      // Returns a two-element array whose second entry is null. Before the cursor loads, it gives
      // a working title.
      if(this.cursor == null) {
         titles = new String[]{this.getString(com.lanbetor.music.R.string.working_albums), null};
      } else {
         String title;
         if(this.artistId != null) {
            // When the artist name was not passed in, it is taken from the first row's artist
            // column and kept for later calls.
            if(this.artistDisplayName == null && this.cursor.getCount() > 0) {
               this.cursor.moveToFirst();
               this.artistDisplayName = this.cursor.getString(this.cursor.getColumnIndex("artist"));
            }

            title = MusicUtils.formatArtistName(this.activity, this.artistDisplayName);
         } else {
            title = null;
         }

         // For example, genre "Rock" with artist "X" gives "Rock", then the separator string, then
         // the formatted "X". Genre alone gives "Rock", and neither gives the generic albums
         // title.
         if(this.genreId != null && this.genreDisplayName != null) {
            if(title != null) {
               title = this.genreDisplayName + this.getString(com.lanbetor.music.R.string.genreartistseparator) + title;
            } else {
               title = this.genreDisplayName;
            }
         }

         titles = new String[]{title == null ? this.getString(com.lanbetor.music.R.string.albums_title) : title, null};
      }

      return titles;
   }

   @Override
   public final void onArtOptionSelected(int option) {
      // Each option works on the album held in albumId and the related fields. Options 32 to 35
      // and 73 start an activity whose request code equals the option id.
      switch(option) {
      case 13:
         // Runs the batch art task for the current album, passing the auto-download setting and a
         // worker callback built for this album's name and id.
         new AlbumBatchArtTask(this.activity, this.albumName, this.artistName, this.numSongs, this.minYear, this.maxYear, this.albumId, this.showArtwork, new AlbumWorkerTask(this, this.albumName, Long.valueOf(this.albumId))).execute(new Void[0]);
         if(this.actionMode != null) {
            this.actionMode.finish();
         }
         break;
      case 14: {
         Intent intent = new Intent();
         intent.putExtra("albumid", this.albumId);
         // Passes the album id to the handler inside an intent, as message code 15527. The handler
         // runs it later on this thread, not during this call.
         Message message = this.handler.obtainMessage(15527);
         message.obj = intent;
         this.handler.sendMessage(message);
         if(this.actionMode != null) {
            this.actionMode.finish();
         }
         break;
      }
      case 32: {
         Bundle extras = new Bundle();
         extras.putString("album", this.albumName);
         extras.putString("artist", this.artistName);
         extras.putLong("albumid", this.albumId);
         Intent intent = new Intent();
         intent.setClass(this.activity, AlbumArtPickerActivity.class);
         intent.putExtras(extras);
         this.startActivityForResult(intent, 32);
         if(this.actionMode != null) {
            this.actionMode.finish();
         }
         break;
      }
      case 33: {
         Intent intent = new Intent();
         intent.setType("image/*");
         intent.setAction("android.intent.action.GET_CONTENT");
         this.startActivityForResult(Intent.createChooser(intent, this.getString(com.lanbetor.music.R.string.pick_art_app)), 33);
         if(this.actionMode != null) {
            this.actionMode.finish();
         }
         break;
      }
      case 34: {
         Bundle extras = new Bundle();
         extras.putString("album", this.albumName);
         extras.putLong("albumid", this.albumId);
         // Options 34 and 35 open the same picker and differ only in the "source" extra they pass,
         // 15421 or 25421.
         extras.putInt("source", 15421);
         Intent intent = new Intent();
         intent.setClass(this.activity, ArtPickerActivity.class);
         intent.putExtras(extras);
         this.startActivityForResult(intent, 34);
         if(this.actionMode != null) {
            this.actionMode.finish();
         }
         break;
      }
      case 35: {
         Bundle extras = new Bundle();
         extras.putString("album", this.albumName);
         extras.putLong("albumid", this.albumId);
         extras.putInt("source", 25421);
         Intent intent = new Intent();
         intent.setClass(this.activity, ArtPickerActivity.class);
         intent.putExtras(extras);
         this.startActivityForResult(intent, 35);
         if(this.actionMode != null) {
            this.actionMode.finish();
         }
         break;
      }
      case 73: {
         Bundle extras = new Bundle();
         extras.putString("album", this.albumName);
         extras.putString("artist", this.artistName);
         extras.putLong("albumid", this.albumId);
         Intent intent = new Intent();
         intent.setClass(this.activity, ArtCropperActivity.class);
         intent.putExtras(extras);
         this.startActivityForResult(intent, 73);
         if(this.actionMode != null) {
            this.actionMode.finish();
         }
         break;
      }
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
      return com.lanbetor.music.R.string.filter_albums;
   }

   @Override
   public final void onConfirmed() {
      long[] list = MusicUtils.getSongListForAlbums(this.activity, this.albumIds, this.genreId, this.artistId, this.sortKey);
      DeleteFragment previous = (DeleteFragment)this.activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
      if(previous != null) {
         DeleteFragment worker = DeleteFragment.newInstance(list);
         FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
         transaction.remove(previous);
         transaction.add(worker, "DeleteItemsWorker");
         transaction.commit();
      } else {
         DeleteFragment worker = DeleteFragment.newInstance(list);
         this.activity.getSupportFragmentManager().beginTransaction().add(worker, "DeleteItemsWorker").commit();
      }

      if(this.actionMode != null) {
         this.actionMode.finish();
      }

   }

   @Override
   public final void skipProgress() {
      this.showContent = true;
      this.loadArtworkIfReady();
   }

   @Override
   @TargetApi(11)
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      IntentFilter mediaFilter = new IntentFilter();
      mediaFilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
      mediaFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
      mediaFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
      mediaFilter.addAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
      mediaFilter.addDataScheme("file");
      this.activity.registerReceiver(this.mediaScanReceiver, mediaFilter);
      IntentFilter artFilter = new IntentFilter();
      artFilter.addAction("com.tbig.lanbetor.albumartupdate");
      this.activity.registerReceiver(this.albumArtReceiver, artFilter);
      this.cursorLoaded = false;
      this.gridView = this.getGridView();
      this.gridView.setOnItemClickListener(this.itemClickListener);
      this.gridView.setOnItemLongClickListener(this.itemLongClickListener);
      this.gridView.setVerticalFadingEdgeEnabled(false);
      this.gridView.setFadingEdgeLength(0);
      this.gridView.setFastScrollEnabled(true);
      if(Build.VERSION.SDK_INT >= 16) {
         this.gridView.setVerticalScrollBarEnabled(false);
      }

      this.firstVisibleItem = -1;
      this.gridView.setOnScrollListener(this.scrollListener);
      this.iconProvider = ((ViewFactoryProvider)this.activity).getViewFactory();
      ((ProgressBar)this.getView().findViewById(android.R.id.progress)).setIndeterminateDrawable(this.iconProvider.getProgressDrawable());
      if(this.artworkTask == null) {
         this.artworkTask = new AlbumArtLoadTask(this);
         if(Build.VERSION.SDK_INT >= 11) {
            this.artworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
         } else {
            this.artworkTask.execute(new Void[0]);
         }
      }

      if(!this.showContent || !this.artworkApplied) {
         if(Build.VERSION.SDK_INT >= 11) {
            this.adapter = new AlbumGridAdapter(this, new String[0], new int[0], (byte)0);
         } else {
            this.adapter = new AlbumGridAdapter(this, new String[0], new int[0]);
         }

         if(!this.showProgress) {
            this.showContent = true;
            this.artworkApplied = true;
            this.setAdapter(this.adapter);
            this.setGridShown(true);
         } else {
            this.setGridShown(false);
         }
      }

      this.getLoaderManager().initLoader(0, null, this.loaderCallbacks);
      if(savedInstanceState != null && savedInstanceState.getBoolean("multimode", false)) {
         this.actionMode = this.activity.startActionMode(this.actionModeCallback);
         this.adapter.toggleItems(savedInstanceState.getIntArray("pos"), savedInstanceState.getLongArray("ids"));
         this.actionMode.invalidate();
         this.updateSelectionTitle();
      }

   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch(requestCode) {
      case 32:
      case 34:
      case 35:
      case 73:
         // -1 is Activity.RESULT_OK. The art screens must also set a "success" extra before the
         // handler is told, under code 15528, to refresh the album.
         if(resultCode == -1 && data.getBooleanExtra("success", false)) {
            Intent intent = new Intent();
            intent.putExtra("albumid", this.albumId);
            Message message = this.handler.obtainMessage(15528);
            message.obj = intent;
            this.handler.sendMessage(message);
         }
         break;
      case 33:
         if(resultCode == -1) {
            // The dialog is indeterminate and cannot be cancelled. It is kept in a field so
            // onDestroy can dismiss it if the fragment goes away first.
            this.progressDialog = ProgressDialog.show(this.activity, "", this.getString(com.lanbetor.music.R.string.dialog_saving_album_art), true, false);
            // Saves the picked image URI as art for the current album, with a callback bound to
            // this album id.
            new AlbumArtSaveTask(this.activity, null, this.albumName, this.albumId, data.getData(), new AlbumSaveCallback(this, this.albumId)).execute(new Void[0]);
         }
         break;
      case 36:
         if(resultCode == -1) {
            // Hands the edit result to MusicUtils. The true argument is passed as given.
            MusicUtils.handleTagEditResult(this.activity, data, true);
         }
         break;
      default:
         break;
      }

   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      // The casts fail with a ClassCastException unless the host extends SherlockFragmentActivity
      // and implements PlaybackService.
      this.activity = (SherlockFragmentActivity)activity;
      this.callbacks = (PlaybackService)activity;
      this.settings = PlayerSettings.create(this.activity, true);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle args = this.getArguments();
      // Arguments must be set, which both factory methods do. A missing "showprogress" defaults to
      // true.
      this.artistId = args.getString("artist");
      this.artistDisplayName = args.getString("artistname");
      this.genreId = args.getString("genre");
      this.genreDisplayName = args.getString("genrename");
      this.showProgress = args.getBoolean("showprogress", true);
      // Restores the current album and the selection so that dialogs and activity results arriving
      // after recreation still have their targets.
      if(savedInstanceState != null) {
         this.albumId = savedInstanceState.getLong("selectedalbumid");
         this.albumName = savedInstanceState.getString("selectedalbum");
         this.artistName = savedInstanceState.getString("selectedartist");
         this.numSongs = savedInstanceState.getString("selectednumtracks");
         this.minYear = savedInstanceState.getString("selectedfirstyear");
         this.maxYear = savedInstanceState.getString("selectedlastyear");
         this.selectedPositions = savedInstanceState.getIntArray("selectedalbumpos");
         this.albumIds = savedInstanceState.getLongArray("selectedalbumids");
         this.filter = savedInstanceState.getString("filter");
         this.showContent = savedInstanceState.getBoolean("showcontent", false);
      }

      this.showAllAlbums = this.artistId == null && this.genreId == null;
      this.artworkSize = ArtworkHelper2.getGridColumnWidth(this.activity);
      // Passes true so the initial read never restarts a loader that does not exist yet.
      this.reloadSettings(true);
      this.themeKey = PlayerSettings.getChangeCount();
      this.artPreloader = new AlbumArtPreloader(this.activity, "album art preloader", this.artworkSize, this.showArtwork);
      this.artPreloader.start();
      this.setHasOptionsMenu(true);
   }

   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Fetched again here because this can run before onActivityCreated has set the field.
      this.iconProvider = ((ViewFactoryProvider)this.activity).getViewFactory();
      // Group 2 with orders 202 to 204 places these entries relative to other menu items.
      // Show-as-action 0 keeps them out of the action bar.
      menu.add(2, 49, 202, com.lanbetor.music.R.string.play_all).setIcon(this.iconProvider.getPlayClipIcon()).setShowAsAction(0);
      menu.add(2, 9, 203, com.lanbetor.music.R.string.shuffle_all).setIcon(this.iconProvider.getMenuShuffleIcon()).setShowAsAction(0);
      MusicUtils.populateAlbumSortMenu(menu.addSubMenu(2, 56, 204, com.lanbetor.music.R.string.sort_title).setIcon(this.iconProvider.getSortIcon()), this.activity, this.settings, this.artistId, this.genreId);
      menu.findItem(56).setShowAsAction(0);
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return super.onCreateView(inflater, container, savedInstanceState);
   }

   @Override
   public final void onDestroy() {
      // Drops any queued art-refresh messages so they cannot run against a destroyed fragment.
      this.handler.removeCallbacksAndMessages(null);
      if(this.artworkTask != null) {
         this.artworkTask.cancel(true);
      }

      if(this.progressDialog != null) {
         this.progressDialog.dismiss();
         this.progressDialog = null;
      }

      if(this.artPreloader != null) {
         this.artPreloader.stop();
      }

      if(this.actionMode != null) {
         this.actionMode.finish();
      }

      super.onDestroy();
   }

   @Override
   public final void onDestroyView() {
      // Undoes the two registrations made in onActivityCreated, so the view lifecycle keeps them
      // balanced.
      this.activity.unregisterReceiver(this.mediaScanReceiver);
      this.activity.unregisterReceiver(this.albumArtReceiver);
      super.onDestroyView();
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      // Any id not listed returns false, which leaves the item for the activity or other fragments
      // to handle.
      boolean handled = true;
      switch(item.getItemId()) {
      case 9: {
         // Play all and shuffle all use every row of the cursor, not the selection.
         long[] list = this.getAllAlbumIds();
         if(list != null) {
            MusicUtils.shuffleAll(this.activity, list);
         }
         break;
      }
      case 49: {
         long[] list = this.getAllAlbumIds();
         if(list != null) {
            MusicUtils.playAll(this.activity, list, 0);
         }
         break;
      }
      case 57:
         this.setSortOrder(item, "sorting_title");
         break;
      case 58:
         this.setSortOrder(item, "sorting_artist");
         item.setChecked(true);
         break;
      case 59:
         this.setSortOrder(item, "sorting_year");
         break;
      case 61:
         this.setSortOrder(item, "sorting_numsongs");
         break;
      case 67:
         // Toggles the reverse flag and stores it for the current artist and genre context before
         // reloading.
         item.setChecked(!item.isChecked());
         this.settings.setAlbumSortingReverse(this.artistId != null, this.genreId != null, item.isChecked());
         this.getLoaderManager().restartLoader(0, null, this.loaderCallbacks);
         break;
      case 70:
         // Starts the multi-select action mode from the menu, with no items selected yet.
         this.actionMode = this.activity.startActionMode(this.actionModeCallback);
         this.updateSelectionTitle();
         break;
      default:
         handled = false;
         break;
      }

      return handled;
   }

   @Override
   public final void onPause() {
      if(this.showAllAlbums && this.filter == null && this.gridView != null) {
         savedScrollPosition = this.gridView.getFirstVisiblePosition();
      }

      super.onPause();
   }

   @Override
   public final void onResume() {
      super.onResume();
      // A different change count means the settings changed while the fragment was paused. The
      // settings are then reloaded, which may restart the loader when the folder changed.
      int previousThemeKey = this.themeKey;
      this.themeKey = PlayerSettings.getChangeCount();
      if(previousThemeKey != this.themeKey) {
         this.reloadSettings(false);
      }

   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      outState.putLong("selectedalbumid", this.albumId);
      outState.putString("selectedalbum", this.albumName);
      outState.putString("selectedartist", this.artistName);
      outState.putString("selectednumtracks", this.numSongs);
      outState.putString("selectedfirstyear", this.minYear);
      outState.putString("selectedlastyear", this.maxYear);
      outState.putIntArray("selectedalbumpos", this.selectedPositions);
      outState.putLongArray("selectedalbumids", this.albumIds);
      // The selection-mode keys are written only when the adapter exists. onActivityCreated treats
      // a missing "multimode" as false.
      if(this.adapter != null) {
         outState.putBoolean("multimode", this.adapter.isSelectMode());
         outState.putLongArray("ids", this.adapter.getSelectedIds());
         outState.putIntArray("pos", this.adapter.getSelectedPositions());
      }

      outState.putString("filter", this.filter);
      outState.putBoolean("showcontent", this.showContent);
      super.onSaveInstanceState(outState);
   }
}
