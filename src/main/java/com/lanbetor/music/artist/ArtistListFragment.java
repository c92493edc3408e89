/*
 * Shows the music library's artists in a list, optionally narrowed to one genre, one music folder
 * and a typed search filter, and acts on one or several selected artists. onAttach must run first
 * because it sets up the settings that onCreate reads. onCreate then reads the fragment arguments
 * and settings. onActivityCreated wires the list, starts the default-art task and starts or
 * reconnects the loader, whose cursor comes back through onCursorLoaded into the adapter and the
 * art preloader. The selection fields are shared by the action menu, the dialog callbacks and
 * onActivityResult. The course/fine scroll fields, plus static copies for the unfiltered list,
 * survive filtering, reloads and recreation.
 */
package com.lanbetor.music.artist;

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
import com.lanbetor.music.ArtistListHost;
import com.lanbetor.music.DeleteFragment;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtCropperActivity;
import com.lanbetor.music.artwork.ArtPickerActivity;
import com.lanbetor.music.artwork.ArtSaveTask;
import com.lanbetor.music.artwork.ArtworkHelper;
import com.lanbetor.music.artwork.ArtworkBatchSaveTask;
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
 * Besides the playback listener, the implemented callbacks are reached from dialogs that are given
 * this fragment as their target fragment, so each of those callbacks reads the same selection
 * fields the action menu filled in.
 */
public final class ArtistListFragment extends ListProgressFragment implements PlaybackListener, OnPositionSelectedListener,
      ItemPickCallback, PlaylistCallback,DeleteCallback {

   /**
    * Set in onAttach; the cast gives access to the support fragment manager and to
    * startActionMode.
    */
   SherlockFragmentActivity activity;

   // current filter text
   String searchFilter;

   /**
    * Music folder path when folder activation is on, otherwise null; every track lookup below
    * passes it on, and a change restarts the loader in reloadSettings.
    */
   String libraryFilter;

   // Artist list within the filtered genre
   String genre;
   /**
    * genre holds the genre id as text and is parsed to a long whenever tracks are queried; null
    * means the list covers all artists.
    */
   String genreName;

   // now playing
   long nowPlayingArtistId;

   /**
    * Stays false from onActivityCreated until the first cursor arrives in onCursorLoaded.
    */
   boolean cursorLoaded;

   // whether to show the progress view until the content is shown
   private boolean showProgress;

   /**
    * True when no genre was given; together with a null searchFilter it marks the unfiltered
    * screen that uses the static scroll fields and records the artist count.
    */
   private boolean allArtists;

   // actionmode data
   String selectedArtist;
   /**
    * The selectedIds and selectedPositions arrays are read as parallel arrays: the favorites
    * action uses index i of both for the same artist.
    */
   long selectedArtistId;
   long[] selectedIds;
   int[] selectedPositions;
   ActionMode actionMode;

   // click action and display settings
   String viewMode;
   /**
    * artEnabled decides whether the manage-art action appears; artSize is the square pixel size
    * used for the preloader and for cached drawables.
    */
   boolean artEnabled;
   int artSize;
   PlayerSettings settings;

   Cursor cursor;
   /**
    * The adapter is null until onActivityCreated creates it, and several methods return early
    * while it is null.
    */
   ArtistCursorAdapter adapter;
   Drawable defaultArt;
   /**
    * The preloader gets its own cursor reference in onCursorLoaded, and onDestroy stops it.
    */
   ArtistArtPreloader artPreloader;

   // scroll state
   private int coursePosition = -1;
   private int finePosition = -1;
   /**
    * Position of the list just before a search filter was applied, put back when the filter is
    * cleared in setCommand.
    */
   private int coursePosBeforeFilter;
   private int finePosBeforeFilter;
   int lastPreloadPosition;
   boolean scrollRestored;

   // scroll position of the unfiltered artist list, shared by all instances
   private static int savedFirstPosition;
   private static int savedTopOffset;

   // last now playing track name and content subview type
   private int nowPlayingType;
   private long nowPlayingId;
   private long nowPlayingAlbumId;
   private String nowPlayingTitle;
   /**
    * Set once the list content is visible; it is one of the conditions tryRestoreScroll waits for,
    * and it survives recreation through the saved state.
    */
   private boolean contentShown;

   // progress dialog shown while a picked picture is saved
   ProgressDialog progressDialog;

   // ui references/helpers
   ArtistListHost host;
   SkinHelper icons;
   ListView listView;

   // settings version
   private int settingsVersion;

   // whether the art preloader notifies updates
   boolean showArtwork;

   // task for loading the default art
   private ArtistDefaultArtTask loadTask;

   // Intent receiver for artist art updates
   private final BroadcastReceiver artUpdateReceiver = new IntentRelayReceiver(this);

   // click and long click listener we register for all artist views
   private final AdapterView.OnItemClickListener itemClickListener = new ArtistItemClickListener(this);
   final ActionMode.Callback actionModeCallback = new ArtistActionModeCallback(this);
   private final AdapterView.OnItemLongClickListener itemLongClickListener = new ArtistItemLongClickListener(this);
   private final AbsListView.OnScrollListener scrollListener = new ArtistScrollListener2(this);

   // loader stuff
   final LoaderManager.LoaderCallbacks loaderCallbacks = new ArtistLoaderCallbacks2(this);

   private final BroadcastReceiver mediaReceiver = new MediaStateReceiver(this);

   /**
    * Receives the picture-related messages posted from onPositionSelected and onActivityResult;
    * onDestroy drops any messages still queued.
    */
   final Handler handler = new ArtistHandler(this);

   /**
    * The boolean tells settings whether this is a genre list, so genre lists and the full list
    * keep separate sort orders; restarting loader 0 re-queries with the new order.
    */
   private void selectSort(MenuItem item, String column) {
      settings.setArtistSorting(genre != null, column);
      item.setChecked(true);
      getLoaderManager().restartLoader(0, null, loaderCallbacks);
   }

   void showArtFailure() {
      Toast.makeText(activity, getResources().getString(R.string.artistart_failure), Toast.LENGTH_SHORT).show();
   }

   void showArtSuccess(int count) {
      String message = getResources().getQuantityString(R.plurals.artistart_success, count, count);
      Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
   }

   /**
    * Clears the menu first because it may be rebuilt for every selection change. The ids added
    * here are the case labels in handleActionItem. For example, with viewMode "play" the Play item
    * is left out, because a tap on a row already does that. With a single selection of an unknown
    * artist, the info, picture and search items are dropped.
    */
   void buildActionMenu(Menu menu, boolean single, boolean unknownArtist) {
      menu.clear();
      if (!"play".equals(viewMode)) {
         menu.add(0, 5, 0, R.string.play_selection).setIcon(icons.getPlayIcon())
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
      if (!"enqueue".equals(viewMode)) {
         menu.add(0, 12, 0, R.string.enqueue).setIcon(icons.getEnqueueIcon())
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
      if (!"play_next".equals(viewMode)) {
         menu.add(0, 77, 0, R.string.play_selection_next).setIcon(icons.getPlayNextIcon())
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
      menu.add(0, 39, 0, R.string.shuffle).setIcon(icons.getShuffleIcon())
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      if (single && !"browse_tracks".equals(viewMode)) {
         menu.add(0, 27, 0, R.string.browse).setIcon(icons.getBrowseTracksIcon())
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
      menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(icons.getAddPlaylistIcon())
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(icons.getFavIcon())
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      if (single && !unknownArtist) {
         menu.add(0, 20, 0, R.string.get_artist_info).setIcon(icons.getAlbumInfoIcon())
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
         if (artEnabled) {
            menu.add(0, 41, 0, R.string.manage_artist_art).setIcon(icons.getManageArtworkIcon())
                  .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
         }
      }
      menu.add(0, 36, 0, R.string.edit_item).setIcon(icons.getEditIcon())
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      if (single && !unknownArtist) {
         menu.add(0, 37, 0, R.string.search_title).setIcon(icons.getSearchIcon())
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
      menu.add(0, 10, 0, R.string.delete_item).setIcon(icons.getDeleteIcon())
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
   }

   /**
    * Called after an artist picture changes. Only list rows currently attached as children are
    * scanned, since off-screen rows pick up the new art when they are rebound. The scan stops at
    * the first row holding this artist id. If the cache returns no drawable, the row shows the
    * default art.
    */
   void updateArtistArt(String artist, long artistId) {
      if (adapter == null) {
         return;
      }
      host.onArtistRemoved(artistId);
      // only the visible row of this artist needs a new picture
      int count = listView.getChildCount();
      for (int i = 0; i < count; i++) {
         // Each row view carries its holder as the view tag; a row without one is skipped.
         ArtistViewHolder2 holder = (ArtistViewHolder2) listView.getChildAt(i).getTag();
         if (holder != null && holder.artistId == artistId) {
            ImageView icon = holder.iconSecondary;
            Drawable art = com.lanbetor.music.artwork.ArtworkCache.getAlbumDrawable(activity, Long.valueOf(artistId), artist, artSize, artSize).drawable;
            if (art != null) {
               icon.setImageDrawable(art);
               return;
            }
            icon.setImageDrawable(defaultArt);
            return;
         }
      }
   }

   /**
    * Returns true for every id built in buildActionMenu. Actions that open a dialog (add to
    * playlist, delete, manage art) leave the action mode open, because the dialog's callback still
    * needs the selection and closes the mode itself. Direct actions finish the mode at once.
    * Unknown ids also finish it and return false.
    */
   boolean handleActionItem(MenuItem item) {
      switch (item.getItemId()) {
         case 1: {
            AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlaying(icons);
            dialog.setTargetFragment(this, 0);
            dialog.show(activity.getSupportFragmentManager(), "AddToPlaylistFragment");
         }
            return true;
         case 5: {
            long list[];
            // Each track-collecting branch here and below resolves the selected artists to track
            // ids, limited to the genre when one is set and to the music folder when libraryFilter
            // is non-null.
            if (genre != null)
               list = MusicUtils.getTracksForArtistsInGenre(activity, selectedIds, Long.parseLong(genre), libraryFilter);
            else
               list = MusicUtils.getSongListForArtists(activity, selectedIds, libraryFilter);
            MusicUtils.playAll(activity, list, 0);
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            return true;
         case 10: {
            // One artist gets a named message (with the genre name in a genre list); several get a
            // plural count, e.g. 3 selected gives the plural form for 3. The multiple-delete
            // warning is appended in both cases.
            int count = selectedIds.length;
            String message;
            if (count == 1) {
               if (genre != null)
                  message = String.format(getString(R.string.delete_artist_genre_desc), selectedArtist, genreName);
               else
                  message = String.format(getString(R.string.delete_artist_desc), selectedArtist);
            }
            else {
               message = getResources().getQuantityString(R.plurals.Nartistsdelete_desc, count, count);
            }
            message += getString(R.string.delete_multiple_warning);
            DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(icons, message);
            dialog.setTargetFragment(this, 0);
            dialog.show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
         }
            return true;
         case 12:
            enqueueSelected();
            if (actionMode != null) {
               actionMode.finish();
            }
            return true;
         case 20: {
            Bundle args = new Bundle();
            args.putString("artist", selectedArtist);
            args.putLong("artistid", selectedArtistId);
            Intent intent = new Intent();
            intent.setClass(activity, ArtistGetInfoActivity.class);
            intent.putExtras(args);
            startActivity(intent);
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            return true;
         case 27:
            host.onTrackChanged("browse_tracks", selectedArtistId, selectedArtist, genre, genreName, true);
            if (actionMode != null) {
               actionMode.finish();
            }
            return true;
         case 36: {
            Intent intent = new Intent();
            intent.setClass(activity, EditActivity.class);
            long list[];
            // A single artist also passes its id and name so the editor can edit artist-level
            // tags; the result returns to onActivityResult under request code 36.
            if (selectedIds.length == 1) {
               intent.putExtra("artistid", selectedArtistId);
               intent.putExtra("trackartist", selectedArtist);
               if (genre != null)
                  list = MusicUtils.getTracksForArtistInGenre(activity, selectedArtistId, Long.valueOf(genre),
                        libraryFilter);
               else
                  list = MusicUtils.getSongListForArtist(activity, selectedArtistId, libraryFilter);
            }
            else {
               if (genre != null)
                  list = MusicUtils.getTracksForArtistsInGenre(activity, selectedIds, Long.parseLong(genre),
                        libraryFilter);
               else
                  list = MusicUtils.getSongListForArtists(activity, selectedIds, libraryFilter);
            }
            intent.putExtra("trackids", list);
            startActivityForResult(intent, 36);
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            return true;
         case 37: {
            Intent intent = new Intent();
            // Sends a media search for the artist name to whatever app the user picks from the
            // chooser.
            intent.setAction("android.intent.action.MEDIA_SEARCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("android.intent.extra.artist", selectedArtist);
            intent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/artist");
            String title = getString(R.string.mediasearch, selectedArtist);
            intent.putExtra("query", selectedArtist);
            startActivity(Intent.createChooser(intent, title));
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            return true;
         case 39: {
            long list[];
            if (genre != null)
               list = MusicUtils.getTracksForArtistsInGenre(activity, selectedIds, Long.parseLong(genre), libraryFilter);
            else
               list = MusicUtils.getSongListForArtists(activity, selectedIds, libraryFilter);
            MusicUtils.shuffleAll(activity, list);
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            return true;
         case 41: {
            // The dialog is told whether the artist already has a picture.
            ArtistArtMenuFragment dialog = ArtistArtMenuFragment.newInstance(icons,
                  ArtworkHelper.hasArtistArt(selectedArtistId, selectedArtist));
            dialog.setTargetFragment(this, 0);
            dialog.show(activity.getSupportFragmentManager(), "ManagePictureFragment");
         }
            return true;
         case 72: {
            // Moves the shared cursor to each selected position and reads column 1 as the artist
            // name, pairing it with the id at the same index of selectedIds.
            ArtworkCache favorites = ArtworkCache.getInstance(activity);
            for (int i = 0; i < selectedPositions.length; i++) {
               cursor.moveToPosition(selectedPositions[i]);
               String name = cursor.getString(1);
               favorites.addItem(-2, name, selectedIds[i], name, -1L, selectedIds[i]);
               host.onFavoritesChanged();
            }
            String message = getResources().getQuantityString(R.plurals.Nartiststofavorites, selectedPositions.length,
                  selectedPositions.length);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            return true;
         case 77: {
            long list[];
            if (genre != null)
               list = MusicUtils.getTracksForArtistsInGenre(activity, selectedIds, Long.parseLong(genre), libraryFilter);
            else
               list = MusicUtils.getSongListForArtists(activity, selectedIds, libraryFilter);
            // Inserts the tracks into the play queue using position argument 1, unlike
            // enqueueSelected, which calls MusicUtils.enqueue.
            MusicUtils.addToQueue(activity, list, 1);
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            return true;
      }
      if (actionMode != null) {
         actionMode.finish();
      }
      return false;
   }

   /**
    * Reads id and name from the shared cursor at the given position; with no cursor loaded the
    * previous selection stays unchanged.
    */
   void selectArtistAt(int position) {
      if (cursor != null) {
         cursor.moveToPosition(position);
         selectedArtistId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
         selectedArtist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
      }
   }

   /**
    * onCreate passes true because no loader exists yet; onResume passes false. The loader restarts
    * only when the folder filter actually changed. For example, "/music" to null restarts it, null
    * to null does not, and "/music" to "/music" does not.
    */
   private void reloadSettings(boolean skipDataLoad) {
      viewMode = settings.getArtistClickAction();
      showArtwork = settings.isArtistAutoArtDownload();

      String previousLibraryFilter = libraryFilter;
      if (settings.isMusicFolderActivation()) {
         libraryFilter = settings.getMusicFolder();
      }
      else {
         libraryFilter = null;
      }
      if (!skipDataLoad) {
         if (previousLibraryFilter != null && !previousLibraryFilter.equals(libraryFilter)
               || previousLibraryFilter == null && libraryFilter != null) {
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
         }
      }

      artEnabled = settings.isDisplayArtistArt();
      // The preloader is still null on the call made from onCreate, since it is created after this
      // method runs there.
      if (artPreloader != null) {
         artPreloader.setNotifyUpdates(showArtwork);
      }
   }

   void showArtCleared() {
      Toast.makeText(activity, getResources().getString(R.string.artistart_cleared), Toast.LENGTH_SHORT).show();
   }

   /**
    * On the unfiltered full list, the current position is first written to the static fields and
    * then copied back, so both stay equal. On other lists it is read directly. If no row is
    * attached, finePosition keeps its old value. With beforeFilter set, the result is also kept
    * for when the filter is cleared.
    */
   private void saveScrollPosition(boolean beforeFilter) {
      // the unfiltered list of all artists keeps its position in the shared static fields
      boolean initialScreen = allArtists && searchFilter == null && listView != null;
      if (initialScreen) {
         savedFirstPosition = listView.getFirstVisiblePosition();
         View v = listView.getChildAt(0);
         if (v != null) {
            savedTopOffset = v.getTop();
         }
      }

      if (initialScreen) {
         // use the last saved data
         coursePosition = savedFirstPosition;
         finePosition = savedTopOffset;
      }
      else if (listView != null) {
         coursePosition = listView.getFirstVisiblePosition();
         View v = listView.getChildAt(0);
         if (v != null) {
            finePosition = v.getTop();
         }
      }
      if (beforeFilter) {
         // save the filter state too
         coursePosBeforeFilter = coursePosition;
         finePosBeforeFilter = finePosition;
      }
   }

   /**
    * Passing showprogress false makes onActivityCreated attach the adapter and show the list right
    * away.
    */
   public static ArtistListFragment newInstance(String genre, String genreName) {
      ArtistListFragment f = new ArtistListFragment();

      Bundle args = new Bundle();
      args.putString("genre", genre);
      args.putString("genrename", genreName);
      args.putBoolean("showprogress", false);
      f.setArguments(args);
      return f;
   }

   /**
    * Without arguments the genre is null, so this instance lists all artists, and showProgress
    * defaults to true in onCreate.
    */
   public static ArtistListFragment newEmptyInstance() {
      ArtistListFragment f = new ArtistListFragment();

      Bundle args = new Bundle();
      f.setArguments(args);
      return f;
   }

   final void enqueueSelected() {
      // build the selection
      long list[];
      if (genre != null)
         list = MusicUtils.getTracksForArtistsInGenre(activity, selectedIds, Long.parseLong(genre), libraryFilter);
      else
         list = MusicUtils.getSongListForArtists(activity, selectedIds, libraryFilter);
      MusicUtils.enqueue(activity, list);
   }

   /**
    * Needs both the adapter and an active action mode; callers start the mode first.
    */
   final void updateSelectionTitle() {
      int num = adapter.getSelectedCount();
      String title = getResources().getQuantityString(R.plurals.Nartistsselected, num, num);
      actionMode.setTitle(title);
   }

   /**
    * An unknown position on the unfiltered list reopens at the shared saved position; on a genre
    * or filtered list it starts at the top, e.g. a filtered list with -1/-1 scrolls to 0/0.
    */
   final void restoreScrollPosition() {
      // when we navigated here with no cursor position for the underlying data, we restore the last saved scroll state
      if (coursePosition == -1 || finePosition == -1) {
         // check if we show the unfiltered artist list
         if (allArtists && searchFilter == null) {
            // if so, go back to old position
            coursePosition = savedFirstPosition;
            finePosition = savedTopOffset;
         }
         else {
            // nope, reset it to 0
            coursePosition = 0;
            finePosition = 0;
         }
      }

      listView.setSelectionFromTop(coursePosition, finePosition);
   }

   /**
    * A search filter shows a no-results text containing the filter; otherwise it shows the
    * empty-library texts.
    */
   final void showEmptyState() {
      if (searchFilter != null) {
         String emptyStr = String.format(getString(R.string.empty_results), searchFilter);
         String emptySubStr = getString(R.string.empty_check_spelling);
         setEmptyView(icons.getFlagIcon(), emptyStr, icons.getEmptyTextColor(), emptySubStr,
               icons.getEmptySubtextColor());
      }

      else {
         String emptyStr = getString(R.string.empty_artists);
         String emptySubStr = getString(R.string.empty_transfer_music);
         setEmptyView(icons.getFlagIcon(), emptyStr, icons.getEmptyTextColor(), emptySubStr,
               icons.getEmptySubtextColor());
      }
   }

   /**
    * Reads column 0 of every cursor row as an artist id and resolves all of them to track ids. For
    * example, 3 listed artists give a 3-element id array and then every track of those artists. It
    * returns null for a missing or empty cursor, so play all and shuffle all then do nothing.
    */
   private long[] collectAllIds() {
      if (cursor != null && cursor.getCount() > 0) {
         // build the knownIds array
         long[] knownIds = new long[cursor.getCount()];

         // now add all artists
         cursor.moveToFirst();
         int i = 0;
         do {
            knownIds[i++] = cursor.getLong(0);
         }
         while (cursor.moveToNext());

         long[] list;
         if (genre != null)
            list = MusicUtils.getTracksForArtistsInGenre(activity, knownIds, Long.parseLong(genre), libraryFilter);
         else
            list = MusicUtils.getSongListForArtists(activity, knownIds, libraryFilter);
         return list;
      }
      return null;
   }

   /**
    * Posts the restore only when the content is shown, the default art has loaded, a cursor exists
    * and no restore has happened yet. scrollRestored is set before posting so a second call cannot
    * post again. Returning false tells onCursorLoaded to handle the scroll itself.
    */
   final boolean tryRestoreScroll() {
      if (contentShown && !scrollRestored && defaultArt != null && cursor != null) {
         scrollRestored = true;

         // run the restore from the list's message queue
         listView.post(new ArtistRefreshRunnable2(this));
         return true;
      }
      return false;
   }

   /**
    * The position codes double as request codes, and the picker results come back in
    * onActivityResult under the same numbers (29, 75, 31, 45, 30). Cases 31 and 45 open the same
    * picker activity and differ only in their source value and request code.
    */
   @Override
   public final void onPositionSelected(int position) {
      switch (position) {
         case 29: {
            Bundle args = new Bundle();
            args.putString("artist", selectedArtist);
            args.putLong("artistid", selectedArtistId);
            Intent intent = new Intent();
            intent.setClass(activity, ArtistArtPickerActivity.class);
            intent.putExtras(args);
            startActivityForResult(intent, 29);
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            break;
         case 75: {
            Bundle args = new Bundle();
            args.putString("artist", selectedArtist);
            args.putLong("artistid", selectedArtistId);
            Intent intent = new Intent();
            intent.setClass(activity, ArtCropperActivity.class);
            intent.putExtras(args);
            startActivityForResult(intent, 75);
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            break;
         case 31: {
            Bundle args = new Bundle();
            args.putString("artist", selectedArtist);
            args.putLong("artistid", selectedArtistId);
            args.putInt("source", 15421);
            Intent intent = new Intent();
            intent.setClass(activity, ArtPickerActivity.class);
            intent.putExtras(args);
            startActivityForResult(intent, 31);
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            break;
         case 45: {
            Bundle args = new Bundle();
            args.putString("artist", selectedArtist);
            args.putLong("artistid", selectedArtistId);
            args.putInt("source", 35421);
            Intent intent = new Intent();
            intent.setClass(activity, ArtPickerActivity.class);
            intent.putExtras(args);
            startActivityForResult(intent, 45);
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            break;
         case 30: {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_art_app)), 30);
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            break;
         // Instead of starting an activity, the artist is handed to the handler inside an intent
         // carried as the message object.
         case 19:
            Intent intent = new Intent();
            intent.putExtra("artist", selectedArtist);
            intent.putExtra("artistid", selectedArtistId);
            Message message = handler.obtainMessage(15527);
            message.obj = intent;
            handler.sendMessage(message);
            if (actionMode != null) {
               actionMode.finish();
            }
            break;
         case 17:
            // Runs the batch save in the background; the tagged task is created with the artist so
            // the result can be reported for it.
            new ArtworkBatchSaveTask(activity, selectedArtistId, selectedArtist, new ArtistTaggedTask(this,
                  selectedArtist, selectedArtistId)).execute();
            if (actionMode != null) {
               actionMode.finish();
            }
            break;
      }
   }

   /**
    * Redraws the rows only when type, id, album or artist changed. For example, the same track
    * with only a new title is stored but causes no redraw.
    */
   @Override
   public final void onTrackUpdate(int type, long id, long albumId, long artistId, String title) {
      if (type != nowPlayingType || id != nowPlayingId || albumId != nowPlayingAlbumId
            || artistId != nowPlayingArtistId) {
         nowPlayingType = type;
         nowPlayingId = id;
         nowPlayingArtistId = artistId;
         nowPlayingAlbumId = albumId;
         nowPlayingTitle = title;
         if (listView != null)
            listView.invalidateViews();
      }
   }

   /**
    * The playlist id is taken from the last path segment of the returned uri; a null result just
    * closes the action mode.
    */
   @Override
   public final void onPlaylistChosen(int position, Uri result) {
      if (result != null) {
         // build the selection
         long list[];
         if (genre != null) {
            long genreId = Long.valueOf(genre);
            list = MusicUtils.getTracksForArtistsInGenre(activity, selectedIds, genreId, libraryFilter);
         }
         else {
            list = MusicUtils.getSongListForArtists(activity, selectedIds, libraryFilter);
         }
         MusicUtils.addToPlaylist(activity, list, Long.parseLong(result.getLastPathSegment()));
      }
      if (actionMode != null) {
         actionMode.finish();
      }
   }

   /**
    * Code 4 opens the create-playlist dialog targeted at this fragment, so its answer comes back
    * through the callbacks here while the action mode stays open.
    */
   @Override
   public final void onItemPicked(int requestCode, String result, long id) {
      switch (requestCode) {
         case 3: {
            // build the selection
            long list[];
            if (genre != null)
               list = MusicUtils.getTracksForArtistsInGenre(activity, selectedIds, Long.parseLong(genre), libraryFilter);
            else
               list = MusicUtils.getSongListForArtists(activity, selectedIds, libraryFilter);
            MusicUtils.addToNamedPlaylist(activity, list, result, id);
            if (actionMode != null) {
               actionMode.finish();
            }
         }
            break;
         case 4: {
            CreatePlaylistDialog dialog = CreatePlaylistDialog.newInstance(icons);
            dialog.setTargetFragment(ArtistListFragment.this, 0);
            activity.getSupportFragmentManager().beginTransaction().add(dialog, "CreatePlaylistFragment").commit();
         }
            break;
         case 12:
            enqueueSelected();
            if (actionMode != null) {
               actionMode.finish();
            }
            break;
      }

   }

   /**
    * Returns early while the adapter is null, since there is no list to fill. Section headers are
    * enabled only under the default title sort. The preloader gets the cursor before the adapter
    * swaps it in.
    */
   public final void onCursorLoaded(Cursor cursor) {
      // loading is done; reset the view state
      if (adapter == null) {
         return;
      }
      this.cursor = cursor;

      if (settings.isArtistTitleSortingDefault(genre != null)) {
         adapter.setSectionsEnabled(true);
      }
      else {
         adapter.setSectionsEnabled(false);
      }

      artPreloader.setCursor(cursor);

      // now hook up the list with our data
      adapter.swapCursor(cursor);

      // store the last number of artists seen
      if (allArtists && searchFilter == null && cursor != null) {
         settings.setNumArtists(cursor.getCount());
      }

      // tell the baseactivity which data is currently shown
      if (cursor != null) {
         cursor.getCount();
      }
      host.updateActionBar(this, searchFilter);

      // restore scroll if we have enough data. resume normal operation.
      if (!tryRestoreScroll()) {
         if (scrollRestored) {
            restoreScrollPosition();
         }
      }

      cursorLoaded = true;
   }

   /**
    * An empty command counts as no filter. Clearing a filter returns to the position saved before
    * filtering. Starting a filter first saves the unfiltered position, then starts at the top, and
    * changing from one filter to another also starts at the top. For example, "ab" then "abc"
    * scrolls to 0/0.
    */
   @Override
   public final void setCommand(String command) {
      // handle a filter command
      if (TextUtils.isEmpty(command)) {
         command = null;
      }

      if (command == null && searchFilter == null || command != null && command.equals(searchFilter)) {
         // don't reload the data if we have the same filter state
         return;
      }

      if (searchFilter != null && command == null) {
         // we had a filter, now we don't, so reapply the scroll position from before the filter
         coursePosition = coursePosBeforeFilter;
         finePosition = finePosBeforeFilter;
      }
      else {
         // a new filter always starts at the top; when filtering starts, remember the unfiltered position
         if (searchFilter == null && command != null) {
            saveScrollPosition(true);
         }
         coursePosition = 0;
         finePosition = 0;
      }

      searchFilter = command;
      // put a pleasing message when we don't show anything
      showEmptyState();

      getLoaderManager().restartLoader(0, null, loaderCallbacks);
   }

   /**
    * Before a cursor exists the title is a working text; afterwards it is the genre name, or the
    * generic artists title when there is none. The second entry is always null.
    */
   @Override
   public final String[] getPlaylistNames() {
      String name;
      if (cursor == null) {
         name = getString(R.string.working_artists);
      }
      else {
         if (genreName != null) {
            name = genreName;
         }
         else {
            name = null;
         }
         if (name == null) {
            name = getString(R.string.artists_title);
         }
      }
      return new String[] { name, null };
   }

   @Override
   public final boolean navigateUp() {
      return false;
   }

   @Override
   public final int getFilterHint() {
      return R.string.filter_artists;
   }

   /**
    * Collects the track ids before any deletion starts. An existing delete worker is removed and
    * the new one added in one transaction, so at most one fragment carries the worker tag
    * afterwards.
    */
   @Override
   public final void onConfirmed() {
      // delete this lot
      long list[];
      if (genre != null)
         list = MusicUtils.getTracksForArtistsInGenre(activity, selectedIds, Long.parseLong(genre), libraryFilter);
      else
         list = MusicUtils.getSongListForArtists(activity, selectedIds, libraryFilter);

      DeleteFragment existingWorker = (DeleteFragment) activity.getSupportFragmentManager().findFragmentByTag(
            "DeleteItemsWorker");
      if (existingWorker != null) {
         // a delete worker is already there: replace it with one for this selection
         DeleteFragment worker = DeleteFragment.newInstance(list);
         FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
         transaction.remove(existingWorker);
         transaction.add(worker, "DeleteItemsWorker");
         transaction.commit();
      }
      else {
         // no delete worker yet, add a new one
         DeleteFragment worker = DeleteFragment.newInstance(list);
         activity.getSupportFragmentManager().beginTransaction().add(worker, "DeleteItemsWorker").commit();
      }

      if (actionMode != null) {
         actionMode.finish();
      }
   }

   /**
    * Marks the content as shown and retries the scroll restore, which may have been waiting on
    * this condition.
    */
   @Override
   public final void skipProgress() {
      contentShown = true;
      tryRestoreScroll();
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   @Override
   public final void onActivityCreated(Bundle icicle) {
      super.onActivityCreated(icicle);

      // Because a data scheme is added, the filter matches only broadcasts whose data uses the
      // file scheme.
      IntentFilter f = new IntentFilter();
      f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
      f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
      f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
      f.addAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
      f.addDataScheme("file");
      activity.registerReceiver(mediaReceiver, f);

      // we don't have any data yet
      cursorLoaded = false;

      listView = getListView();
      listView.setOnItemClickListener(itemClickListener);
      listView.setOnItemLongClickListener(itemLongClickListener);
      listView.setVerticalFadingEdgeEnabled(false);
      listView.setFadingEdgeLength(0);
      // Fast scrolling pairs with the section headers the adapter enables under title sorting.
      listView.setFastScrollEnabled(true);
      if (Build.VERSION.SDK_INT >= 16) {
         listView.setVerticalScrollBarEnabled(false);
      }

      // -1 marks that no preload position has been recorded yet.
      lastPreloadPosition = -1;
      listView.setOnScrollListener(scrollListener);

      icons = ((ViewFactoryProvider) activity).getViewFactory();
      ProgressBar pbar = (ProgressBar) getView().findViewById(android.R.id.progress);
      pbar.setIndeterminateDrawable(icons.getProgressDrawable());

      // load the default art once
      if (loadTask == null) {
         loadTask = new ArtistDefaultArtTask(this);
         if (Build.VERSION.SDK_INT >= 11) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         }
         else {
            loadTask.execute();
         }
      }

      // set up the adapter unless the content is already shown and its scroll position restored
      if (!contentShown || !scrollRestored) {
         if (Build.VERSION.SDK_INT >= 11) {
            adapter = new ArtistCursorAdapter(this, new String[] {}, new int[] {});
         }
         else {
            adapter = new ArtistCursorAdapter(this, new String[] {}, new int[] {});
         }
         if (!showProgress) {
            contentShown = true;
            scrollRestored = true;
            setAdapter(adapter);
            setListShown(true);
         }
         else {
            setListShown(false);
         }
      }

      // start the loader or reconnect to the running one
      getLoaderManager().initLoader(0, null, loaderCallbacks);

      // restore selection state
      if (icicle != null && icicle.getBoolean("multimode", false)) {
         actionMode = activity.startActionMode(actionModeCallback);
         adapter.toggleSelections(icicle.getIntArray("pos"), icicle.getLongArray("ids"));
         actionMode.invalidate();
         updateSelectionTitle();
      }
   }

   /**
    * Tag edit results go to MusicUtils. The picture results (75, 29, 31, 45) post an update
    * message to the handler only when the result reports success. For an image picked from another
    * app (30), a progress dialog is shown that cannot be cancelled, and a background task saves
    * the picture.
    */
   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
      switch (requestCode) {
         case 36:
            if (resultCode == Activity.RESULT_OK) {
               MusicUtils.handleTagEditResult(activity, intent, true);
            }
            break;
         case 75:
         case 29:
         case 31:
         case 45:
            if (resultCode == Activity.RESULT_OK) {
               if (intent.getBooleanExtra("success", false)) {
                  Intent updateIntent = new Intent();
                  updateIntent.putExtra("artist", selectedArtist);
                  updateIntent.putExtra("artistid", selectedArtistId);
                  Message msg = handler.obtainMessage(15528);
                  msg.obj = updateIntent;
                  handler.sendMessage(msg);
               }
            }
            break;
         case 30:
            if (resultCode == Activity.RESULT_OK) {
               progressDialog = ProgressDialog.show(activity, "", getString(R.string.dialog_saving_pic), true, false);
               new ArtSaveTask(activity, selectedArtistId, selectedArtist, intent.getData(), new ArtistUpdateCallback(
                     this, selectedArtistId, selectedArtist)).execute();
            }
            break;
      }
   }

   /**
    * The activity must be both a SherlockFragmentActivity and an ArtistListHost, or the casts
    * throw. Settings are created here because onCreate already needs them.
    */
   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      this.activity = (SherlockFragmentActivity) activity;
      host = (ArtistListHost) activity;
      settings = PlayerSettings.create(this.activity, true);
   }

   /**
    * Both factory methods set arguments, so getArguments() is non-null for them. showProgress
    * defaults to true when the key is missing, as with newEmptyInstance.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // get the arguments
      Bundle arg = getArguments();
      genre = arg.getString("genre");
      genreName = arg.getString("genrename");
      showProgress = arg.getBoolean("showprogress", true);

      // Restores positions, selection and filter under the same keys written in
      // onSaveInstanceState.
      if (savedInstanceState != null) {
         // restore fragment status on recreation
         coursePosBeforeFilter = savedInstanceState.getInt("lastlistposcoursebf");
         finePosBeforeFilter = savedInstanceState.getInt("lastlistposfinebf");
         coursePosition = savedInstanceState.getInt("lastlistposcoursecur");
         finePosition = savedInstanceState.getInt("lastlistposfinecur");
         selectedArtistId = savedInstanceState.getLong("selectedartistid");
         selectedArtist = savedInstanceState.getString("selectedartist");
         selectedPositions = savedInstanceState.getIntArray("selectedartistpos");
         selectedIds = savedInstanceState.getLongArray("selectedartistids");
         searchFilter = savedInstanceState.getString("filter");
         contentShown = savedInstanceState.getBoolean("showcontent", false);
      }

      allArtists = genre == null;

      artSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);

      // Loads settings without touching the loader, then records the change count that onResume
      // compares against.
      reloadSettings(true);
      settingsVersion = PlayerSettings.getChangeCount();

      // set up the art preloader
      artPreloader = new ArtistArtPreloader(activity, "artist art preloader", artSize, showArtwork);
      artPreloader.start();

      setHasOptionsMenu(true);
   }

   /**
    * The view factory is fetched again here because the menu can be built before onActivityCreated
    * has set icons. Sort choices are added by MusicUtils; onOptionsItemSelected handles sort ids
    * 57, 60, 61 and 67.
    */
   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      icons = ((ViewFactoryProvider) activity).getViewFactory();
      menu.add(2, 49, 202, R.string.play_all).setIcon(icons.getPlayClipIcon())
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
      menu.add(2, 9, 203, R.string.shuffle_all)
            .setIcon(icons.getMenuShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
      SubMenu sub = menu.addSubMenu(2, 56, 204, R.string.sort_title)
            .setIcon(icons.getSortIcon());
      MusicUtils.addArtistSortOptions(sub, activity, settings, genre);
      menu.findItem(56).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return super.onCreateView(inflater, container, savedInstanceState);
   }

   /**
    * Queued handler messages are dropped first so none runs against a torn-down fragment. The
    * default-art task is cancelled, the saving dialog is dismissed, the preloader is stopped and
    * any action mode is closed.
    */
   @Override
   public final void onDestroy() {
      handler.removeCallbacksAndMessages(null);
      if (loadTask != null)
         loadTask.cancel(true);
      if (progressDialog != null) {
         progressDialog.dismiss();
         progressDialog = null;
      }
      if (artPreloader != null)
         artPreloader.stop();
      if (actionMode != null) {
         actionMode.finish();
      }
      super.onDestroy();
   }

   @Override
   public final void onDestroyView() {
      // Pairs with the registration in onActivityCreated, so each created view registers and
      // unregisters the media receiver once.
      activity.unregisterReceiver(mediaReceiver);
      super.onDestroyView();
   }

   /**
    * Play all and shuffle all use every listed artist rather than the selection. Id 67 toggles
    * reverse sorting and restarts the loader. Id 70 enters selection mode with a zero-count title.
    */
   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case 49: {
            long[] list = collectAllIds();
            if (list != null) {
               MusicUtils.playAll(activity, list, 0);
            }
         }
            return true;
         case 9: {
            long[] list = collectAllIds();
            if (list != null) {
               MusicUtils.shuffleAll(activity, list);
            }
         }
            return true;
         case 57:
            selectSort(item, "sorting_title");
            return true;
         case 60:
            selectSort(item, "sorting_numalbums");
            return true;
         case 61:
            selectSort(item, "sorting_numsongs");
            return true;
         case 67:
            item.setChecked(!item.isChecked());
            settings.setArtistSortingReverse(genre != null, item.isChecked());
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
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
      // Pairs with the registration in onResume. The scroll position is saved here so a later
      // recreation or return can reopen at it.
      activity.unregisterReceiver(artUpdateReceiver);
      saveScrollPosition(false);
      super.onPause();

   }

   @Override
   public final void onResume() {
      super.onResume();

      IntentFilter f = new IntentFilter();
      f.addAction("com.tbig.lanbetor.artistartupdate");
      activity.registerReceiver(artUpdateReceiver, f);

      // For example, a stored stamp of 4 against a current count of 5 means settings changed while
      // paused, so they are reloaded and the loader may restart.
      int changeStamp = settingsVersion;
      settingsVersion = PlayerSettings.getChangeCount();
      if (changeStamp != settingsVersion) {
         // settings changed; the loader restarts if the music folder changed
         reloadSettings(false);
      }
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      outState.putInt("lastlistposcoursebf", coursePosBeforeFilter);
      outState.putInt("lastlistposfinebf", finePosBeforeFilter);
      outState.putInt("lastlistposcoursecur", coursePosition);
      outState.putInt("lastlistposfinecur", finePosition);
      outState.putLong("selectedartistid", selectedArtistId);
      outState.putString("selectedartist", selectedArtist);
      outState.putIntArray("selectedartistpos", selectedPositions);
      outState.putLongArray("selectedartistids", selectedIds);
      // Adapter selection state is saved only when the adapter exists; onActivityCreated reads
      // these keys to restore selection mode.
      if (adapter != null) {
         outState.putBoolean("multimode", adapter.isSelectionMode());
         outState.putLongArray("ids", adapter.getSelectedIds());
         outState.putIntArray("pos", adapter.getSelectedPositions());
      }
      outState.putString("filter", searchFilter);
      outState.putBoolean("showcontent", contentShown);
      super.onSaveInstanceState(outState);
   }

}
