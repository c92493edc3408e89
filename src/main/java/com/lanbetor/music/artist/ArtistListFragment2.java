/*
 * Shows the library's artists in a grid, either all of them or only those in one genre, and runs
 * play, queue, playlist, favourite, tag-edit, delete and artwork actions on the ones the user
 * selects. onAttach takes the activity, host and settings; onCreate reads arguments and saved
 * state and starts the art preloader; onActivityCreated wires the grid, starts ArtworkBitmapTask,
 * attaches an empty adapter and starts loader 0. Each loaded cursor reaches onCursorLoaded, which
 * swaps it into the adapter and calls finishListSetup. The static helpers, the action mode
 * callback and the dialog and activity-result callbacks share the selection fields selectedIds,
 * selectedPositions, artistId and artistName.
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
import com.lanbetor.music.ArtistListHost;
import com.lanbetor.music.DeleteFragment;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtCropperActivity;
import com.lanbetor.music.artwork.ArtPickerActivity;
import com.lanbetor.music.artwork.ArtSaveTask;
import com.lanbetor.music.artwork.ArtworkBatchSaveTask;
import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.artwork.ArtworkHelper;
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

/**
 * A grid fragment that also serves as the playback, picker, playlist and delete-confirmation
 * listener, so every dialog it opens targets this fragment and reports back through the matching
 * interface method.
 */
public final class ArtistListFragment2 extends GridProgressFragment implements PlaybackListener, OnPositionSelectedListener, ItemPickCallback, PlaylistCallback, DeleteCallback {
   /**
    * Bundle keys for saved state and arguments; newInstance writes the genre, genre name and
    * progress flag with literal strings equal to GENRE, GENRENAME and SHOWPROGRESS, so those pairs
    * must stay equal.
    */
   private static final String FILTER = "filter";
   private static final String SHOWCONTENT = "showcontent";
   private static final String MULTIMODE = "multimode";
   private static final String POSITION = "pos";
   private static final String IDS = "ids";
   private static final String SELECTED_ARTIST = "selectedartist";
   private static final String SELECTED_ARTIST_ID = "selectedartistid";
   private static final String SELECTED_ARTIST_IDS = "selectedartistids";
   private static final String SELECTED_ARTIST_POS = "selectedartistpos";
   private static final String GENRE = "genre";
   private static final String GENRENAME = "genrename";
   private static final String SHOWPROGRESS = "showprogress";
   /**
    * Started at most once per fragment instance in onActivityCreated and cancelled with
    * interruption in onDestroy.
    */
   private ArtworkBitmapTask loadTask;

   /**
    * Passing false for showprogress makes onActivityCreated attach the empty adapter and show the
    * grid at once, without waiting for skipProgress.
    */
   public static ArtistListFragment2 newInstance(String genre, String genreName) {
      ArtistListFragment2 f = new ArtistListFragment2();
      Bundle args = new Bundle();
      args.putString("genre", genre);
      args.putString("genrename", genreName);
      args.putBoolean("showprogress", false);
      f.setArguments(args);
      return f;
   }

   /**
    * No "showprogress" argument is set, so onCreate falls back to true and the progress view stays
    * up until skipProgress() is called.
    */
   public static ArtistListFragment2 newEmptyInstance() {
      ArtistListFragment2 f = new ArtistListFragment2();
      f.setArguments(new Bundle());
      return f;
   }

   /**
    * Name of the single selected artist, set by selectArtistAt and saved across recreation; the
    * single-artist actions and art dialogs read it.
    */
   String artistName;
   /**
    * The playback fields hold the last reported playing item; onTrackUpdate compares type and the
    * three ids, not the title, to decide whether the grid must redraw.
    */
   private int playbackType;
   private long playbackId;
   private long playbackParentId;
   long playbackExtraId;
   private String playbackTitle;
   /**
    * Genre id as a decimal string, parsed with Long.parseLong wherever tracks are resolved; null
    * means all artists and also selects the non-genre sort settings.
    */
   String genre;
   String genreName;
   /**
    * Configured click action; buildActionMenu leaves out the menu entry whose action string equals
    * it.
    */
   String listType;

   /**
    * True only without a genre; together with a null filterText it gates saving and restoring the
    * scroll position and storing the artist count.
    */
   boolean unfiltered;
   SherlockFragmentActivity activity;
   ArtistAdapter adapter;

   /**
    * Reset to false in onActivityCreated and set to true once onCursorLoaded has handled a cursor.
    */
   boolean cursorReady = false;
   GridView gridView;
   private final AdapterView.OnItemClickListener itemClickListener = new ArtistItemClickListener2(this);
   private final AdapterView.OnItemLongClickListener itemLongClickListener = new ArtistItemLongClickListener2(this);
   private final AbsListView.OnScrollListener scrollListener = new ArtistScrollListener(this);
   private int settingsVersion;
   /**
    * Receives messages 15527 and 15528, each carrying an Intent with the artist name and id;
    * onDestroy drops every pending message so none runs after teardown.
    */
   final Handler handler = new ArtistMessageHandler(this);
   /**
    * Guards finishListSetup so the grid refresh is posted once; it is also set early when no
    * progress view is used.
    */
   boolean listPopulated = false;

   Cursor cursor;
   /**
    * Saved across recreation, so a restored fragment that had already passed its progress view
    * does not wait for skipProgress again.
    */
   private boolean contentShown = false;
   private boolean showProgress;
   /**
    * Current filter text, null when unfiltered; setCommand turns an empty command into null so
    * both mean the same.
    */
   String filterText;
   /**
    * Non-null while selection mode is on; most actions finish it once they are done.
    */
   ActionMode actionMode;
   final ActionMode.Callback actionModeCallback = new ArtistActionModeCallback2(this);

   /**
    * Folder restriction passed to every track query; null when folder activation is off in the
    * settings.
    */
   String mediaFolder;

   SkinHelper iconTheme;
   PlayerSettings appSettings;
   ArtistListHost host;

   /**
    * Set to -1 in onActivityCreated to mean no preload position yet.
    */
   int lastPreloadPosition;
   /**
    * Static, so the value outlives the fragment instance; only onPause writes it, and only for the
    * unfiltered, genre-less list.
    */
   static int scrollPosition;

   boolean artEnabled;
   Drawable defaultArt;
   /**
    * Grid column width, used as both width and height when fetching artist art.
    */
   int artSize;
   ArtworkPreloader artPreloader;
   ProgressDialog progressDialog;

   /**
    * Ids and cursor positions of the selected artists; the favourites action reads both with one
    * index, so the two arrays must have equal length and matching order.
    */
   long[] selectedIds;
   int[] selectedPositions;
   long artistId;

   /**
    * Mirrors the display-artist-art setting; the art management entry is offered only when it is
    * true.
    */
   boolean allowArtEdit;

   /**
    * Callbacks for loader 0, which is restarted whenever the sort, reverse flag, filter text or
    * media folder changes.
    */
   final LoaderManager.LoaderCallbacks loaderCallbacks = new ArtistLoaderCallbacks(this);

   static void showArtFailureToast(final ArtistListFragment2 fragment) {
      Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.artistart_failure), Toast.LENGTH_SHORT).show();
   }

   /**
    * The count both picks the plural form and fills its placeholder, so 3 selects the form for
    * many and prints 3.
    */
   static void showArtSuccessToast(final ArtistListFragment2 fragment, final int count) {
      final String message = fragment.getResources().getQuantityString(R.plurals.artistart_success, count, count);
      Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
   }

   static void showArtClearedToast(final ArtistListFragment2 fragment) {
      Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.artistart_cleared), Toast.LENGTH_SHORT).show();
   }

   // Fills the action mode menu; some entries only apply to a single, known artist
   static void buildActionMenu(final ArtistListFragment2 fragment, final Menu menu, final boolean singleSelection, final boolean unknownArtist) {
      // Clearing first lets the menu be rebuilt on each invalidate without duplicate entries; the
      // numeric ids are the ones handleActionItem switches on.
      menu.clear();
      final SkinHelper theme = fragment.iconTheme;
      // Play, enqueue and play next are each left out when they equal the configured click action
      // listType.
      if (!"play".equals(fragment.listType)) {
         menu.add(0, 5, 0, R.string.play_selection).setIcon(theme.getPlayIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
      if (!"enqueue".equals(fragment.listType)) {
         menu.add(0, 12, 0, R.string.enqueue).setIcon(theme.getEnqueueIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
      if (!"play_next".equals(fragment.listType)) {
         menu.add(0, 77, 0, R.string.play_selection_next).setIcon(theme.getPlayNextIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
      menu.add(0, 39, 0, R.string.shuffle).setIcon(theme.getShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      if (singleSelection && !"browse_tracks".equals(fragment.listType)) {
         menu.add(0, 27, 0, R.string.browse).setIcon(theme.getBrowseTracksIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
      menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(theme.getAddPlaylistIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(theme.getFavIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      // Artist info and art management need exactly one selected artist with a known name; art
      // management also needs allowArtEdit.
      if (singleSelection && !unknownArtist) {
         menu.add(0, 20, 0, R.string.get_artist_info).setIcon(theme.getAlbumInfoIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
         if (fragment.allowArtEdit) {
            menu.add(0, 41, 0, R.string.manage_artist_art).setIcon(theme.getManageArtworkIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
         }
      }
      menu.add(0, 36, 0, R.string.edit_item).setIcon(theme.getEditIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      if (singleSelection && !unknownArtist) {
         menu.add(0, 37, 0, R.string.search_title).setIcon(theme.getSearchIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
      menu.add(0, 10, 0, R.string.delete_item).setIcon(theme.getDeleteIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
   }

   // Refreshes the artwork of the visible row that shows the given artist
   static void updateArtistArt(final ArtistListFragment2 fragment, final String name, final long id) {
      // Tells the host about the id first, then scans only the grid's currently attached child
      // views; if no visible row shows the artist, nothing else changes.
      if (fragment.adapter != null) {
         fragment.host.onArtistRemoved(id);
         final int childCount = fragment.gridView.getChildCount();
         for (int i = 0; i < childCount; i++) {
            final ArtistViewHolder holder = (ArtistViewHolder) fragment.gridView.getChildAt(i).getTag();
            if (holder != null && holder.artistId == id) {
               final ImageView icon = holder.iconSecondary;
               // Falls back to defaultArt when the cache has no drawable, so an artist whose art
               // was cleared shows the placeholder again.
               final Drawable art = com.lanbetor.music.artwork.ArtworkCache.getLargeAlbumDrawable(fragment.activity, Long.valueOf(id), name, fragment.artSize,
                     fragment.artSize).drawable;
               if (art != null) {
                  icon.setImageDrawable(art);
               }
               else {
                  icon.setImageDrawable(fragment.defaultArt);
               }
               holder.selected = true;
               return;
            }
         }
      }
   }

   /**
    * Runs the action mode entry with the given id and returns true for every id built by
    * buildActionMenu; any other id finishes action mode and returns false. Multi-artist actions
    * resolve tracks per genre when genre is set, otherwise across all of each artist's tracks,
    * both limited to mediaFolder.
    */
   static boolean handleActionItem(final ArtistListFragment2 fragment, final MenuItem item) {
      boolean handled;
      switch (item.getItemId()) {
         case 1: {
            // Action mode stays open here; onItemPicked and onPlaylistChosen are the methods that
            // finish it after the playlist choice.
            final AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlaying(fragment.iconTheme);
            dialog.setTargetFragment(fragment, 0);
            dialog.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistFragment");
            handled = true;
            break;
         }
         case 5: {
            final long[] list = fragment.genre != null ? MusicUtils.getTracksForArtistsInGenre(fragment.activity, fragment.selectedIds,
                  Long.parseLong(fragment.genre), fragment.mediaFolder) : MusicUtils.getSongListForArtists(fragment.activity,
                  fragment.selectedIds, fragment.mediaFolder);
            // Replaces the play queue with the resolved tracks, starting at index 0.
            MusicUtils.playAll(fragment.activity, list, 0);
            if (fragment.actionMode != null) {
               fragment.actionMode.finish();
            }
            handled = true;
            break;
         }
         case 10: {
            // A single selection names artistName (and the genre when set) in the message; several
            // selections use the plural text, so 4 artists fill the Nartistsdelete_desc
            // placeholder with 4. The warning text is always appended, and confirming reaches
            // onConfirmed.
            final int count = fragment.selectedIds.length;
            final String message;
            if (count == 1) {
               message = fragment.genre != null ? String.format(fragment.getString(R.string.delete_artist_genre_desc), fragment.artistName,
                     fragment.genreName) : String.format(fragment.getString(R.string.delete_artist_desc), fragment.artistName);
            }
            else {
               message = fragment.getResources().getQuantityString(R.plurals.Nartistsdelete_desc, count, Integer.valueOf(count));
            }
            final String description = message + fragment.getString(R.string.delete_multiple_warning);
            final DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(fragment.iconTheme, description);
            dialog.setTargetFragment(fragment, 0);
            dialog.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
            handled = true;
            break;
         }
         case 12:
            fragment.enqueueSelected();
            if (fragment.actionMode != null) {
               fragment.actionMode.finish();
            }
            handled = true;
            break;
         case 20: {
            // Offered only for a single selection, so artistId and artistName describe the
            // selected artist.
            final Bundle bundle = new Bundle();
            bundle.putString("artist", fragment.artistName);
            bundle.putLong("artistid", fragment.artistId);
            final Intent intent = new Intent();
            intent.setClass(fragment.activity, ArtistGetInfoActivity.class);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
            if (fragment.actionMode != null) {
               fragment.actionMode.finish();
            }
            handled = true;
            break;
         }
         case 27:
            // Hands navigation to the host, which is told to open the track list for this artist
            // within the current genre, if any.
            fragment.host.onTrackChanged("browse_tracks", fragment.artistId, fragment.artistName, fragment.genre, fragment.genreName, true);
            if (fragment.actionMode != null) {
               fragment.actionMode.finish();
            }
            handled = true;
            break;
         case 36: {
            final Intent intent = new Intent();
            intent.setClass(fragment.activity, EditActivity.class);
            final long[] list;
            // A single artist also passes its id and name to the editor; request code 36 brings
            // the result back to onActivityResult.
            if (fragment.selectedIds.length == 1) {
               intent.putExtra("artistid", fragment.artistId);
               intent.putExtra("trackartist", fragment.artistName);
               list = fragment.genre != null ? MusicUtils.getTracksForArtistInGenre(fragment.activity, fragment.artistId,
                     Long.valueOf(fragment.genre).longValue(), fragment.mediaFolder) : MusicUtils.getSongListForArtist(fragment.activity,
                     fragment.artistId, fragment.mediaFolder);
            }
            else {
               list = fragment.genre != null ? MusicUtils.getTracksForArtistsInGenre(fragment.activity, fragment.selectedIds,
                     Long.parseLong(fragment.genre), fragment.mediaFolder) : MusicUtils.getSongListForArtists(fragment.activity,
                     fragment.selectedIds, fragment.mediaFolder);
            }
            intent.putExtra("trackids", list);
            fragment.startActivityForResult(intent, 36);
            if (fragment.actionMode != null) {
               fragment.actionMode.finish();
            }
            handled = true;
            break;
         }
         case 37: {
            final Intent intent = new Intent();
            // Sends a system media search for the artist name, offered through a chooser titled
            // with that name.
            intent.setAction("android.intent.action.MEDIA_SEARCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("android.intent.extra.artist", fragment.artistName);
            intent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/artist");
            final String title = fragment.getString(R.string.mediasearch, fragment.artistName);
            intent.putExtra("query", fragment.artistName);
            fragment.startActivity(Intent.createChooser(intent, title));
            if (fragment.actionMode != null) {
               fragment.actionMode.finish();
            }
            handled = true;
            break;
         }
         case 39: {
            final long[] list = fragment.genre != null ? MusicUtils.getTracksForArtistsInGenre(fragment.activity, fragment.selectedIds,
                  Long.parseLong(fragment.genre), fragment.mediaFolder) : MusicUtils.getSongListForArtists(fragment.activity,
                  fragment.selectedIds, fragment.mediaFolder);
            MusicUtils.shuffleAll(fragment.activity, list);
            if (fragment.actionMode != null) {
               fragment.actionMode.finish();
            }
            handled = true;
            break;
         }
         case 41: {
            // The dialog is told whether art already exists for the artist; the option picked
            // returns through onPositionSelected.
            final ArtistArtMenuFragment dialog = ArtistArtMenuFragment.newInstance(fragment.iconTheme,
                  ArtworkHelper.hasArtistArt(fragment.artistId, fragment.artistName));
            dialog.setTargetFragment(fragment, 0);
            dialog.show(fragment.activity.getSupportFragmentManager(), "ManagePictureFragment");
            handled = true;
            break;
         }
         case 72: {
            // For each selected position the cursor is moved there and column 1 read as the name;
            // the name and id each fill two arguments, and the host is told after every single
            // addition.
            final ArtworkCache favorites = ArtworkCache.getInstance(fragment.activity);
            for (int i = 0; i < fragment.selectedPositions.length; i++) {
               fragment.cursor.moveToPosition(fragment.selectedPositions[i]);
               final String name = fragment.cursor.getString(1);
               final ArtistListHost listHost = fragment.host;
               favorites.addItem(-2, name, fragment.selectedIds[i], name, -1L, fragment.selectedIds[i]);
               listHost.onFavoritesChanged();
            }
            // The toast counts selected positions, e.g. 2 positions give the plural text with 2.
            final String message = fragment.getResources().getQuantityString(R.plurals.Nartiststofavorites,
                  fragment.selectedPositions.length, fragment.selectedPositions.length);
            Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
            if (fragment.actionMode != null) {
               fragment.actionMode.finish();
            }
            handled = true;
            break;
         }
         case 77: {
            final long[] list = fragment.genre != null ? MusicUtils.getTracksForArtistsInGenre(fragment.activity, fragment.selectedIds,
                  Long.parseLong(fragment.genre), fragment.mediaFolder) : MusicUtils.getSongListForArtists(fragment.activity,
                  fragment.selectedIds, fragment.mediaFolder);
            // Inserts the resolved tracks into the queue using mode 1 of addToQueue.
            MusicUtils.addToQueue(fragment.activity, list, 1);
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

   /**
    * Makes the row at position the single selected artist by reading its _id and artist columns;
    * does nothing without a cursor.
    */
   static void selectArtistAt(final ArtistListFragment2 fragment, final int position) {
      if (fragment.cursor != null) {
         fragment.cursor.moveToPosition(position);
         fragment.artistId = fragment.cursor.getLong(fragment.cursor.getColumnIndexOrThrow("_id"));
         fragment.artistName = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("artist"));
      }
   }

   /**
    * Restores the static scroll position only for the full, unfiltered, genre-less list, the same
    * case in which onPause saved it.
    */
   static void restoreScrollPosition(final ArtistListFragment2 fragment) {
      if (fragment.unfiltered && fragment.filterText == null && fragment.gridView != null) {
         fragment.gridView.setSelection(scrollPosition);
      }
   }

   @Override
   @TargetApi(11)
   public void onActivityCreated(final Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Registered here and unregistered in onDestroyView, so each created view holds the receiver
      // exactly once; the file scheme limits matches to intents that carry a file URI.
      final IntentFilter f = new IntentFilter();
      f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
      f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
      f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
      f.addAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
      f.addDataScheme("file");
      activity.registerReceiver(mediaUnmountReceiver, f);

      // The view is new, so any earlier cursor state is treated as not yet handled until
      // onCursorLoaded runs again.
      cursorReady = false;
      gridView = getGridView();
      gridView.setOnItemClickListener(itemClickListener);
      gridView.setOnItemLongClickListener(itemLongClickListener);
      gridView.setVerticalFadingEdgeEnabled(false);
      gridView.setFadingEdgeLength(0);

      gridView.setFastScrollEnabled(true);

      // On Jelly Bean and later the normal scroll bar is hidden and only the fast-scroll thumb
      // remains.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         gridView.setVerticalScrollBarEnabled(false);
      }

      // -1 marks that no preload position has been recorded yet.
      lastPreloadPosition = -1;
      gridView.setOnScrollListener(scrollListener);

      iconTheme = ((ViewFactoryProvider) activity).getViewFactory();
      ((ProgressBar) getView().findViewById(android.R.id.progress)).setIndeterminateDrawable(iconTheme.getProgressDrawable());

      // The null check keeps one bitmap task per fragment even when the view is recreated; on
      // Honeycomb and later the thread pool executor avoids the serial default executor.
      if (loadTask == null) {
         loadTask = new ArtworkBitmapTask(this);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         }
         else {
            loadTask.execute();
         }
      }

      // Both branches build the same adapter with empty column and view arrays; it is skipped when
      // an earlier view already showed a populated list.
      if (!contentShown || !listPopulated) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter = new ArtistAdapter(this, new String[0], new int[0]);
         }
         else {
            adapter = new ArtistAdapter(this, new String[0], new int[0]);
         }
         // Without progress, the empty adapter is attached and shown right away. Otherwise the
         // grid stays hidden until skipProgress() and finishListSetup() attach it.
         if (!showProgress) {
            contentShown = true;
            listPopulated = true;
            setAdapter(adapter);
            setGridShown(true);
         }
         else {
            setGridShown(false);
         }
      }

      // Reuses loader 0 if it already exists, which hands its current cursor to the callbacks
      // again.
      getLoaderManager().initLoader(0, null, loaderCallbacks);

      // in multimode?
      if (savedInstanceState != null && savedInstanceState.getBoolean(MULTIMODE, false)) {
         actionMode = activity.startActionMode(actionModeCallback);
         adapter.toggleSelections(savedInstanceState.getIntArray(POSITION), savedInstanceState.getLongArray(IDS));
         actionMode.invalidate();
         updateSelectionTitle();
      }
   }

   /**
    * Called with each loaded cursor; ignored until onActivityCreated has made the adapter. The
    * section index is turned on only when sorting by title is the default for this list type.
    */
   public void onCursorLoaded(final Cursor newCursor) {
      if (adapter != null) {
         cursor = newCursor;
         if (appSettings.isArtistTitleSortingDefault(genre != null)) {
            adapter.setSectionIndexEnabled(true);
         }
         else {
            adapter.setSectionIndexEnabled(false);
         }
         artPreloader.setCursor(newCursor);
         adapter.swapCursor(newCursor);
         // Only the full, unfiltered list stores its row count as the library's artist count.
         if (unfiltered && filterText == null && newCursor != null) {
            appSettings.setNumArtists(newCursor.getCount());
         }
         final ArtistListHost listHost = host;
         if (newCursor != null) {
            newCursor.getCount();
         }
         listHost.updateActionBar(this, filterText);
         // May be the last of the three conditions to arrive, so it can trigger the one-time grid
         // refresh.
         finishListSetup();
         cursorReady = true;
      }
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      return super.onCreateView(inflater, container, savedInstanceState);
   }

   /**
    * Runs after onAttach, so activity and appSettings are already set when the art size and
    * settings are read here.
    */
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle args = getArguments();
      genre = args.getString(GENRE);
      genreName = args.getString(GENRENAME);
      // A missing flag defaults to true, which keeps the progress view until skipProgress.
      showProgress = args.getBoolean(SHOWPROGRESS, true);
      if (savedInstanceState != null) {
         artistId = savedInstanceState.getLong(SELECTED_ARTIST_ID);
         artistName = savedInstanceState.getString(SELECTED_ARTIST);
         selectedPositions = savedInstanceState.getIntArray(SELECTED_ARTIST_POS);
         selectedIds = savedInstanceState.getLongArray(SELECTED_ARTIST_IDS);
         filterText = savedInstanceState.getString(FILTER);
         contentShown = savedInstanceState.getBoolean(SHOWCONTENT, false);
      }

      unfiltered = (genre == null);

      artSize = ArtworkHelper2.getGridColumnWidth(activity);
      // init true skips the loader restart, because loader 0 is first started later in
      // onActivityCreated.
      reloadSettings(true);
      // Baseline for onResume, which reloads settings only when the global change count has moved
      // since.
      settingsVersion = PlayerSettings.getChangeCount();
      // The preloader thread starts here and is stopped in onDestroy; reloadSettings later
      // switches it on or off with artEnabled.
      artPreloader = new ArtworkPreloader(activity, "artist art preloader", artSize, artEnabled);
      artPreloader.start();

      setHasOptionsMenu(true);
   }

   @Override
   public void onAttach(final Activity activity) {
      super.onAttach(activity);
      // The activity must be a SherlockFragmentActivity and an ArtistListHost, or these casts
      // throw ClassCastException.
      this.activity = (SherlockFragmentActivity) activity;
      host = (ArtistListHost) activity;
      appSettings = PlayerSettings.create(this.activity, true);
   }

   @Override
   public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
      iconTheme = ((ViewFactoryProvider) activity).getViewFactory();
      // Adds play all (49), shuffle all (9) and the sort submenu (56); onOptionsItemSelected also
      // handles 57, 60, 61, 67 and 70, which this method does not add itself.
      menu.add(Menu.FIRST + 1, 49, 202, R.string.play_all).setIcon(iconTheme.getPlayClipIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
      menu.add(Menu.FIRST + 1, 9, 203, R.string.shuffle_all).setIcon(iconTheme.getMenuShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
      // add sort options
      final SubMenu sortMenu = menu.addSubMenu(Menu.FIRST + 1, 56, 204, R.string.sort_title).setIcon(iconTheme.getSortIcon());
      MusicUtils.addArtistSortOptions(sortMenu, activity, appSettings, genre);
      menu.findItem(56).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public void onDestroy() {
      // Pending handler messages are dropped first so that no queued art update reaches a fragment
      // being torn down.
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
      // Unregister the receiver
      activity.unregisterReceiver(mediaUnmountReceiver);
      super.onDestroyView();
   }

   /**
    * Returns false for ids it does not know, so other handlers can take them; play and shuffle all
    * silently do nothing on an empty or missing cursor.
    */
   @Override
   public boolean onOptionsItemSelected(final MenuItem item) {
      boolean handled = false;
      long[] list;
      switch (item.getItemId()) {
         case 49:
            list = getAllTrackIds();
            if (list != null) {
               MusicUtils.playAll(activity, list, 0);
            }
            handled = true;
            break;
         case 9:
            list = getAllTrackIds();
            if (list != null) {
               MusicUtils.shuffleAll(activity, list);
            }
            handled = true;
            break;
         case 57:
            applySortOrder(item, "sorting_title");
            handled = true;
            break;
         case 60:
            applySortOrder(item, "sorting_numalbums");
            handled = true;
            break;
         case 61:
            applySortOrder(item, "sorting_numsongs");
            handled = true;
            break;
         case 67:
            // The selected sub menu item has its own checked value.
            item.setChecked(!item.isChecked());
            appSettings.setArtistSortingReverse(genre != null, item.isChecked());
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
            handled = true;
            break;
         case 70:
            // Enters selection mode with no artist selected yet, so the title starts at zero.
            actionMode = activity.startActionMode(actionModeCallback);
            updateSelectionTitle();
            handled = true;
            break;
      }
      return handled;

   }

   @Override
   public void onPause() {
      // The art receiver is registered in onResume, so it only listens while the fragment is
      // resumed.
      activity.unregisterReceiver(artUpdateReceiver);
      if (unfiltered && filterText == null) {
         if (gridView != null) {
            scrollPosition = gridView.getFirstVisiblePosition();
         }
      }
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      // update cached values from the app preferences, in case they changed
      IntentFilter f = new IntentFilter();
      f.addAction("com.tbig.lanbetor.artistartupdate");
      activity.registerReceiver(artUpdateReceiver, f);

      // Example: baseline 4 and current 5 store 5 and reload the settings; equal counts skip the
      // reload.
      final int newCount = PlayerSettings.getChangeCount();
      final int oldCount = settingsVersion;
      settingsVersion = newCount;
      if (oldCount != newCount) {
         reloadSettings(false);
      }
   }

   @Override
   public void onSaveInstanceState(final Bundle outState) {
      // Two selections are saved: the fields used by the last action, and the adapter's live
      // selection with the multimode flag that onActivityCreated restores.
      outState.putLong(SELECTED_ARTIST_ID, artistId);
      outState.putString(SELECTED_ARTIST, artistName);
      outState.putIntArray(SELECTED_ARTIST_POS, selectedPositions);
      outState.putLongArray(SELECTED_ARTIST_IDS, selectedIds);
      if (adapter != null) {
         outState.putBoolean(MULTIMODE, adapter.isSelectionMode());
         outState.putLongArray(IDS, adapter.getSelectedIds());
         outState.putIntArray(POSITION, adapter.getSelectedPositions());
      }
      outState.putString(FILTER, filterText);
      outState.putBoolean(SHOWCONTENT, contentShown);
      super.onSaveInstanceState(outState);
   }

   void enqueueSelected() {
      // Appends the selected artists' tracks to the queue, genre-restricted when a genre is set.
      long[] list = genre != null ? MusicUtils.getTracksForArtistsInGenre(activity, selectedIds, Long.parseLong(genre), mediaFolder) : MusicUtils
            .getSongListForArtists(activity, selectedIds, mediaFolder);
      MusicUtils.enqueue(activity, list);
   }

   /**
    * Requires a non-null adapter and actionMode; e.g. 2 selected artists give the Nartistsselected
    * plural with 2.
    */
   void updateSelectionTitle() {
      final int count = adapter.getSelectionCount();
      final String title = getResources().getQuantityString(R.plurals.Nartistsselected, count, Integer.valueOf(count));
      actionMode.setTitle(title);
   }

   private final BroadcastReceiver artUpdateReceiver = new ArtistChangeReceiver(this);

   private final BroadcastReceiver mediaUnmountReceiver = new MediaUnmountReceiver(this);

   /**
    * Re-reads the cached settings; init is true only from onCreate.
    */
   private void reloadSettings(final boolean init) {
      listType = appSettings.getArtistClickAction();
      artEnabled = appSettings.isArtistAutoArtDownload();
      // update settings that need an explicit update
      final String oldFolderFilter = mediaFolder;
      mediaFolder = appSettings.isMusicFolderActivation() ? appSettings.getMusicFolder() : null;
      // Restarts the loader when the folder changes, e.g. a folder to null or null to a folder;
      // null to null or an unchanged folder does not.
      if (!init && (oldFolderFilter != null && !oldFolderFilter.equals(mediaFolder) || oldFolderFilter == null && mediaFolder != null)) {
         getLoaderManager().restartLoader(0, null, loaderCallbacks);
      }
      allowArtEdit = appSettings.isDisplayArtistArt();
      if (artPreloader != null) {
         artPreloader.setEnabled(artEnabled);
      }
   }

   /**
    * Stores the sort key for the genre or non-genre list, marks the item checked and reloads so
    * the new order takes effect.
    */
   private void applySortOrder(final MenuItem item, final String requestedSort) {
      appSettings.setArtistSorting(genre != null, requestedSort);
      item.setChecked(true);
      getLoaderManager().restartLoader(0, null, loaderCallbacks);
   }

   /**
    * Collects the artist ids in column 0 of every row, then maps them to their tracks; returns
    * null for a missing or empty cursor. It moves the shared cursor and leaves it past the last
    * row.
    */
   private long[] getAllTrackIds() {
      if (cursor == null || cursor.getCount() <= 0) {
         return null;
      }
      final long[] list = new long[cursor.getCount()];
      cursor.moveToFirst();
      int listpos = 0;
      do {
         list[listpos++] = cursor.getLong(0);
      }
      while (cursor.moveToNext());
      return (genre != null) ? MusicUtils.getTracksForArtistsInGenre(activity, list, Long.parseLong(genre), mediaFolder) : MusicUtils
            .getSongListForArtists(activity, list, mediaFolder);
   }

   final void finishListSetup() {
      // Runs once. It needs skipProgress() to have been called, the default art to be ready and a cursor
      // to be present. Whichever of these arrives last triggers it, and listPopulated blocks
      // repeats.
      if (contentShown && !listPopulated && defaultArt != null && cursor != null) {
         listPopulated = true;
         // Posting to the grid defers the refresh to a later turn of the main thread instead of
         // running it inside the current callback.
         gridView.post(new ArtistRefreshRunnable(this));
      }
   }

   @Override
   public String[] getPlaylistNames() {
      // The second entry is always null; the first shows a working label until a cursor exists,
      // then the genre name or, without one, the artists title.
      String[] res = new String[2];
      if (cursor == null) {
         res[0] = getString(R.string.working_artists);
      }
      else {
         res[0] = genreName != null ? genreName : null;
         if (res[0] == null) {
            res[0] = getString(R.string.artists_title);
         }
      }
      return res;
   }

   @Override
   public void onPlaylistChosen(final int id, final Uri uri) {
      // The playlist id is the last path segment of the chosen URI; a null URI only ends selection
      // mode.
      if (uri != null) {
         final long[] list = genre != null ? MusicUtils.getTracksForArtistsInGenre(activity, selectedIds, Long.valueOf(genre).longValue(),
               mediaFolder) : MusicUtils.getSongListForArtists(activity, selectedIds, mediaFolder);
         MusicUtils.addToPlaylist(activity, list, Long.parseLong(uri.getLastPathSegment()));
      }
      if (actionMode != null) {
         actionMode.finish();
      }
   }

   @Override
   public int getFilterHint() {
      return R.string.filter_artists;
   }

   @Override
   public void setCommand(final String command) {
      // Example: filterText "ab" with an empty command becomes null, differs and reloads; null
      // with null, or "ab" with "ab", changes nothing.
      String cmd = TextUtils.isEmpty(command) ? null : command;
      if (cmd != null || filterText != null) {
         if (cmd == null || !cmd.equals(filterText)) {
            filterText = cmd;
            // The empty view is updated before the reload, so an empty result already shows the
            // matching message.
            showEmptyState();
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
         }
      }
   }

   void showEmptyState() {
      // A filter shows a no-results message naming the filter text; otherwise the message says
      // there are no artists.
      if (filterText != null) {
         final String message = String.format(getString(R.string.empty_results), filterText);
         final String subMessage = getString(R.string.empty_check_spelling);
         setEmptyView(iconTheme.getFlagIcon(), message, iconTheme.getEmptyTextColor(), subMessage, iconTheme.getEmptySubtextColor());
      }
      else {
         final String message = getString(R.string.empty_artists);
         final String subMessage = getString(R.string.empty_transfer_music);
         setEmptyView(iconTheme.getFlagIcon(), message, iconTheme.getEmptyTextColor(), subMessage, iconTheme.getEmptySubtextColor());
      }
   }

   @Override
   public boolean navigateUp() {
      return false;
   }

   @Override
   public void onItemPicked(final int id, final String playlistName, final long playlistId) {
      final long[] list;
      switch (id) {
         case 3:
            list = genre != null ? MusicUtils.getTracksForArtistsInGenre(activity, selectedIds, Long.parseLong(genre), mediaFolder)
                  : MusicUtils.getSongListForArtists(activity, selectedIds, mediaFolder);
            MusicUtils.addToNamedPlaylist(activity, list, playlistName, playlistId);
            if (actionMode != null) {
               actionMode.finish();
            }
            break;

         case 4:
            // need to create a new playlist.
            final CreatePlaylistDialog createDialog = CreatePlaylistDialog.newInstance(iconTheme);
            createDialog.setTargetFragment(this, 0);
            activity.getSupportFragmentManager().beginTransaction().add(createDialog, "CreatePlaylistFragment").commit();
            break;

         case 12:
            enqueueSelected();
            if (actionMode != null) {
               actionMode.finish();
            }
            break;

         default:
            break;
      }
   }

   @Override
   public void onPositionSelected(final int id) {
      if (id == 17) {
         // Option 17 saves art for the artist in a batch task; ArtistLoadTask is handed in as its
         // follow-up.
         final ArtworkBatchSaveTask saveTask = new ArtworkBatchSaveTask(activity, artistId, artistName, new ArtistLoadTask(this, artistName, artistId));
         saveTask.execute();
         if (actionMode != null) {
            actionMode.finish();
         }
      }
      else if (id == 19) {
         final Intent intent = new Intent();
         intent.putExtra("artist", artistName);
         intent.putExtra("artistid", artistId);
         // Option 19 posts message 15527 with the artist in an Intent instead of acting here.
         final Message msg = handler.obtainMessage(15527);
         msg.obj = intent;
         handler.sendMessage(msg);
         if (actionMode != null) {
            actionMode.finish();
         }
      }
      else if (id == 29) {
         final Bundle bundle = new Bundle();
         bundle.putString("artist", artistName);
         bundle.putLong("artistid", artistId);
         final Intent intent = new Intent();
         intent.setClass(activity, ArtistArtPickerActivity.class);
         intent.putExtras(bundle);
         startActivityForResult(intent, 29);
         if (actionMode != null) {
            actionMode.finish();
         }
      }
      else if (id == 30) {
         final Intent intent = new Intent();
         // Option 30 asks any installed app for an image; the returned URI is saved in
         // onActivityResult.
         intent.setType("image/*");
         intent.setAction(Intent.ACTION_GET_CONTENT);
         startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_art_app)), 30);
         if (actionMode != null) {
            actionMode.finish();
         }
      }
      else if (id == 31) {
         final Bundle bundle = new Bundle();
         bundle.putString("artist", artistName);
         bundle.putLong("artistid", artistId);
         // Options 31 and 45 open the same picker and differ only in the source value passed.
         bundle.putInt("source", 15421);
         final Intent intent = new Intent();
         intent.setClass(activity, ArtPickerActivity.class);
         intent.putExtras(bundle);
         startActivityForResult(intent, 31);
         if (actionMode != null) {
            actionMode.finish();
         }
      }
      else if (id == 45) {
         final Bundle bundle = new Bundle();
         bundle.putString("artist", artistName);
         bundle.putLong("artistid", artistId);
         bundle.putInt("source", 35421);
         final Intent intent = new Intent();
         intent.setClass(activity, ArtPickerActivity.class);
         intent.putExtras(bundle);
         startActivityForResult(intent, 45);
         if (actionMode != null) {
            actionMode.finish();
         }
      }
      else if (id == 75) {
         final Bundle bundle = new Bundle();
         bundle.putString("artist", artistName);
         bundle.putLong("artistid", artistId);
         final Intent intent = new Intent();
         intent.setClass(activity, ArtCropperActivity.class);
         intent.putExtras(bundle);
         startActivityForResult(intent, 75);
         if (actionMode != null) {
            actionMode.finish();
         }
      }
   }

   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      switch (requestCode) {
         case 29:
         case 31:
         case 45:
         case 75:
            if (resultCode == Activity.RESULT_OK) {
               if (data.getBooleanExtra("success", false)) {
                  final Intent intent = new Intent();
                  intent.putExtra("artist", artistName);
                  intent.putExtra("artistid", artistId);
                  final Message msg = handler.obtainMessage(15528);
                  msg.obj = intent;
                  handler.sendMessage(msg);
               }
            }
            break;
         case 30:
            if (resultCode == Activity.RESULT_OK) {
               progressDialog = ProgressDialog.show(activity, "", getString(R.string.dialog_saving_pic), true, false);
               ArtSaveTask task = new ArtSaveTask(activity, artistId, artistName, data.getData(), new ArtistActionCallback(this, artistId, artistName));
               task.execute();
            }
            break;
         case 36:
            if (resultCode == Activity.RESULT_OK) {
               // Tag edits from request 36 are applied only on RESULT_OK.
               MusicUtils.handleTagEditResult(activity, data, true);
            }
            break;
         default:
            break;
      }
   }

   @Override
   public void onTrackUpdate(final int type, final long id, final long parentId, final long extraId, final String title) {
      // Redraws visible rows only when the playing item changes, so repeated updates for the same
      // item cost nothing.
      if (playbackType != type || playbackId != id || playbackParentId != parentId || playbackExtraId != extraId) {
         playbackType = type;
         playbackId = id;
         playbackParentId = parentId;
         playbackExtraId = extraId;
         playbackTitle = title;
         if (gridView != null) {
            gridView.invalidateViews();
         }
      }
   }

   @Override
   public void skipProgress() {
      // Supplies the contentShown condition of finishListSetup, which then runs if the art and
      // cursor are also ready.
      contentShown = true;
      finishListSetup();
   }

   @Override
   public void onConfirmed() {
      long[] list;
      // Resolves the tracks to delete exactly as the other actions do, per genre when set and
      // always limited to mediaFolder.
      if (genre != null) {
         list = MusicUtils.getTracksForArtistsInGenre(activity, selectedIds, Long.parseLong(genre), mediaFolder);
      }
      else {
         list = MusicUtils.getSongListForArtists(activity, selectedIds, mediaFolder);
      }
      // Replace any running delete worker with a new one for this list
      DeleteFragment fragment = (DeleteFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
      DeleteFragment frag = DeleteFragment.newInstance(list);
      if (fragment != null) {
         FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
         ft.remove(fragment);
         ft.add(frag, "DeleteItemsWorker");
         ft.commit();
      }
      else {
         activity.getSupportFragmentManager().beginTransaction().add(frag, "DeleteItemsWorker").commit();
      }
      if (actionMode != null) {
         actionMode.finish();
      }
   }
}
