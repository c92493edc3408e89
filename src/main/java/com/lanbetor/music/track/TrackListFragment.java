/*
 * Shows a scrollable list of tracks scoped by its arguments to an album, artist, genre, composer,
 * playlist, favorite entry, the now-playing queue or the whole library, and lets the user play,
 * queue, sort, select and edit them. onCreate turns the arguments and any saved state into scope
 * and selection fields, and onActivityCreated builds the list, an optional parallax header with
 * shortcut buttons, a drag-sort controller in edit mode and the adapter, then starts loader 0.
 * When a header is shown, startLoading also restarts loader 1 and runs a HeaderArtworkTask. Each
 * loaded cursor reaches onCursorLoaded, which swaps it into the adapter, updates counts and fast
 * scroll, and then either reveals the list or restores the scroll position. The selection fields
 * are shared by the action-mode menu, the dialogs whose callbacks this class implements, and the
 * save/restore of instance state.
 */
package com.lanbetor.music.track;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.lyrics.api.LyricsSource;
import com.lanbetor.music.DeleteFragment;
import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.R;
import com.lanbetor.music.ShareWorker;
import com.lanbetor.music.TrackEventListener;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.cache.FavoriteEntry;
import com.lanbetor.music.dialogs.AddToPlaylistDialog;
import com.lanbetor.music.dialogs.CreatePlaylistDialog;
import com.lanbetor.music.dialogs.DeleteCallback;
import com.lanbetor.music.dialogs.DeleteConfirmDialog;
import com.lanbetor.music.dialogs.ItemPickCallback;
import com.lanbetor.music.dialogs.ListProgressFragment;
import com.lanbetor.music.dialogs.LyricsChoiceListener;
import com.lanbetor.music.dialogs.OnPlaylistClearedListener;
import com.lanbetor.music.dialogs.PlaylistCallback;
import com.lanbetor.music.dialogs.ShareMusicDialog;
import com.lanbetor.music.dialogs.ShareTarget;
import com.lanbetor.music.dialogs.SongDetailsDialog;
import com.lanbetor.music.parallax.ParallaxDragSortListView;
import com.lanbetor.music.parallax.ParallaxListView;
import com.lanbetor.music.playlist.PlaylistManager;
import com.lanbetor.music.rows.DisplaySettings;
import com.lanbetor.music.rows.HeaderIds;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.tageditor.EditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** 
 * 歌曲列表：
 * album  专辑id
 * artist 艺术家id
 * artistname 艺术家名字
 * composername 作者名字
 * playlist 播放列表id
 * playlistname 播放列表名字
 * genre 流派id
 * genrename 流派名字
 * showprogress 是否显示加载过度条
 */

public final class TrackListFragment extends ListProgressFragment implements PlaybackListener, OnPlaylistClearedListener,
		LyricsChoiceListener, ShareTarget, ItemPickCallback, PlaylistCallback,DeleteCallback {
	static final String[] ARTIST_PROJECTION = new String[] { 
		MediaStore.Audio.Artists._ID,
		MediaStore.Audio.Artists.ARTIST, 
		MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
		MediaStore.Audio.Artists.NUMBER_OF_TRACKS 
	};

	static final String[] ALBUM_PROJECTION = new String[] { 
		MediaStore.Audio.Albums._ID,
		MediaStore.Audio.Albums.ARTIST, 
		MediaStore.Audio.Albums.ALBUM,
		MediaStore.Audio.Albums.NUMBER_OF_SONGS, 
		MediaStore.Audio.Albums.FIRST_YEAR,
		MediaStore.Audio.Albums.LAST_YEAR 
	};

	static final String[] SONG_PROJECTION = new String[] { 
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.TITLE, 
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.ALBUM, 
		MediaStore.Audio.Media.ALBUM_ID,
		MediaStore.Audio.Media.ARTIST, 
		MediaStore.Audio.Media.ARTIST_ID,
		MediaStore.Audio.Media.DURATION 
	};

	/**
	 * Playlist rows add PLAY_ORDER, AUDIO_ID and IS_MUSIC to the song columns. The track id of a
	 * playlist row is read from audio_id, because removeFromPlaylist deletes by _id on the
	 * playlist members URI, so _id there names the member row.
	 */
	static final String[] PLAYLIST_PROJECTION = new String[] {
		MediaStore.Audio.Media._ID, 
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.DATA, 
		MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.ALBUM_ID, 
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ARTIST_ID, 
		MediaStore.Audio.Media.DURATION,
		MediaStore.Audio.Playlists.Members.PLAY_ORDER,
		MediaStore.Audio.Playlists.Members.AUDIO_ID,
		MediaStore.Audio.Media.IS_MUSIC 
	};

	
	// 用于重建此片段
	private static int savedListPos;
	/**
	 * These two fields are static, so the first visible position and its pixel offset for the
	 * unfiltered root list outlive this instance. saveListPosition writes them, and
	 * restoreScrollPosition falls back to them when the instance has no position of its own.
	 */
	private static int savedListOffset;
	
	/**
	 * headerMode is 0 after onCreate and 1 once the header is built. selectedPositions holds the
	 * cursor positions of the checked rows and is index-aligned with selectedIds: the favorites
	 * action pairs selectedIds[i] with the row at selectedPositions[i].
	 */
	int headerMode,selectedPositions[];//当前头部模式和选择位置
	/**
	 * selectedIds feeds every action-mode command. Single-track actions (ringtone, share, details)
	 * use selectedIds[0].
	 */
	long selectedAlbumId, selectedArtistId, selectedIds[];//选择曲目的专辑艺术家ID和组ID
	
	/**
	 * A null scope id means the list is not narrowed by that field. sourceFilter holds the music
	 * folder while folder activation is on and null otherwise, and clickAction is the song-click
	 * setting that playItem reads.
	 */
	String albumId, artistId, genreId, genreName, playlistName, composerName, sourceFilter, clickAction;

	String selectedTrackName, selectedTrackPath, selectedArtistName,
			selectedAlbumName, filterText;//标题，文件路径，艺术家，专辑名字和过滤文本
	
	/**
	 * When playlistId is above zero, isPlaylist is set. When it is below zero, PlaylistManager is
	 * fetched. It is 0 when the argument is absent.
	 */
	long playlistId;//播放列表ID
	/**
	 * favoriteId is -1 when no favorite entry scopes the list. favoriteType is the entry's kind,
	 * and currentIndex is the queue position last reported by onTrackUpdate or read after a queue
	 * edit.
	 */
	int favoriteId, favoriteType, currentIndex;
	
	//favoriteId 收藏ID
	//favoriteType 收藏类型
	
	private int savedFilterOffset, savedFilterListPos, listPos = -1, listOffset = -1, favoriteIdArg, emptyRetryCount, settingsVersion;
	/**
	 * onTrackUpdate compares these with the new values so that it redraws only when the playing
	 * track changes.
	 */
	private long playingArtistId, playingAlbumId;
	long playingTrackId;
	private String artistName,playingTrackPath;
	/**
	 * activity and host are set in onAttach from the same object, which must implement
	 * TrackEventListener.
	 */
	SherlockFragmentActivity activity;
	TrackEventListener host;
	/**
	 * isNowPlaying is true when the playlist name is "nowplaying". showHeader is decided once in
	 * onCreate.
	 */
	boolean isNowPlaying, isPlaylist, showHeader;
	/**
	 * showContent and contentShown gate the first display of the list: showContent says the
	 * content may be shown, and contentShown records that the adapter was attached. showProgress
	 * comes from the arguments and defaults to true.
	 */
	private boolean isRootList, showProgress, showContent, contentShown;
	/**
	 * editMode is forced on for stored playlists and the queue. loaded becomes true after the
	 * first cursor arrives, and fastScrollEnabled is switched off for short unfiltered lists.
	 */
	boolean editMode, loaded, fastScrollEnabled;
	SkinHelper themeProvider;
	/**
	 * headerCount stays null unless the header is built. onCursorLoaded relies on that null to
	 * decide whether to store the library song count.
	 */
	private TextView headerCount;
	TextView headerTitleTop, headerSubtitleTop, headerTitleBottom;
	/**
	 * listHeaderView stays null without a header. onCreateOptionsMenu then adds play-all and
	 * shuffle-all menu entries, which the header shortcuts otherwise provide.
	 */
	private View listHeaderView, headerView, shortcutsView;
	private ImageView headerImage;

//dragSettings 将ID设置为拖拽
	DisplaySettings dragSettings;//drag 拖拽
	/**
	 * This is the pixel offset from the top used when scrolling the queue to the playing row.
	 */
	private int defaultListDimen;
	/**
	 * The running header artwork task. startLoading cancels it before starting another, and
	 * onDestroy cancels it.
	 */
	private HeaderArtworkTask loadTask;
	ListView listView;
	/**
	 * The last cursor delivered to onCursorLoaded. Playback, selection, sorting and the duplicate
	 * removal all read rows from it by position, which moves its row pointer.
	 */
	Cursor cursor;//光标
	/**
	 * This is set only when playlistId is negative.
	 */
	PlaylistManager playlistStore;
	ActionMode actionMode;
	com.lanbetor.music.cache.ArtworkCache favoritesStore;
	/**
	 * removeFromPlaylist sets this so the next restoreScrollPosition leaves the list where it is.
	 * The flag is cleared on that one skip.
	 */
	boolean skipScrollRestore;//滚动列表状态
	LyricsSource lyricsSource;
	PlayerSettings settings;

	/**
	 * 拖拽监听
	 */
	
	private final DragSortListView.RemoveListener dragListener = new DragListener(this);
	
	/**专辑封面更新广播
	 * 
	 */
	private final BroadcastReceiver albumArtReceiver = new AlbumChangeReceiver(this);
	
	/**播放队列变化广播
	 * 
	 */
	private final BroadcastReceiver queuePlayReceiver = new ReloadReceiver(this);

	
	/**
	 * These click listeners serve the header shortcut buttons wired in onActivityCreated, and each
	 * one holds this fragment.
	 */
	private final View.OnClickListener playAllClick = new PlayAllClickListener(this);//播放全部
	private final View.OnClickListener shuffleAllClick = new EnqueueClickListener(this);//随机播放
	private final View.OnClickListener queueAllClick = new TrackActionClickListener(this);//加入播放队列

	private final AdapterView.OnItemClickListener itemClick = new TrackItemClickListener(this);//音乐列表单机事件
	/**
	 * This callback is used to start the action mode from onActivityCreated when a saved
	 * multi-select is restored, and from menu item 70.
	 */
	final ActionMode.Callback actionCallback = new ActionModeCallback(this);//actionCallBack子元素操作咧表
	
	
	private final AdapterView.OnItemLongClickListener itemLongClick = new ItemLongClickListener(this);//多选
	private final AbsListView.OnScrollListener scrollListener = new FastScrollListener(this);//滚轮选定监听
	/**
	 * This callback serves both loader 0, the track list, and loader 1, which startLoading
	 * restarts.
	 */
	final LoaderManager.LoaderCallbacks loaderCallbacks = new TrackLoaderCallbacks(this);//音乐回调列表
	
	
	
	
	/**
	 * 监听媒体扫描、卸载和标签修改
	 */
	private final BroadcastReceiver mediaReceiver = new MediaUnmountReceiver(this);

	/**
	 * The adapter is created in onActivityCreated. Until then onCursorLoaded ignores incoming
	 * cursors.
	 */
	TrackListAdapter2 adapter;
	/**
	 * 拖拽列表监听
	 */
	private final DragSortListView.DropListener dragRemoveListener = new TrackDragListener(this);

	/**
	 * 获得列表片段实例
	 */
	public static TrackListFragment newInstance(String albumId, String artistId, String artistName,
			String composerName, long playlistId, String playlistName, String genreId, String genreName, boolean showProgress) {
		// These keys are read back in onCreate. "editmode" and "favoriteid" are not set here, so
		// they take their defaults of false and -1.
		TrackListFragment f = new TrackListFragment();
		Bundle args = new Bundle();
		args.putString("album", albumId);
		args.putString("artist", artistId);
		args.putString("artistname", artistName);
		args.putString("composername", composerName);
		args.putLong("playlist", playlistId);
		args.putString("playlistname", playlistName);
		args.putString("genre", genreId);
		args.putString("genrename", genreName);
		args.putBoolean("showprogress", showProgress);
		f.setArguments(args);
		return f;
	}

	//顺序操作
	private void applySortOrder(MenuItem menuitem, String s) {
		// The favorite entry is looked up so that the sort key is stored for the right scope. The
		// playlist is rewritten in the new order before loader 0 is restarted, so the reload reads
		// members that are already reordered.
		FavoriteEntry favoriteentry = null;
		if (favoriteId != -1)
			favoriteentry = favoritesStore.findById(favoriteId);
		MusicUtils.setSortOrder(settings, artistId, albumId, genreId, null,
				playlistName, favoriteentry, s);
		menuitem.setChecked(true);
		updatePlaylistOrder();
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	/**
	 * 播放点击的曲目
	 */
	final void playItem(int i) {
		// An empty cursor makes the click do nothing.
		if (cursor.getCount() != 0) {
			// In the queue a click jumps to that queue position. If the service is null or the
			// remote call fails, control falls through to the clickAction handling below.
			if (isNowPlaying) {
				IPlaybackService service = MusicUtils.service;
				if (service != null) {
					try {
						service.setQueuePosition(i);
						return;
					} catch (RemoteException remoteexception) {
						// 服务调用失败时按普通方式播放
					}
				}
			}
			// clickAction "play_all", and any value not matched below, plays the whole cursor
			// starting at row i.
			if (!"play_all".equals(clickAction)) {
				if ("play_next".equals(clickAction)) {
					// play_next passes mode 1 to addToQueue and play_last passes mode 2, each with
					// the single track id at row i.
					long[] ids = { getTrackId(i) };
					MusicUtils.addToQueue(activity, ids, 1);
					return;
				}
				if ("play_last".equals(clickAction)) {
					long[] ids = { getTrackId(i) };
					MusicUtils.addToQueue(activity, ids, 2);
					return;
				}
				if ("shuffle_all".equals(clickAction)) {
					// shuffle_all ignores the clicked row and shuffles the whole cursor.
					MusicUtils.shuffleAll(activity, cursor);
					return;
				}
			}
			MusicUtils.playAll(activity, cursor, i);
		}
	}

	/**
	 * 根据列表来源绑定头部
	 */
	final void bindHeader(Cursor cursor) {
		// The first scope that is set wins, in this order: album, artist, genre, playlist name,
		// favorite, composer. For example, a list scoped by genre, album and artist gets the album
		// header.
		if (albumId != null)
			bindAlbumHeader(cursor);
		else if (artistId != null)
			bindArtistHeader(cursor);
		else if (genreId != null)
			bindGenreHeader(cursor);
		else if (playlistName != null) {
			// The playlist header reads name, PLIST_TYPE and NUMBER_ARTISTS from the first row of
			// the header cursor. An empty or null cursor leaves the header text unchanged.
			if (cursor != null && cursor.moveToFirst()) {
				int i = cursor.getColumnIndexOrThrow("name");
				headerTitleTop.setText(cursor.getString(i));
				headerTitleTop.setSelected(true);
				i = cursor.getColumnIndexOrThrow("PLIST_TYPE");
				headerSubtitleTop.setText(cursor.getString(i));
				i = cursor.getColumnIndexOrThrow("NUMBER_ARTISTS");
				int j = cursor.getInt(i);
				headerTitleBottom.setText(getResources().getQuantityString(R.plurals.Nartists, j, Integer.valueOf(j)));
			}
		} else if (favoriteId != -1) {
			// Favorite kinds map to headers as follows: -8 composer, -3 genre, -2 artist, -1
			// album. Kind -5 shows FILE_NAME and _data. Any other kind leaves the header
			// untouched.
			switch (favoriteType) {
			case -8:
				bindComposerHeader(cursor);
				break;

			case -5:
				if (cursor != null && cursor.moveToFirst()) {
					int i = cursor.getColumnIndexOrThrow("FILE_NAME");
					headerTitleTop.setText(cursor.getString(i));
					headerTitleTop.setSelected(true);
					i = cursor.getColumnIndexOrThrow("_data");
					headerSubtitleTop.setText(cursor.getString(i));
					headerSubtitleTop.setSelected(true);
					i = cursor.getColumnIndexOrThrow("NUMBER_ARTISTS");
					int j = cursor.getInt(i);
					headerTitleBottom.setText(getResources().getQuantityString(R.plurals.Nartists, j, Integer.valueOf(j)));
				}
				break;

			case -3:
				bindGenreHeader(cursor);
				break;

			case -2:
				bindArtistHeader(cursor);
				break;

			case -1:
				bindAlbumHeader(cursor);
				break;

			default:
				break;
			}
		} else if (composerName != null)
			bindComposerHeader(cursor);
	}

	/**
	 * 构建多选操作菜单
	 */
	final void buildActionMenu(Menu menu, boolean singleSelection, boolean hideLyrics) {
		// The menu is cleared and rebuilt on each call, and its item ids are the ones
		// onActionItemClicked switches on.
		menu.clear();
		menu.add(0, 5, 0, R.string.play_selection).setIcon(themeProvider.getPlayIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 12, 0, R.string.enqueue).setIcon(themeProvider.getEnqueueIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 77, 0, R.string.play_selection_next).setIcon(themeProvider.getPlayNextIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 39, 0, R.string.shuffle).setIcon(themeProvider.getShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(themeProvider.getAddPlaylistIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(themeProvider.getFavIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// The remove-from-playlist item appears only in edit mode, which onCreate turns on for
		// stored playlists and the queue.
		if (editMode)
			menu.add(0, 71, 0, R.string.remove_from_playlist).setIcon(themeProvider.getDeleteIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Lyrics, details, search, share and ringtone need one track, so they are added only for a
		// single selection. Lyrics can also be suppressed with hideLyrics.
		if (singleSelection) {
			if (!hideLyrics)
				menu.add(0, 24, 0, R.string.get_lyrics).setIcon(themeProvider.getViewLyricsIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, 55, 0, R.string.view_details).setIcon(themeProvider.getViewDetailsIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 36, 0, R.string.edit_item).setIcon(themeProvider.getEditIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection) {
			menu.add(0, 37, 0, R.string.search_title).setIcon(themeProvider.getSearchIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, 28, 0, R.string.share_music).setIcon(themeProvider.getShareIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, 2, 0, R.string.ringtone_menu_short).setIcon(themeProvider.getRingtoneIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 10, 0, R.string.delete_item).setIcon(themeProvider.getDeleteIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	final void removeFromPlaylist(int[] positions)//移除已经选择
	{
		// The reload that follows a removal must not jump the list back to an older saved
		// position.
		skipScrollRestore = true;
		// In the queue the rows are removed from the QueueCursor directly rather than through the
		// content resolver.
		if (isNowPlaying) {
			int[] shiftedPositions;
			int l;
			// The loop below changes the positions as it goes, so it works on a copy and the
			// caller's array (often selectedPositions) stays as it was.
			if (android.os.Build.VERSION.SDK_INT >= 9)
				shiftedPositions = Arrays.copyOf(positions, positions.length);
			else {
				shiftedPositions = new int[positions.length];
				System
						.arraycopy(positions, 0, shiftedPositions, 0,
								positions.length <= positions.length ? positions.length
										: positions.length);
			}
			// Removing a row moves every later row up by one, so each position still to be removed
			// that lies past the removed one is decremented. For example, [2,5] removes 2 and then
			// 4, which was 5. For [5,2], 5 is removed first and 2 is unchanged.
			for (l = 0; l < shiftedPositions.length; l++) {
				((QueueCursor) cursor).removeItem(shiftedPositions[l]);
				for (int later = l + 1; later < shiftedPositions.length; later++)
					if (shiftedPositions[later] > shiftedPositions[l])
						shiftedPositions[later]--;

			}

			// Removing rows above the playing track changes its index, so the position is read
			// again from the service.
			currentIndex = MusicUtils.getQueuePosition();
			adapter.notifyDataSetChanged();
			host.onPlayPaused(playlistName, playlistId);
		} else {
			// One "?" is added per position, and the trailing comma is then dropped. For example,
			// 3 positions give "_id IN (?,?,?)" bound to the member _id values of those rows.
			int i = cursor.getColumnIndexOrThrow("_id");
			Uri uri = android.provider.MediaStore.Audio.Playlists.Members
					.getContentUri("external", playlistId);
			String memberIds[] = new String[positions.length];
			StringBuilder stringbuilder = new StringBuilder();
			stringbuilder.append("_id IN (");
			for (int j = 0; j < positions.length; j++) {
				stringbuilder.append("?,");
				cursor.moveToPosition(positions[j]);
				memberIds[j] = String.valueOf(cursor.getLong(i));
			}

			stringbuilder.deleteCharAt(stringbuilder.length() - 1);
			stringbuilder.append(")");
			activity.getContentResolver().delete(uri,
					stringbuilder.toString(), memberIds);
			// After the delete, the list is reloaded, the playlist is marked modified, its cached
			// artwork key is dropped, the host is told, and the header is reloaded.
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
			MusicUtils.markPlaylistModified(activity, playlistName, playlistId);
			ArtworkCache.removeStringKey(playlistName,
					playlistId);
			host.onPlayPaused(playlistName, playlistId);
			startLoading();
		}
	}

	/**
	 * 处理多选操作菜单项
	 */
	final boolean onActionItemClicked(MenuItem menuitem) {
		// Handled ids return true. Most of them close the action mode at once. The playlist,
		// delete and share choices leave it open until their dialog calls back.
		boolean flag = false;
		switch (menuitem.getItemId()) {
		case 1: {
			// The action mode stays open here. onPlaylistChosen or onItemPicked closes it once the
			// dialog reports a choice.
			AddToPlaylistDialog addtoplaylistfragment = AddToPlaylistDialog.newNowPlaying(themeProvider);
			addtoplaylistfragment.setTargetFragment(this, 0);
			addtoplaylistfragment.show(activity.getSupportFragmentManager(), "AddToPlaylistFragment");
			flag = true;
			break;
		}

		case 2:
			MusicUtils.setRingtone(activity, selectedIds[0]);
			if (actionMode != null)
				actionMode.finish();
			flag = true;
			break;

		case 5:
			MusicUtils.playAll(activity, selectedIds, 0);
			if (actionMode != null)
				actionMode.finish();
			flag = true;
			break;

		case 10: {
			int i = selectedIds.length;
			// With one track the message names it. With several it shows the count plus a warning,
			// so 3 tracks format the multiple-item string with "3". Deletion itself starts in
			// onConfirmed.
			String s = i == 1
					? String.format(getString(R.string.delete_song_desc), selectedTrackName)
					: String.format(getString(R.string.delete_song_multiple_desc), String.valueOf(i))
							+ getString(R.string.delete_multiple_warning);
			DeleteConfirmDialog deleteitemsfragment = DeleteConfirmDialog.newInstance(themeProvider, s);
			deleteitemsfragment.setTargetFragment(this, 0);
			deleteitemsfragment.show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
			flag = true;
			break;
		}

		case 12:
			MusicUtils.enqueue(activity, selectedIds);
			// The queue list shows the queue itself, so it is reloaded after tracks are added.
			if (isNowPlaying)
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			if (actionMode != null)
				actionMode.finish();
			flag = true;
			break;

		case 24:
			MusicUtils.showLyrics(activity, themeProvider, this, settings, lyricsSource, selectedTrackPath,
					selectedTrackName, selectedArtistName, selectedArtistId, selectedAlbumName, selectedAlbumId);
			if (actionMode != null)
				actionMode.finish();
			flag = true;
			break;

		case 28: {
			ShareMusicDialog sharefragment = ShareMusicDialog.newInstance(themeProvider, selectedIds[0], selectedTrackPath,
					selectedAlbumId, selectedAlbumName, selectedArtistId, selectedArtistName);
			sharefragment.setTargetFragment(this, 0);
			sharefragment.show(activity.getSupportFragmentManager(), "ShareFragment");
			flag = true;
			break;
		}

		case 36: {
			Intent intent = new Intent();
			intent.setClass(activity, EditActivity.class);
			// For one track the editor gets its id and path. For several tracks it gets the id
			// array. The result returns to onActivityResult with request code 36.
			if (selectedIds.length == 1) {
				intent.putExtra("trackid", selectedIds[0]);
				intent.putExtra("trackpath", selectedTrackPath);
			} else {
				intent.putExtra("trackids", selectedIds);
			}
			startActivityForResult(intent, 36);
			if (actionMode != null)
				actionMode.finish();
			flag = true;
			break;
		}

		case 37:
			MusicUtils.searchTrack(activity, selectedTrackName, selectedAlbumName, selectedArtistName);
			if (actionMode != null)
				actionMode.finish();
			flag = true;
			break;

		case 39:
			MusicUtils.shuffleAll(activity, selectedIds);
			if (actionMode != null)
				actionMode.finish();
			flag = true;
			break;

		case 55:
			SongDetailsDialog.newInstance(themeProvider, selectedIds[0])
					.show(activity.getSupportFragmentManager(), "ViewSongDetailsFragment");
			if (actionMode != null)
				actionMode.finish();
			flag = true;
			break;

		case 71:
			removeFromPlaylist(selectedPositions);
			if (actionMode != null)
				actionMode.finish();
			flag = true;
			break;

		case 72: {
			com.lanbetor.music.cache.ArtworkCache favoritesstore = com.lanbetor.music.cache.ArtworkCache.getInstance(activity);
			// For each selected row, title, path, album id and artist id are read from the cursor
			// and stored with kind -4 alongside the matching selectedIds entry. The host is
			// notified once per track.
			for (int i = 0; i < selectedPositions.length; i++) {
				cursor.moveToPosition(selectedPositions[i]);
				String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
				long trackAlbumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
				long trackArtistId = cursor.getLong(cursor.getColumnIndexOrThrow("artist_id"));
				favoritesstore.addItem(-4, title, selectedIds[i], path, trackAlbumId, trackArtistId);
				host.onFavoritesChanged();
			}
			String message = getResources().getQuantityString(R.plurals.Nsongstofavorites,
					selectedPositions.length, Integer.valueOf(selectedPositions.length));
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			if (actionMode != null)
				actionMode.finish();
			flag = true;
			break;
		}

		case 77:
			// Mode 1 is passed to addToQueue here, as in playItem's play_next branch.
			MusicUtils.addToQueue(activity, selectedIds, 1);
			if (isNowPlaying)
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			if (actionMode != null)
				actionMode.finish();
			flag = true;
			break;

		default:
			if (actionMode != null)
				actionMode.finish();
			break;
		}
		return flag;
	}

	/**
	 * Only the favorite id is passed. onCreate resolves the entry, and an entry of kind -7 turns
	 * the list into a playlist list.
	 */
	public static TrackListFragment newFavoriteInstance(int favoriteId) {
		TrackListFragment trackFragment = new TrackListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("favoriteid", favoriteId);
		trackFragment.setArguments(bundle);
		return trackFragment;
	}

	/**
	 * 绑定专辑头部
	 * 
	 * @param cursor
	 */
	private void bindAlbumHeader(Cursor cursor) {
		// The years column values are combined into the release text. For minyear 1999 and maxyear
		// 2003 the text is "1999/2003"; a null or equal maxyear gives one year. A null minyear
		// shows the unknown-date string.
		if (cursor != null && cursor.moveToFirst()) {
			int i = cursor.getColumnIndexOrThrow("album");
			headerTitleTop.setText(MusicUtils.formatAlbumName(activity, cursor.getString(i)));
			headerTitleTop.setSelected(true);
			i = cursor.getColumnIndexOrThrow("artist");
			headerSubtitleTop.setText(MusicUtils.formatArtistName(activity, cursor.getString(i)));
			i = cursor.getColumnIndexOrThrow("minyear");
			String minYear = cursor.getString(i);
			i = cursor.getColumnIndexOrThrow("maxyear");
			String maxYear = cursor.getString(i);
			if (minYear != null) {
				String releaseFormat = getString(R.string.releasedate);
				if (maxYear == null || minYear.equals(maxYear))
					minYear = String.format(releaseFormat, new Object[] { minYear });
				else
					minYear = String.format(releaseFormat, new Object[] { minYear + "/" + maxYear });
				headerTitleBottom.setText(minYear);
			} else {
				headerTitleBottom.setText(getString(R.string.releasedate_un));
			}
		}
	}

	/**
	 * 刷新过滤
	 * 
	 * @param flag
	 */
	private void refreshSettings(boolean creating) {
		// When creating is true, this only records the click action and folder filter. Later calls
		// reload when the filter changed: null to "a", "a" to "b" and "a" to null reload, while
		// null to null and "a" to "a" do not.
		clickAction = settings.getSongClickAction();
		String oldFilter = sourceFilter;
		if (settings.isMusicFolderActivation())
			sourceFilter = settings.getMusicFolder();
		else
			sourceFilter = null;
		if (!creating
				&& ((oldFilter != null && !oldFilter.equals(sourceFilter)) || (oldFilter == null && sourceFilter != null))) {
			// The header depends on the same folder filter, so it is reloaded too when shown.
			if (showHeader)
				startLoading();
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
		}
	}

	/**获取ID
	 * 
	 * @param i
	 * @return
	 */
	private long getTrackId(int i) {
		// Rows of a stored playlist take their id from audio_id. Other cursors take column 0,
		// which every projection here lists first as _id.
		long l;
		cursor.moveToPosition(i);
		if (isPlaylist) {
			int j = cursor.getColumnIndexOrThrow("audio_id");
			l = cursor.getLong(j);
		} else
			l = cursor.getLong(0);
		return l;
	}
		
	/**艺术头部
	 * 
	 * @param cursor
	 */
	private void bindArtistHeader(Cursor cursor) {
		// The artist header reads the album and track counts from the first row and formats them
		// with the plural resources.
		if (cursor != null && cursor.moveToFirst()) {
			int i = cursor.getColumnIndexOrThrow("artist");
			headerTitleTop.setText(MusicUtils.formatArtistName(activity, cursor.getString(i)));
			headerTitleTop.setSelected(true);
			i = cursor.getColumnIndexOrThrow("number_of_albums");
			int j = cursor.getInt(i);
			headerSubtitleTop.setText(getResources().getQuantityString(R.plurals.Nalbums, j, Integer.valueOf(j)));
			i = cursor.getColumnIndexOrThrow("number_of_tracks");
			j = cursor.getInt(i);
			headerTitleBottom.setText(getResources().getQuantityString(R.plurals.Nsongs, j, Integer.valueOf(j)));
		}
	}

	/**
	 * 记录当前选择曲目的信息
	 */
	final void updateSelectedTrack(int i) {
		// Stores the album, artist, title and path of row i for lyrics, share, search and the
		// delete message. With a null cursor the previous values stay.
		if (cursor != null) {
			cursor.moveToPosition(i);
			selectedAlbumName = cursor.getString(cursor.getColumnIndexOrThrow("album"));
			selectedAlbumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
			selectedArtistName = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
			selectedArtistId = cursor.getLong(cursor.getColumnIndexOrThrow("artist_id"));
			selectedTrackName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			selectedTrackPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		}
	}

	/**
	 * 保存列表位置
	 * @param flag
	 */
	private void saveListPosition(boolean forFilter) {
		// The queue is skipped, since its restore scrolls to currentIndex instead. The unfiltered
		// root list writes the static fields and copies them into the instance fields, and other
		// lists write the instance fields only. If the list has no child view, the old offset is
		// kept.
		if (!isNowPlaying) {
			boolean savedStatic = false;
			if (isRootList && filterText == null && listView != null) {
				savedStatic = true;
				savedListPos = listView.getFirstVisiblePosition();
				View firstChild = listView.getChildAt(0);
				if (firstChild != null)
					savedListOffset = firstChild.getTop();
			}
			if (savedStatic) {
				listPos = savedListPos;
				listOffset = savedListOffset;
			} else if (listView != null) {
				listPos = listView.getFirstVisiblePosition();
				View firstChild = listView.getChildAt(0);
				if (firstChild != null)
					listOffset = firstChild.getTop();
			}
			// Before a filter is applied, the pre-filter position is parked so that clearing the
			// filter in setCommand can return to it.
			if (forFilter) {
				savedFilterListPos = listPos;
				savedFilterOffset = listOffset;
			}
		}
	}

	/**
	 * 获取Audio ID
	 * @param i
	 * @return
	 */
	final long getAudioId(int i) {
		// Cursors without an audio_id column make getColumnIndexOrThrow throw
		// IllegalArgumentException, so _id is used instead. One call then serves both playlist and
		// plain cursors.
		int j;
		try {
			j = cursor.getColumnIndexOrThrow("audio_id");
		} catch (IllegalArgumentException illegalargumentexception) {
			j = cursor.getColumnIndexOrThrow("_id");
		}
		cursor.moveToPosition(i);
		return cursor.getLong(j);
	}

	/**
	 * bind 作者header
	 * @param cursor
	 */
	private void bindComposerHeader(Cursor cursor) {
		// The composer header takes NUMBER_ALBUMS and NUMBER_TRACKS from the first row of the
		// header cursor.
		if (cursor != null && cursor.moveToFirst()) {
			int i = cursor.getColumnIndexOrThrow("composer");
			headerTitleTop.setText(MusicUtils.formatArtistName(activity, cursor.getString(i)));
			headerTitleTop.setSelected(true);
			i = cursor.getColumnIndexOrThrow("NUMBER_ALBUMS");
			int j = cursor.getInt(i);
			headerSubtitleTop.setText(getResources().getQuantityString(R.plurals.Nalbums, j, Integer.valueOf(j)));
			i = cursor.getColumnIndexOrThrow("NUMBER_TRACKS");
			j = cursor.getInt(i);
			headerTitleBottom.setText(getResources().getQuantityString(R.plurals.Nsongs, j, Integer.valueOf(j)));
		}
	}

	/**
	 * bind 流派 header
	 * @param cursor
	 */
	final void bindGenreHeader(Cursor cursor) {
		// The genre header shows artist and album counts from the first row. An empty cursor
		// leaves the text unchanged.
		if (cursor != null && cursor.moveToFirst()) {
			int i = cursor.getColumnIndexOrThrow("name");
			headerTitleTop.setText(cursor.getString(i));
			headerTitleTop.setSelected(true);
			i = cursor.getColumnIndexOrThrow("NUMBER_ARTISTS");
			int j = cursor.getInt(i);
			headerSubtitleTop.setText(getResources().getQuantityString(R.plurals.Nartists, j, Integer.valueOf(j)));
			i = cursor.getColumnIndexOrThrow("NUMBER_ALBUMS");
			j = cursor.getInt(i);
			headerTitleBottom.setText(getResources().getQuantityString(R.plurals.Nalbums, j, Integer.valueOf(j)));
		}
	}

	/**
	 * Any previous artwork task is cancelled first, so one task at a time fills the header. The
	 * scope is checked in this order: album, artist, genre, favorite, playlist, composer. The id
	 * strings are parsed with Long.valueOf and must be numeric, otherwise NumberFormatException is
	 * thrown. When no scope is set, no task runs.
	 */
	@TargetApi(11)
	final void startLoading() {
		getLoaderManager().restartLoader(1, null, loaderCallbacks);
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (albumId != null)
			loadTask = new HeaderArtworkTask(activity, themeProvider,
					listView, listHeaderView, shortcutsView, headerImage,
					Long.valueOf(albumId), sourceFilter);
		else if (artistId != null)
			loadTask = new HeaderArtworkTask(activity, themeProvider,
					listView, listHeaderView, shortcutsView, headerImage, 0,
					Long.valueOf(artistId), artistName, sourceFilter);
		else if (genreId != null)
			loadTask = new HeaderArtworkTask(activity, themeProvider,
					listView, listHeaderView, shortcutsView, headerImage, 2,
					Long.valueOf(genreId), genreName, sourceFilter);
		else if (favoriteId != -1)
			loadTask = new HeaderArtworkTask(activity, themeProvider,
					listView, listHeaderView, shortcutsView, headerImage,
					favoritesStore.findById(favoriteId), sourceFilter);
		else if (playlistName != null)
			loadTask = new HeaderArtworkTask(activity, themeProvider,
					listView, listHeaderView, shortcutsView, headerImage, 3,
					Long.valueOf(playlistId), playlistName, sourceFilter);
		else if (composerName != null)
			loadTask = new HeaderArtworkTask(activity, themeProvider,
					listView, listHeaderView, shortcutsView, headerImage, 4,
					null, composerName, sourceFilter);
		// On API 11 and later the task runs on the thread pool executor. Earlier versions use
		// plain execute().
		if (loadTask != null)
			if (android.os.Build.VERSION.SDK_INT >= 11)
				loadTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			else
				loadTask.execute(new Void[0]);
	}

	/**
	 * actionMode must be non-null here. The title is the plural text for the adapter's selected
	 * count.
	 */
	final void updateSelectionTitle() {
		int i = adapter.getSelectedCount();
		String s = getResources().getQuantityString(R.plurals.Nsongsselected,
				i, Integer.valueOf(i));
		actionMode.setTitle(s);
	}

	/**
	 * A pending skip is used up without scrolling. The queue scrolls to the playing index. Other
	 * lists use the saved position, where -1 means none was saved. The unfiltered root list then
	 * falls back to the static position, and other lists fall back to the top.
	 */
	final void restoreScrollPosition() {
		if (skipScrollRestore)
			skipScrollRestore = false;
		else if (isNowPlaying)
			listView.setSelectionFromTop(currentIndex, defaultListDimen);
		else {
			if (listPos == -1 || listOffset == -1)
				if (isRootList && filterText == null) {
					listPos = savedListPos;
					listOffset = savedListOffset;
				} else {
					listPos = 0;
					listOffset = 0;
				}
			listView.setSelectionFromTop(listPos, listOffset);
		}
	}

	/**
	 * Lists with a header show no empty view. A filter with no matches shows the search text with
	 * a spelling hint, and an empty library shows the transfer-music hint.
	 */
	final void showEmptyView() {
		if (!showHeader)
			if (filterText != null) {
				String text = String.format(getString(R.string.empty_results),filterText);
				String subtext = getString(R.string.empty_check_spelling);
				setEmptyView(themeProvider.getFlagIcon(), text, themeProvider
						.getEmptyTextColor(), subtext, themeProvider
						.getEmptySubtextColor());
			} else {
				String text = getString(R.string.empty_tracks);
				String subtext = getString(R.string.empty_transfer_music);
				setEmptyView(themeProvider.getFlagIcon(), text, themeProvider
						.getEmptyTextColor(), subtext, themeProvider
						.getEmptySubtextColor());
			}
	}

	//更新播放列表Order
	private void updatePlaylistOrder() {
		// The members are read in the order of the current sort selection, cleared, and written
		// back. This keeps the stored playlist order the same as the sort the user picked.
		if (isPlaylist) {
			String s = MusicUtils.buildSelection(settings, artistId, albumId, genreId, 
					null, playlistName, null);
			long al[] = MusicUtils.getSongListForPlaylist(activity, playlistId, s);
			MusicUtils.clearPlaylist(activity, playlistName, playlistId);
			MusicUtils.writePlaylistMembers(activity, al, playlistName, playlistId,true);
		}
	}

	// 游标已加载且需要显示内容时，延迟设置列表内容
	private boolean showContentIfReady() {
		// Returns true the first time the content may be shown and a cursor exists. The list
		// refresh is posted to the list view rather than run at once.
		boolean flag;
		if (showContent && !contentShown && cursor != null) {
			contentShown = true;
			listView.post(new RefreshRunnable(this));
			flag = true;
		} else
			flag = false;
		return flag;
	}

	@Override
	public final void onTrackUpdate(int index, long trackId, long trackAlbumId, long trackArtistId, String path) {
		// invalidateViews rebinds the visible rows so the playing-track highlight moves. In the
		// queue the list also scrolls to the new index.
		if (index != currentIndex || trackId != playingTrackId || trackAlbumId != playingAlbumId
				|| trackArtistId != playingArtistId) {
			currentIndex = index;
			playingTrackId = trackId;
			playingAlbumId = trackAlbumId;
			playingArtistId = trackArtistId;
			playingTrackPath = path;
			if (listView != null) {
				listView.invalidateViews();
				if (isNowPlaying)
					listView.setSelectionFromTop(index, defaultListDimen);
			}
		}
	}

	@Override
	public final void onPlaylistChosen(int i, Uri uri) {
		// The last path segment of the returned URI is parsed as the playlist id. A null URI adds
		// nothing but still closes the action mode.
		if (uri != null)
			MusicUtils.addToPlaylist(activity, selectedIds, Integer.valueOf(uri
					.getLastPathSegment()).intValue());
		if (actionMode != null)
			actionMode.finish();
	}

	@Override
	public final void onItemPicked(int i, String s, long l) {
		// Code 3 adds to the named playlist and code 12 enqueues. Code 4 opens the create-playlist
		// dialog and leaves the action mode open. Other codes do nothing.
		switch (i) {
		default:
			break;

		case 3: // '\003'
			MusicUtils.addToNamedPlaylist(activity, selectedIds, s, l);
			if (actionMode != null) {
				actionMode.finish();
				return;
			}
			break;

		case 4: // '\004'
			CreatePlaylistDialog createplaylistfragment = CreatePlaylistDialog
					.newInstance(themeProvider);
			createplaylistfragment.setTargetFragment(this, 0);
			activity.getSupportFragmentManager().beginTransaction().add(
					createplaylistfragment, "CreatePlaylistFragment").commit();
			return;

		case 12: // '\f'
			MusicUtils.enqueue(activity, selectedIds);
			if (isNowPlaying)
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			if (actionMode != null) {
				actionMode.finish();
				return;
			}
			break;
		}
	}

	public final void onCursorLoaded(Cursor newCursor) {
		if ((adapter != null)) {
			cursor = newCursor;
			// Section indexing is enabled only for the unscoped library with the default title
			// sort.
			if (albumId == null && artistId == null && genreId == null && playlistName == null && favoriteId == -1 && settings.isSongTitleSortingDefault())
			adapter.setSectionsEnabled(true);
			else
			adapter.setSectionsEnabled(false);
			adapter.swapCursor(newCursor);
			int i;
			if (newCursor != null)
				i = newCursor.getCount();
			else
				i = 0;
			// The queue can come back empty while it is still being filled. A reload is posted
			// every 100 ms while emptyRetryCount is 10 or less, which gives at most 11 retries. A
			// non-empty result resets the count.
			if (i == 0 && isNowPlaying) {
				if (emptyRetryCount <= 10) {
					emptyRetryCount++;
					listView.postDelayed(new ReloadRunnable(this), 100L);
				}
			} else {
				emptyRetryCount = 0;
			}
			// The total song count is stored only for unfiltered lists without a header that are
			// not the queue. The per-favorite count uses favoriteIdArg, which keeps the id even
			// when onCreate turned a playlist favorite into a playlist.
			if (headerCount == null && filterText == null && newCursor != null && !isNowPlaying)
				settings.setNumSongs(i);
			if (favoriteIdArg != -1 && filterText == null && newCursor != null)
				settings.setNumFavorite(favoriteIdArg, i);
			// Below 30 unfiltered rows, fast scroll is switched off. On API 16 and later the
			// normal scrollbar that onActivityCreated hid is shown again.
			if (filterText == null && i < 30) {
				fastScrollEnabled = false;
				listView.setFastScrollEnabled(fastScrollEnabled);
				if (android.os.Build.VERSION.SDK_INT >= 16)
					listView.setVerticalScrollBarEnabled(true);
			}
			host.updateActionBar(this, filterText);
			// An empty unfiltered playlist offers, after 100 ms, to restore it from a backup.
			if (filterText == null && i == 0 && isPlaylist)
				listView.postDelayed(new RestorePlaylistRunnable(this), 100L);
			// An empty result shows "--" in the header count instead of 0.
			if (filterText == null && headerCount != null)
				if (i > 0)
					headerCount.setText(String.valueOf(i));
				else
					headerCount.setText("--");
			// On the first load the content is revealed. On later loads, once the content is
			// shown, the scroll position is restored instead.
			if (!showContentIfReady() && contentShown)
				restoreScrollPosition();
			loaded = true;
		}
	}

//设置过滤文本
	@Override
	public final void setCommand(String s) {
		// Empty text counts as no filter. Clearing a filter returns to the parked position. Going
		// from no filter to a filter parks the current position first. Changing one filter to
		// another restarts at the top. Unchanged text does nothing.
		if (TextUtils.isEmpty(s))
			s = null;
		if ((s != null || filterText != null) && (s == null || !s.equals(filterText))) {
			if (filterText != null && s == null) {
				listPos = savedFilterListPos;
				listOffset = savedFilterOffset;
			} else {
				if (filterText == null && s != null)
					saveListPosition(true);
				listPos = 0;
				listOffset = 0;
			}
			filterText = s;
			showEmptyView();
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
		}
	}

	/**得到标题
	 * 
	 * @return
	 */
	@Override
	public final String[] getPlaylistNames() {
		// Returns a title and a null second entry. While no cursor exists, the working placeholder
		// title is shown.
		String as[];
		if (cursor == null)
			as = new String[]{ getString(R.string.working_songs), null };
		else {
			int i;
			String s = null;
			String genreTitle;
			String albumTitle;
			int j;
			// A genre list narrowed by album and artist appends the artist name, read from the
			// first row if it was not passed, after the separator string.
			if (genreId != null) {
				genreTitle = genreName;
				if (albumId != null && artistId != null) {
					if (artistName == null) {
						if (cursor != null)
							i = cursor.getCount();
						else
							i = 0;
						if (i > 0) {
							cursor.moveToFirst();
							j = cursor.getColumnIndexOrThrow("artist");
							artistName = cursor.getString(j);
						}
					}
					genreTitle = genreTitle + getString(R.string.genreartistseparator) + MusicUtils.formatArtistName(activity, artistName);
					s = genreTitle;
				} else {
					s = genreTitle;
				}
			} else if (albumId != null) {
				// An album list narrowed by artist shows the artist name, otherwise the album
				// name. An empty cursor leaves the title null, so the default tracks title is
				// used.
				if (cursor != null)
					i = cursor.getCount();
				else
					i = 0;
				if (i > 0) {
					cursor.moveToFirst();
					if (artistId != null) {
						if (artistName == null) {
							j = cursor.getColumnIndexOrThrow("artist");
							artistName = cursor.getString(j);
						}
						albumTitle = MusicUtils.formatArtistName(activity, artistName);
					} else {
						albumTitle = null;
					}
					if (albumTitle == null) {
						j = cursor.getColumnIndexOrThrow("album");
						albumTitle = MusicUtils.formatAlbumName(activity, cursor.getString(j));
					}
					s = albumTitle;
				} else {
					s = null;
				}
			} else if (isNowPlaying) {
				// Shuffle mode 2 selects the party shuffle title. Any other mode selects the
				// now-playing title.
				if (MusicUtils.getShuffleMode() == 2)
					s = getString(R.string.partyshuffle_title);
				else
					s = getString(R.string.nowplaying_title);
			} else if (playlistName != null)
				s = playlistName;
			else if (favoriteId != -1) {
				// A favorite's title is formatted to suit its kind: -8 as a composer, -2 as an
				// artist, -1 as an album. Other kinds use the raw title.
				FavoriteEntry favoriteentry = favoritesStore
						.findById(favoriteId);
				switch (favoriteType) {
				default:
					s = favoriteentry.getTitle();
					break;

				case -8: // 'ø'
					s = MusicUtils.formatComposerName(activity, favoriteentry.getTitle());
					break;

				case -2: // 'þ'
					s = MusicUtils.formatArtistName(activity, favoriteentry.getTitle());
					break;

				case -1: // 'ÿ'
					s = MusicUtils.formatAlbumName(activity, favoriteentry.getTitle());
					break;
				}
			} else if (artistId != null) {
				if (artistName == null) {
					if (cursor != null)
						i = cursor.getCount();
					else
						i = 0;
					if (i > 0) {
						cursor.moveToFirst();
						j = cursor.getColumnIndexOrThrow("artist");
						artistName = cursor.getString(j);
					}
				}
				s = MusicUtils.formatArtistName(activity, artistName);
			} else if (composerName != null)
				s = MusicUtils.formatComposerName(activity, composerName);
			// When no title could be derived, the generic tracks title is used.
			if (s != null)
				as = (new String[] { s, null });
			else
				as = (new String[] { getString(R.string.tracks_title), null });
		}
		return (as);
	}

	@Override
	public final void onShareTypeChosen(int i) {
		ShareWorker sworker = null;
		// i is 1-based and is mapped through SortModeMap.indexMap. The mapped values 1 to 4 choose
		// an artist, album, track or title share worker built from the selected-track fields.
		switch (SortModeMap.indexMap[i - 1]) {
		case 1: // '\001'
			sworker = ShareWorker.forArtist(selectedTrackName, selectedArtistId,
					selectedArtistName);
			break;
		case 2: // '\002'
			sworker = ShareWorker.forAlbum(selectedTrackName, selectedAlbumId,
					selectedAlbumName, selectedArtistName);
			break;
		case 3: // '\003'
			sworker = ShareWorker.forTrack(selectedIds[0], selectedTrackName,
					selectedArtistName);
			break;
		case 4: // '\004'
			sworker = ShareWorker.forTitle(selectedTrackName, selectedArtistName);
			break;
		}

		// An existing worker under the same tag is removed, and the new one is added in one
		// transaction, so one ShareWorker stays attached.
		ShareWorker oldWorker = (ShareWorker) activity
				.getSupportFragmentManager().findFragmentByTag("ShareWorker");
		if (oldWorker != null) {
			FragmentTransaction fragmenttransaction = activity
					.getSupportFragmentManager().beginTransaction();
			fragmenttransaction.remove(oldWorker);
			fragmenttransaction.add(sworker, "ShareWorker");
			fragmenttransaction.commit();
		} else {
			activity.getSupportFragmentManager().beginTransaction().add(sworker,
					"ShareWorker").commit();
		}
		if (actionMode != null)
			actionMode.finish();
	}

	@Override
	public final boolean navigateUp() {
		return false;
	}

	@Override
	public final int getFilterHint() {
		return R.string.filter_songs;
	}

	@Override
	public final void onConfirmed() {
		// This follows the same replace-or-add pattern under its tag, and the DeleteFragment
		// receives the selected ids to delete.
		DeleteFragment oldWorker = (DeleteFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("DeleteItemsWorker");
		if (oldWorker != null) {
			DeleteFragment worker = DeleteFragment.newInstance(selectedIds);
			FragmentTransaction transaction = activity.getSupportFragmentManager()
					.beginTransaction();
			transaction.remove(oldWorker);
			transaction.add(worker, "DeleteItemsWorker");
			transaction.commit();
		} else {
			DeleteFragment worker = DeleteFragment.newInstance(selectedIds);
			activity.getSupportFragmentManager().beginTransaction()
					.add(worker, "DeleteItemsWorker").commit();
		}
		if (actionMode != null)
			actionMode.finish();
	}

	@Override
	public final void skipProgress() {
		// Marks the content as ready and attaches it at once if a cursor has already arrived.
		// Otherwise onCursorLoaded reveals it later.
		showContent = true;
		showContentIfReady();
	}

	@Override
	public final void onLyricsSearchConfirmed() {
		MusicUtils.searchLyrics(activity, settings, lyricsSource,
				selectedTrackName, selectedArtistName, selectedAlbumName);
	}

	@Override
	public final void onCleared() {
		// After a playlist is cleared, both the header and the track list are reloaded.
		startLoading();
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	@Override
	public final void onActivityCreated(Bundle bundle) {
		// This layout id is used by the constructor for versions below API 11.
		int i = R.layout.list_item_icon;
		super.onActivityCreated(bundle);
		// The media receiver's filter has a file data scheme, so it matches only intents that
		// carry file data. The album-art action has no data, so it needs its own filter. Both
		// receivers are unregistered in onDestroyView.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
		intentfilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
		intentfilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		intentfilter.addAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
		intentfilter.addDataScheme("file");
		activity.registerReceiver(mediaReceiver, intentfilter);
		IntentFilter albumArtFilter = new IntentFilter();
		albumArtFilter.addAction("com.tbig.lanbetor.albumartupdate");
		activity.registerReceiver(albumArtReceiver, albumArtFilter);
		// The activity must implement ViewFactoryProvider. Its list item ids supply the drag
		// handle id used below.
		themeProvider = ((ViewFactoryProvider) activity)
				.getViewFactory();
		dragSettings = themeProvider.getListItemIds();
		listView = getListView();
		listView.setOnItemClickListener(itemClick);
		listView.setOnItemLongClickListener(itemLongClick);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFadingEdgeLength(0);
		listView.setFastScrollEnabled(true);
		// On API 16 and later the scrollbar starts hidden while fast scroll is on. onCursorLoaded
		// re-enables it for short lists.
		if (android.os.Build.VERSION.SDK_INT >= 16)
			listView.setVerticalScrollBarEnabled(false);
		listView.setOnScrollListener(scrollListener);
		// Edit mode uses the edit layout, so the list is a DragSortListView here. The secondary
		// icon acts as both drag and fling handle. A drop reorders rows and a fling removes one.
		if (editMode) {
			DragSortListView dragsortlistview = (DragSortListView) listView;
			DragSortController dragsortcontroller = new DragSortController(
					dragsortlistview);
			dragsortcontroller.setDragHandleId(dragSettings.iconSecondaryId);
			dragsortcontroller.setDragInitMode(DragSortController.ON_DOWN);
			dragsortcontroller.setSortEnabled(true);
			dragsortcontroller.setFlingHandleId(dragSettings.iconSecondaryId);
			dragsortcontroller.setRemoveMode(DragSortController.FLING_REMOVE);
			dragsortcontroller.setRemoveEnabled(true);
			dragsortlistview.setFloatViewManager(dragsortcontroller);
			dragsortlistview.setOnTouchListener(dragsortcontroller);
			dragsortlistview.setDragEnabled(true);
			dragsortlistview.setDropListener(dragRemoveListener);
			dragsortlistview.setRemoveListener(dragListener);
		}
		View view = getView();
		((ProgressBar) view.findViewById(android.R.id.progress))
				.setIndeterminateDrawable(themeProvider.getProgressDrawable());
		HeaderIds headerIds = themeProvider.getListHeaderIds();
		// The title block is added at child index 1 and the shortcuts at index 2 of the list
		// container. Their heights and top margins are passed to the parallax header. A list view
		// that supports no parallax header throws.
		if (showHeader) {
			Resources resources = getResources();
			FrameLayout framelayout = (FrameLayout) view
					.findViewById(R.id.list_container);
			headerView = themeProvider.inflateListHeaderTitles();
			headerImage = (ImageView) headerView
					.findViewById(headerIds.art);
			headerTitleTop = (TextView) headerView
					.findViewById(headerIds.headerTitle);
			headerSubtitleTop = (TextView) headerView
					.findViewById(headerIds.subtitle);
			headerTitleBottom = (TextView) headerView
					.findViewById(headerIds.subSubtitle);
			headerCount = (TextView) headerView
					.findViewById(headerIds.num);
			int titlesHeight = resources.getDimensionPixelSize(R.dimen.list_header_titles_height);
			// The header titles are pinned to the top at their dimension offset.
			FrameLayout.LayoutParams titlesParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, titlesHeight, Gravity.TOP);
			int titlesTop = resources.getDimensionPixelSize(R.dimen.list_header_titles_top);
			titlesParams.topMargin = titlesTop;
			framelayout.addView(headerView, 1, titlesParams);
			// The three shortcut buttons play, shuffle or queue the shown tracks through the
			// listeners built with this fragment.
			shortcutsView = themeProvider
					.createShortcutsHeaderView();
			TextView playAllText = (TextView) shortcutsView
					.findViewById(headerIds.playAll);
			playAllText.setOnClickListener(playAllClick);
			playAllText.setText(resources.getString(R.string.header_playall));
			View shuffleAllView = shortcutsView.findViewById(headerIds.shuffleAll);
			shuffleAllView.setOnClickListener(shuffleAllClick);
			TextView shuffleAllText = (TextView) shortcutsView.findViewById(headerIds.shuffleAllText);
			shuffleAllText.setText(resources.getString(R.string.header_shuffleall));
			TextView queueAllText = (TextView) shortcutsView.findViewById(headerIds.queueAll);
			queueAllText.setText(resources.getString(R.string.header_queueall));
			queueAllText.setOnClickListener(queueAllClick);
			int shortcutsHeight = resources.getDimensionPixelSize(R.dimen.list_header_shortcuts_height);
			FrameLayout.LayoutParams shortcutsParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, shortcutsHeight, Gravity.TOP);
			int shortcutsTop = resources.getDimensionPixelSize(R.dimen.list_header_shortcuts_top);
			shortcutsParams.topMargin = shortcutsTop;
			framelayout.addView(shortcutsView, 2, shortcutsParams);
			listHeaderView = activity.getLayoutInflater().inflate(
					R.layout.list_header, null);
			int headerHeight = resources.getDimensionPixelSize(R.dimen.list_header_height);
			if (listView instanceof ParallaxListView)
				((ParallaxListView) listView).addParallaxHeader(listHeaderView,
						headerHeight, headerView, titlesTop, titlesHeight,
						shortcutsView, shortcutsTop, shortcutsHeight, -shortcutsTop);
			else if (listView instanceof ParallaxDragSortListView)
				((ParallaxDragSortListView) listView)
						.addParallaxHeader(listHeaderView, headerHeight, headerView,
										titlesTop, titlesHeight, shortcutsView, shortcutsTop,
										shortcutsHeight, -shortcutsTop);
			else
				throw new IllegalArgumentException("View badly formatted)");
			// The header views exist from here on, so startLoading can bind artwork into them.
			headerMode = 1;
			startLoading();
		}
		// The adapter is built only if content has not yet been shown. Without a progress bar it
		// is attached at once. Otherwise the list stays hidden until skipProgress() marks the content
		// ready.
		if (!showContent || !contentShown) {
			// On API 11 and later the adapter constructor is called with an extra byte argument.
			// Both versions pick the edit row layout in edit mode.
			if (android.os.Build.VERSION.SDK_INT >= 11)
				adapter = new TrackListAdapter2(
						this, editMode ? R.layout.list_item_icon_edit : R.layout.list_item_icon, new String[0], new int[0], (byte) 0);
			else
				adapter = new TrackListAdapter2(
						this, editMode ? R.layout.list_item_icon_edit : i, new String[0], new int[0]);
			if (!showProgress) {
				showContent = true;
				contentShown = true;
				setAdapter(adapter);
				setListShown(true);
			} else {
				setListShown(false);
			}
		}
		// initLoader reuses a loader that already exists, for example after a configuration
		// change, instead of querying again.
		getLoaderManager().initLoader(0, null, loaderCallbacks);
		// The queue receiver is registered only for the queue, and onDestroyView uses the same
		// condition to unregister it.
		if (isNowPlaying) {
			IntentFilter queueFilter = new IntentFilter();
			queueFilter.addAction("com.tbig.lanbetor.queuechanged");
			activity.registerReceiver(queuePlayReceiver, queueFilter);
		}
		// A saved multi-select restarts the action mode and puts back the saved positions and ids
		// before the title is refreshed.
		if (bundle != null && bundle.getBoolean("multimode", false)) {
			actionMode = activity.startActionMode(actionCallback);
			adapter.addSelections(bundle.getIntArray("pos"),
					bundle.getLongArray("ids"));
			actionMode.invalidate();
			updateSelectionTitle();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 36: // '$'
			// Request code 36 matches the edit action's startActivityForResult call.
			if (resultCode == Activity.RESULT_OK)
				MusicUtils.handleTagEditResult(activity, intent, true);
			break;

		default:
			break;
		}
	}

	@Override
	public final void onAttach(Activity hostActivity) {
		super.onAttach(hostActivity);
		// The host activity must be both a SherlockFragmentActivity and a TrackEventListener,
		// otherwise the casts throw ClassCastException.
		activity = (SherlockFragmentActivity) hostActivity;
		host = (TrackEventListener) hostActivity;
		settings = PlayerSettings
				.create(activity, true);
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Arguments must be present; both factory methods set them. Missing keys give null ids,
		// playlist 0, favorite -1 and showprogress true.
		Bundle args = getArguments();
		editMode = args.getBoolean("editmode", false);
		albumId = args.getString("album");
		artistId = args.getString("artist");
		artistName = args.getString("artistname");
		composerName = args.getString("composername");
		playlistId = args.getLong("playlist", 0L);
		playlistName = args.getString("playlistname");
		favoriteIdArg = favoriteId = args.getInt("favoriteid", -1);
		genreId = args.getString("genre");
		genreName = args.getString("genrename");
		showProgress = args.getBoolean("showprogress", true);
		// These keys match the ones written in onSaveInstanceState, so the list position, filter
		// and selection survive recreation.
		if (bundle != null) {
			savedFilterListPos = bundle.getInt("lastlistposcoursebf");
			savedFilterOffset = bundle.getInt("lastlistposfinebf");
			listPos = bundle.getInt("lastlistposcoursecur");
			listOffset = bundle.getInt("lastlistposfinecur");
			selectedTrackName = bundle.getString("selectedtrackname");
			selectedTrackPath = bundle.getString("selectedtrackpath");
			selectedAlbumId = bundle.getLong("selectedalbumid");
			selectedAlbumName = bundle.getString("selectedalbumname");
			selectedArtistId = bundle.getLong("selectedartistid");
			selectedArtistName = bundle.getString("selectedartistname");
			selectedPositions = bundle.getIntArray("selectedsongpos");
			selectedIds = bundle.getLongArray("selectedsongids");
			filterText = bundle.getString("filter");
			showContent = bundle.getBoolean("showcontent", false);
		}
		isNowPlaying = "nowplaying".equals(playlistName);
		favoritesStore = com.lanbetor.music.cache.ArtworkCache
				.getInstance(activity);
		// A favorite of kind -7 becomes a playlist scope, and favoriteId is reset to -1 so that
		// the rest of the code treats it as a playlist. Other kinds keep their id and store the
		// kind in favoriteType.
		if (favoriteId != -1) {
			FavoriteEntry favoriteentry = favoritesStore
					.findById(favoriteId);
			int i = favoriteentry.getKind();
			if (i == -7) {
				playlistId = favoriteentry.getMediaId();
				playlistName = favoriteentry.getTitle();
				favoriteId = -1;
			} else {
				favoriteType = i;
			}
		}
		// Recording the change count after the first settings read lets onResume detect settings
		// changed while paused.
		refreshSettings(true);
		settingsVersion = PlayerSettings.getChangeCount();
		// In showHeader, && binds tighter than ||, so a playlist name adds a header only when the
		// list is not the queue.
		isPlaylist = playlistId > 0L;
		isRootList = albumId == null && artistId == null && genreId == null
				&& favoriteId == -1 && playlistName == null;
		showHeader = albumId != null || artistId != null
				|| composerName != null || genreId != null || favoriteId != -1
				|| playlistName != null && !isNowPlaying;
		if (playlistId < 0L)
			playlistStore = PlaylistManager
					.getInstance(activity);
		// Stored playlists and the queue are reorderable, so edit mode is forced on before
		// onCreateView picks its layout.
		if (isPlaylist || isNowPlaying)
			editMode = true;
		lyricsSource = new LyricsSource(activity);
		defaultListDimen = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
		headerMode = 0;
		fastScrollEnabled = true;
		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
		// Play-all and shuffle-all are offered here only when there is no header with shortcuts
		// and the list is not the queue.
		themeProvider = ((ViewFactoryProvider) activity).getViewFactory();
		if (listHeaderView == null && !isNowPlaying) {
			menu.add(2, 49, 202, R.string.play_all).setIcon(
					themeProvider.getPlayClipIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.add(2, 9, 203, R.string.shuffle_all).setIcon(
					themeProvider.getMenuShuffleIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		SubMenu submenu = null;
		// The sort submenu is shown for lists without a playlist name and for stored playlists.
		// Remove-duplicates is added only for stored playlists.
		if (playlistName == null || isPlaylist) {
			FavoriteEntry favoriteentry = null;
			if (favoriteId != -1)
				favoriteentry = favoritesStore.findById(favoriteId);
			submenu = menu.addSubMenu(2, 56, 204, R.string.sort_title);
			submenu.setIcon(themeProvider.getSortIcon());
			MusicUtils.buildSortMenu(submenu, activity, settings, 
						artistId, albumId, genreId, null,playlistName, favoriteentry);
			menu.findItem(56).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			if (isPlaylist)
				menu.add(2, 68, 205, R.string.remove_duplicates).setIcon(
						themeProvider.getMenuDeleteIcon())
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		super.onCreateOptionsMenu(menu, menuinflater);
	}

	@Override
	public final View onCreateView(LayoutInflater layoutinflater,
			ViewGroup viewgroup, Bundle bundle) {
		View view;
		// Edit mode inflates the layout that holds the drag-sort list, which onActivityCreated
		// casts.
		if (!editMode)
			view = layoutinflater.inflate(R.layout.fragment_progress_list_header,
							viewgroup, false);
		else
			view = layoutinflater.inflate(R.layout.fragment_progress_list_header_edit,
							viewgroup, false);
		return view;
	}

	@Override
	public final void onDestroy() {
		// The artwork task is cancelled and the lyrics source released. An open action mode is
		// finished before the fragment goes away.
		if (loadTask != null)
			loadTask.cancel(true);
		lyricsSource.release();
		if (actionMode != null)
			actionMode.finish();
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		// These unregistrations mirror the registrations in onActivityCreated and must follow the
		// same conditions, or unregisterReceiver throws for a receiver that was never registered.
		activity.unregisterReceiver(mediaReceiver);
		activity.unregisterReceiver(albumArtReceiver);
		if (isNowPlaying)
			activity.unregisterReceiver(queuePlayReceiver);
		super.onDestroyView();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem menuitem) {
		boolean flag = true;
		switch (menuitem.getItemId()) {
		case 68: // 'D'
			// The first occurrence of each id is kept, in order. For example, [5,7,5,9,7] becomes
			// [5,7,9], and the message reports 2 removed. A favorite entry, when present, supplies
			// the playlist name and id to rewrite.
			long al[] = MusicUtils.getSongListForCursor(cursor);
			ArrayList arraylist = new ArrayList();
			HashSet hashset = new HashSet();
			for (int j = 0; j < al.length; j++) {
				Long id = Long.valueOf(al[j]);
				if (hashset.add(id))
					arraylist.add(id);
			}

			int k = arraylist.size();
			if (k < al.length) {
				long uniqueIds[] = new long[k];
				for (int l = 0; l < uniqueIds.length; l++)
					uniqueIds[l] = ((Long) arraylist.get(l)).longValue();

				FavoriteEntry favoriteentry = null;
				if (favoriteId != -1)
					favoriteentry = favoritesStore.findById(favoriteId);
				String s = playlistName;
				if (favoriteentry != null)
					s = favoriteentry.getTitle();
				long mediaId = playlistId;
				if (favoriteentry != null)
					mediaId = favoriteentry.getMediaId();
				MusicUtils.clearPlaylist(activity, s, mediaId);
				MusicUtils.writePlaylistMembers(activity, uniqueIds, s, mediaId, true);
				int removed = al.length - k;
				String message = activity.getResources().getQuantityString(
						R.plurals.NNNtracksremovedplaylist, removed,
						Integer.valueOf(removed));
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			} else {
				String message = activity.getResources().getString(
						R.string.remove_duplicates_none);
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
			break;

		// Enters multi-select mode with the shared callback and shows the current selected count.
		case 70: // 'F'
			actionMode = activity.startActionMode(actionCallback);
			updateSelectionTitle();
			break;

		case 9: // '\t'
			MusicUtils.shuffleAll(activity, MusicUtils.getSongListForCursor(cursor));
			break;

		case 49: // '1'
			MusicUtils.playAll(activity, MusicUtils.getSongListForCursor(cursor), 0);
			break;

		// Each sort item stores its sort key through applySortOrder, which rewrites a stored
		// playlist and reloads.
		case 57: // '9'
			applySortOrder(menuitem, "sorting_title");
			break;

		case 58: // ':'
			applySortOrder(menuitem, "sorting_artist");
			break;

		case 63: // '?'
			applySortOrder(menuitem, "sorting_album");
			break;

		case 59: // ';'
			applySortOrder(menuitem, "sorting_year");
			break;

		case 62: // '>'
			applySortOrder(menuitem, "sorting_filename");
			break;

		case 65: // 'A'
			applySortOrder(menuitem, "sorting_tracknum");
			break;

		case 64: // '@'
			applySortOrder(menuitem, "sorting_duration");
			break;

		case 66: // 'B'
			applySortOrder(menuitem, "sorting_dateadded");
			break;

		case 67: // 'C'
			// The descending flag follows the toggled check state, and then the playlist order and
			// list are refreshed the same way as a sort change.
			menuitem.setChecked(!menuitem.isChecked());
			FavoriteEntry favoriteentry = null;
			if (favoriteId != -1)
				favoriteentry = favoritesStore.findById(favoriteId);
			MusicUtils.setSortDescending(settings, artistId,
					albumId, genreId, null,
					playlistName, favoriteentry, menuitem.isChecked());
			updatePlaylistOrder();
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
			break;

		default:
			flag = false;
			break;
		}

		return (flag);
	}

	@Override
	public final void onPause() {
		// The scroll position is saved while the list view still exists, for restoreScrollPosition
		// and onSaveInstanceState.
		saveListPosition(false);
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (!lyricsSource.isConnected())
			lyricsSource.connect();
		// Settings are refreshed only if some change was recorded since the last check.
		int oldVersion = settingsVersion;
		settingsVersion = PlayerSettings
				.getChangeCount();
		if (oldVersion != settingsVersion)
			refreshSettings(false);
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		// The multimode, ids and pos keys are read back in onActivityCreated, and the other keys
		// are read back in onCreate.
		bundle.putInt("lastlistposcoursebf", savedFilterListPos);
		bundle.putInt("lastlistposfinebf", savedFilterOffset);
		bundle.putInt("lastlistposcoursecur", listPos);
		bundle.putInt("lastlistposfinecur", listOffset);
		bundle.putString("selectedtrackname", selectedTrackName);
		bundle.putString("selectedtrackpath", selectedTrackPath);
		bundle.putLong("selectedalbumid", selectedAlbumId);
		bundle.putString("selectedalbumname", selectedAlbumName);
		bundle.putLong("selectedartistid", selectedArtistId);
		bundle.putString("selectedartistname", selectedArtistName);
		bundle.putIntArray("selectedsongpos", selectedPositions);
		bundle.putLongArray("selectedsongids", selectedIds);
		if (adapter != null) {
			bundle.putBoolean("multimode", adapter.isSelectionActive());
			bundle.putLongArray("ids", adapter.getSelectedIds());
			bundle.putIntArray("pos", adapter.getSelectedPositions());
		}
		bundle.putString("filter", filterText);
		bundle.putBoolean("showcontent", showContent);
		super.onSaveInstanceState(bundle);
	}

	
}
