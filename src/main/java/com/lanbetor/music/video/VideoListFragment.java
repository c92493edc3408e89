/*
 * Shows the videos of one storage folder as a scrolling list with folder navigation, text
 * filtering, multi-selection, playback, deletion and favorites. Rows arrive through the loader
 * callbacks into setCursor, which swaps them into the adapter and asks refreshIfReady to post a
 * refresh once the content flag, both icons and a cursor are all present. Checked rows are kept as
 * positions in the current cursor, and getSelectedIds, countSelectedVideos and the favorites
 * action turn them into ids, counts and paths, so they must match the cursor in place. Playback
 * pauses the music service, remembers that in wasPlaying and starts VideoPlayerActivity, and
 * onResume restarts the music. Scroll offsets are kept on two parallel stacks for folder moves,
 * and the last position and folder are saved in onPause.
 */
package com.lanbetor.music.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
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
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtIntentListener;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtDrawableResult;
import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.dialogs.ListProgressFragment;
import com.lanbetor.music.dialogs.VideoDetailsDialog;
import com.lanbetor.music.dialogs.DeleteCallback;
import com.lanbetor.music.dialogs.RefreshCallback;
import com.lanbetor.music.dialogs.DeleteConfirmDialog;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.DeleteFragment;
import com.lanbetor.music.TaskListener;
import com.lanbetor.music.VideoCountTask;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;
import com.lanbetor.music.settings.PlayerSettings;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;

public final class VideoListFragment extends ListProgressFragment
implements PlaybackListener,
		   DeleteCallback, RefreshCallback {
	/**
	 * Columns that queryVideos asks of MediaStore; onOptionsItemSelected reads column 0 as the
	 * video id, so _ID has to stay first.
	 */
	private static final String[] videoProjection =
		new String[] {
			MediaStore.Video.Media._ID,
			MediaStore.Video.Media.TITLE,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media.ARTIST,
			MediaStore.Video.Media.DURATION,
			MediaStore.Video.Media.SIZE,
			MediaStore.Video.Media.RESOLUTION
		};

	/**
	 * Column layout of list rows that mix folders and videos; the selection code reads VIDEO_ID,
	 * FILE_NAME, DATA, MIME_TYPE and NUMBER_VIDEOS from the list cursor by name, and
	 * getColumnIndexOrThrow throws if a name is absent.
	 */
	static final String[] folderProjection = new String[] {
		MediaStore.Video.Media._ID,
		"VIDEO_ID",
		MediaStore.Video.Media.DATA,
		MediaStore.Video.Media.MIME_TYPE,
		"FILE_NAME",
		MediaStore.Video.Media.ARTIST,
		MediaStore.Video.Media.DURATION,
		MediaStore.Video.Media.SIZE,
		MediaStore.Video.Media.RESOLUTION,
		"NUMBER_VIDEOS",
		"FILE_TYPE"
	};

    /**
     * Registered in onResume and unregistered in onPause, so it only receives while the fragment
     * is resumed.
     */
    private final BroadcastReceiver artUpdateReceiver = new VideoRefreshReceiver(this);

	/**
	 * Menu ids shared by the action-mode menu and the options menu; handleMenuItem and
	 * onOptionsItemSelected switch on them, so each value must stay distinct.
	 */
	static final int VIDEO_MENU_PLAY_SELECTION = 5;
	static final int VIDEO_MENU_PLAY_ALL = 49;
	static final int VIDEO_MENU_SHUFFLE_ALL = 9;
	static final int VIDEO_MENU_SHOW_DETAILS = 55;
	static final int VIDEO_MENU_DELETE_ITEM = 10;
	static final int VIDEO_MENU_ADD_FAVORITES = 72;
	static final int VIDEO_MENU_FIND_VIDEO = 37;

	/**
	 * onDestroy removes every pending callback and message on this handler.
	 */
	final Handler handler = new VideoIdHandler(this);

	PlayerSettings settings;

	SherlockFragmentActivity activity;
	ActionMode actionMode;

	TaskListener callbacks;
	ArtIntentListener artworkHost;
	SkinHelper iconSet;
	private ArtworkLoadTask thumbnailTask;
	private VideoCountTask videoCountTask;

	ListView listView;
	VideoCursorAdapter adapter;
	Resources resources;
	Cursor cursor;
	String filterQuery;
	private int numVideos;

	/**
	 * currentFolder is the folder being listed; rootFolder, when set, is the upper limit for
	 * navigateUp and the path given to the video count task.
	 */
	File currentFolder;
	File rootFolder;
	private int settingsVersion;
	private boolean wasPlaying;
	private int playerState;
	private String playingTitle;
	private long playingVideoId;
	private long playingDuration;
	private long playingPosition;
	/**
	 * Static, so the saved scroll spot outlives a recreated fragment; onPause and popScrollState
	 * write it, and scrollToSaved applies it once.
	 */
	private static int scrollTop;
	private static int scrollPosition;

	String selectedMimeType;
	/**
	 * Positions in the current cursor of the checked video rows and folder rows, refreshed by
	 * updateSelection.
	 */
	int[] selectedVideoPositions;
	int[] selectedFolderPositions;
	String selectedTitle;
	long selectedVideoId;

	private DeleteFragment deleteWorker;

	private boolean scrollRestored;
	boolean showTitles;
	boolean playNextVideo;

	int itemSize;
	int itemInset;

	private boolean scrollRestorable;
	boolean refreshPosted;
	boolean cursorLoaded;
	private boolean showContent;
	/**
	 * Parallel stacks: pushScrollState adds to the front of both and popScrollState polls both, so
	 * entry n of one belongs to entry n of the other.
	 */
	LinkedList positionStack = new LinkedList();
	LinkedList offsetStack = new LinkedList();

	int animationDuration;

	Drawable defaultArtwork;
	Drawable folderIcon;

	public VideoListFragment() {
	}

	/**
	 * When the music service is playing it is paused and wasPlaying is set, so onResume can
	 * restart it; a failing service call counts as not playing. The player gets the content URI of
	 * the id with its MIME type, e.g. id 42 becomes EXTERNAL_CONTENT_URI/42.
	 */
	final void playVideo(long videoId, String videoType) {
		IPlaybackService music = MusicUtils.service;
		if(music != null) {
			try {
				if(music.isPlaying()) {
					wasPlaying = true;
					music.pause();
				} else {
					wasPlaying = false;
				}
			} catch(Exception e) {
				wasPlaying = false;
			}
		}

		Intent intent = new Intent();
		intent.setClass(activity, VideoPlayerActivity.class);
		intent.setDataAndType(ContentUris.withAppendedId(
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId), videoType);
		startActivity(intent);
	}

	/**
	 * Moves the shared cursor to the row and copies its id, MIME type and file name into the
	 * single-selection fields that handleMenuItem reads; with no cursor, the previous values stay.
	 */
	final void setSelectedVideo(int position) {
		if (cursor != null) {
			cursor.moveToPosition(position);
			selectedVideoId = cursor.getLong(cursor.getColumnIndexOrThrow("VIDEO_ID"));
			selectedMimeType = cursor.getString(cursor.getColumnIndexOrThrow(
				MediaStore.Video.Media.MIME_TYPE));
			selectedTitle = cursor.getString(cursor.getColumnIndexOrThrow("FILE_NAME"));
		}
	}

	/**
	 * Only the attached child views are scanned, matched by the holder's videoId, and the loop
	 * stops at the first match, so a row that is not on screen gets no artwork here.
	 */
	final void showArtwork(long videoId) {
		if (adapter != null) {
			int count = listView.getChildCount();
			for (int i = 0; i < count; i++) {
				VideoViewHolder holder = (VideoViewHolder) listView.getChildAt(i).getTag();
				if (holder != null && holder.videoId == videoId) {
					// fade out the progress bar, then fade in the artwork
					ProgressBar progress = holder.progress;
					com.nineoldandroids.view.ViewPropertyAnimator.animate(progress).alpha(0.0F).setDuration(animationDuration)
						.setListener(new ProgressHideListener(this, progress));
					// The drawable is scaled to itemSize and inset by itemInset so it fills the
					// default row size; when nothing is found, folderIcon is shown instead.
					ArtDrawableResult art = ArtworkCache.getFolderDrawableScaled(activity,
						Long.valueOf(videoId), itemSize, itemSize);
					if (art.drawable != null) {
						holder.iconSecondary.setBackgroundDrawable(
							new InsetDrawable(art.drawable, itemInset));
					} else {
						holder.iconSecondary.setBackgroundDrawable(folderIcon);
					}
					holder.iconSecondary.setVisibility(View.VISIBLE);
					com.nineoldandroids.view.ViewPropertyAnimator.animate(holder.iconSecondary).alpha(1.0F).setDuration(animationDuration)
						.setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
					return;
				}
			}
		}
	}

	final void createSelectionMenu(Menu menu, boolean singleVideo, long videoId) {
		// Cleared first so that calling this again for the same action mode does not add duplicate
		// items.
		menu.clear();
		menu.add(0, VIDEO_MENU_PLAY_SELECTION, 0, R.string.play_selection)
			.setIcon(iconSet.getPlayIcon())
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, VIDEO_MENU_ADD_FAVORITES, 0, R.string.add_to_favorites)
			.setIcon(iconSet.getFavIcon())
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Details and search need one real video, and an id of -1 means no video is selected.
		if (singleVideo && videoId != -1) {
			menu.add(0, VIDEO_MENU_SHOW_DETAILS, 0, R.string.view_details)
				.setIcon(iconSet.getViewDetailsIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (singleVideo && videoId != -1) {
			menu.add(0, VIDEO_MENU_FIND_VIDEO, 0, R.string.search_title)
				.setIcon(iconSet.getSearchIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, VIDEO_MENU_DELETE_ITEM, 0, R.string.delete_item)
			.setIcon(iconSet.getDeleteIcon())
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	/**
	 * Returns false for ids it does not handle. It finishes the action mode after each handled
	 * item except delete, which returns early so the selection survives until the dialog answers.
	 */
	final boolean handleMenuItem(MenuItem item) {
		boolean retval = true;
		switch(item.getItemId()) {
			case VIDEO_MENU_PLAY_SELECTION:
				// Exactly one video and no folders plays that video by selectedVideoId with its
				// MIME type; any other mix expands folders into ids and starts at index 0.
				if (selectedVideoPositions.length == 1
						&& selectedFolderPositions.length == 0) {
					playVideo(selectedVideoId, selectedMimeType);
				} else {
					playVideos(getSelectedIds(), 0);
				}
				break;
			case VIDEO_MENU_DELETE_ITEM:
			{
				String description;
				if (selectedVideoPositions.length == 1
						&& selectedFolderPositions.length == 0) {
					description = String.format(getString(R.string.delete_video_desc),
							selectedTitle);
				} else {
					// Counts folder contents, not rows: two folders holding 3 and 4 videos plus
					// one checked video gives 8.
					int videoCount = countSelectedVideos();
					description = resources.getQuantityString(
						R.plurals.Nvideosdelete_desc,
						videoCount, videoCount);
					description += getString(R.string.delete_video_multiple_warning);
				}
				DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(
					iconSet, description);
				dialog.setTargetFragment(this, 0);
				dialog.show(activity.getSupportFragmentManager(),
					"DeleteItemsFragment");
				// the action mode stays open until the deletion is confirmed
				return retval;
			}
			case VIDEO_MENU_SHOW_DETAILS:
			{
				VideoDetailsDialog dialog = VideoDetailsDialog.newInstance(
					iconSet, selectedVideoId);
				dialog.show(activity.getSupportFragmentManager(),
					"ViewVideoDetailsFragment");
				break;
			}
			case VIDEO_MENU_FIND_VIDEO:
				String plaintext = selectedTitle;
				@SuppressWarnings("deprecation")
				Intent mediaSearchIntent = new Intent();
				mediaSearchIntent.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
				mediaSearchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mediaSearchIntent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, (CharSequence) plaintext);
				mediaSearchIntent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "video/*");
				plaintext = getString(R.string.mediasearch, plaintext);
				// The title goes both as the media title and as the search query, and the chooser
				// caption wraps it in the mediasearch string.
				mediaSearchIntent.putExtra(SearchManager.QUERY, selectedTitle);
				startActivity(Intent.createChooser(mediaSearchIntent, plaintext));
				break;
			case VIDEO_MENU_ADD_FAVORITES:
			{
				// Folder paths are expanded through foldersToCursor, and the checked videos are
				// copied into a MatrixCursor with the same three column names, so the MergeCursor
				// (folders first) can be read by those names in one loop.
				com.lanbetor.music.cache.ArtworkCache favorites = com.lanbetor.music.cache.ArtworkCache.getInstance(activity);
				Cursor videos;
				if (cursor != null) {
					int pathColumn = cursor.getColumnIndexOrThrow(
						MediaStore.Video.Media.DATA);
					String[] folderPaths = new String[selectedFolderPositions.length];
					for (int i = 0; i < selectedFolderPositions.length; i++) {
						cursor.moveToPosition(selectedFolderPositions[i]);
						folderPaths[i] = cursor.getString(pathColumn);
					}
					Cursor folderVideos = MusicUtils.foldersToCursor(activity, folderPaths);
					int idColumn = cursor.getColumnIndexOrThrow("VIDEO_ID");
					int nameColumn = cursor.getColumnIndexOrThrow("FILE_NAME");
					int videoLength = selectedVideoPositions.length;
					MatrixCursor selectedVideos = new MatrixCursor(new String[] {
						MediaStore.Video.Media._ID,
						MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.TITLE
					});
					for (int i = 0; i < videoLength; i++) {
						cursor.moveToPosition(selectedVideoPositions[i]);
						selectedVideos.addRow(new Object[] {
							Long.valueOf(cursor.getLong(idColumn)),
							cursor.getString(pathColumn),
							cursor.getString(nameColumn)
						});
					}
					if (folderVideos != null) {
						videos = new MergeCursor(new Cursor[] {folderVideos, selectedVideos});
					} else {
						videos = selectedVideos;
					}
				} else {
					videos = null;
				}
				if (videos != null) {
					int idColumn = videos.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
					int pathColumn = videos.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					int titleColumn = videos.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
					// Rewinds before the loop so that moveToNext lands on the first row; the count
					// is taken before the loop for the toast.
					videos.moveToPosition(-1);
					int count = videos.getCount();
					while (videos.moveToNext()) {
						long id = videos.getLong(idColumn);
						String path = videos.getString(pathColumn);
						String title = videos.getString(titleColumn);
						// Each video is added with type -6 and -1 for the two trailing values; the
						// host is told of the change after every single row.
						favorites.addItem(-6, title, id, path, -1L, -1L);
						callbacks.onFavoritesChanged();
					}
					videos.close();
					String message = resources.getQuantityString(
						R.plurals.Nvideostofavorites, count, count);
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				retval = false;
				break;
		}
		if (actionMode != null) {
			actionMode.finish();
		}
		return retval;
	}

	// Arrays.copyOf is only available from API 9
	static long[] copyOf(long[] ids, int newLength) {
		long[] copy;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			copy = Arrays.copyOf(ids, newLength);
		} else {
			copy = new long[newLength];
			System.arraycopy(ids, 0, copy, 0,
				newLength > ids.length ? ids.length : newLength);
		}
		return copy;
	}

	/**
	 * Matches every video under the folder, subfolders included, with a non-empty title, sorted by
	 * title; each space-separated query term adds one more DATA LIKE clause, all joined with AND.
	 */
	static Cursor queryVideos(Context context, File folder, String query) {
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Video.Media.DATA + " LIKE ?");
		where.append(" AND ");
		where.append(MediaStore.Video.Media.TITLE + " != ''");

		String folderPathString =  folder.getPath();
		// The trailing separator keeps a folder such as /Movies from also matching /Movies2. With
		// query "cat dog" the arguments become "/sdcard/Movies/%", "%cat%" and "%dog%" against
		// three LIKE clauses.
		if (!folderPathString.endsWith(File.separator)) {
			folderPathString += File.separator;
		}

		String[] selectionArgs;
		if (query != null) {
			String[] terms = query.split(" ");
			selectionArgs = new String[terms.length + 1];
			selectionArgs[0] = folderPathString + '%';
			for(int i = 0; i < terms.length; i++) {
				selectionArgs[i + 1] = '%' + terms[i] + '%';
			}
			for (int i = 0; i < terms.length; i++) {
				where.append(" AND ");
				where.append(MediaStore.Video.Media.DATA);
				where.append(" LIKE ?");
			}
		} else {
			selectionArgs = new String[] {folderPathString + '%'};
		}

		return MusicUtils.query(context,
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
			videoProjection,
			where.toString(), selectionArgs,
			MediaStore.Video.Media.TITLE);
	}

	/**
	 * During a reload, when fewer rows are visible than the cursor holds, pendingScroll is raised.
	 * The saved spot is applied only once after each restore or pop; later calls scroll to the
	 * top.
	 */
	final void scrollToSaved(boolean cursorReloading) {
        if (cursorReloading && listView.getLastVisiblePosition()
				- listView.getFirstVisiblePosition() < cursor.getCount()) {
			pendingScroll = true;
		}
		if (scrollRestorable && !scrollRestored) {
			listView.setSelectionFromTop(scrollPosition, scrollTop);
			scrollRestored  = true;
		} else {
			listView.setSelectionFromTop(0, 0);
		}
    }

	/**
	 * Pauses music as playVideo does, then passes the whole id array as "next" and the start index
	 * as "current"; pos must be a valid index into ids.
	 */
	final void playVideos(long[] ids, int pos) {
		IPlaybackService music = MusicUtils.service;
		if(music != null) {
			try {
				if(music.isPlaying()) {
					wasPlaying = true;
					music.pause();
				} else {
					wasPlaying = false;
				}
			} catch(Exception e) {
				wasPlaying = false;
			}
		}
		Intent intent = new Intent();
		intent.setClass(activity, VideoPlayerActivity.class);
		intent.setData(ContentUris.withAppendedId(
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ids[pos]));
		intent.putExtra("next", ids);
		intent.putExtra("current", pos);
		startActivity(intent);
	}

	/**
	 * Arguments start empty, so onCreate reads no "selectedfolder" and takes the folder from
	 * settings, rootFolder or the storage root.
	 */
	public static VideoListFragment newInstance() {
		VideoListFragment fragment = new VideoListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private void loadSettings() {
		showTitles = settings.isDisplayTitleVidTag();
		playNextVideo = settings.isPlayNextVideo();
	}

	/**
	 * An empty stack leaves the scroll spot unchanged; otherwise the popped position and offset
	 * (null turns into 0) are staged, and clearing scrollRestored lets the next scrollToSaved
	 * apply them.
	 */
	final void popScrollState() {
		Integer saved = (Integer) positionStack.poll();
		if(saved != null) {
			scrollPosition = saved;
			saved = (Integer) offsetStack.poll();
			scrollTop = (saved != null) ? saved : 0;
			scrollRestored = false;
		}
	}

	/**
	 * Records the first visible position and the top offset of the first child, or null when the
	 * list has no children, keeping both stacks the same length.
	 */
	final void pushScrollState() {
		positionStack.addFirst(listView.getFirstVisiblePosition());
		View head = listView.getChildAt(0);
		if (head != null) {
			offsetStack.addFirst(head.getTop());
		} else {
			offsetStack.addFirst(null);
		}
	}

	/**
	 * countSelectedVideos returns -1 when there is no cursor; the last known numVideos is then
	 * shown instead. actionMode must be open.
	 */
	final void updateSelection() {
		selectedVideoPositions = adapter.getCheckedVideoPositions();
		selectedFolderPositions = adapter.getCheckedFolderPositions();
		int checked = countSelectedVideos();
		if (checked != -1) {
			numVideos = checked;
		} else {
			checked = numVideos;
		}
		String title = resources.getQuantityString(
			R.plurals.Nvideosselected, checked, checked);
		actionMode.setTitle(title);
	}

	/**
	 * A filter with no matches gets the "no results for" text plus a spelling hint; an unfiltered
	 * empty folder gets the no-videos text instead.
	 */
	final void showEmptyState() {
		if(filterQuery != null) {
			String filterText = String.format(
				this.getString(R.string.empty_results),
				this.filterQuery);
			String anotherText = getString(
				R.string.empty_check_spelling);
			setEmptyView(iconSet.getFlagIcon(),
				filterText, iconSet.getEmptyTextColor(),
				anotherText, iconSet.getEmptySubtextColor());
			return;
		} else {
			String sameFilterText = getString(R.string.empty_videos);
			String emptyViewText = getString(R.string.empty_transfer_music);
			setEmptyView(iconSet.getFlagIcon(),
				sameFilterText, iconSet.getEmptyTextColor(),
				emptyViewText, iconSet.getEmptySubtextColor());
		}
	}

	/**
	 * Checked videos come first, then the ids of every folder path: two checked videos and a
	 * folder of three give five ids, the folder's at indexes 2 to 4. Returns null when there is no
	 * cursor.
	 */
	private long[] getSelectedIds() {
		long[] selection = null;
		if (cursor != null) {
			int pathColumn = cursor.getColumnIndexOrThrow(
				MediaStore.Video.Media.DATA);
			String[] folderPaths = new String[selectedFolderPositions.length];
			for (int i = 0; i < selectedFolderPositions.length; i++) {
				cursor.moveToPosition(selectedFolderPositions[i]);
				folderPaths[i] = cursor.getString(pathColumn);
			}

			long[] folderIds = MusicUtils.pathsToIds(activity, folderPaths);
			int idColumn = cursor.getColumnIndexOrThrow("VIDEO_ID");
			int videoLength = selectedVideoPositions.length;
			long[] trackIds = new long[videoLength];
			for (int i = 0; i < videoLength; i++) {
				cursor.moveToPosition(selectedVideoPositions[i]);
				trackIds[i] = cursor.getLong(idColumn);
			}

			int ownCount = videoLength;
			int folderCount = ((folderIds == null) ? 0 : folderIds.length);
			selection = new long[ownCount + folderCount];
			System.arraycopy(trackIds, 0, selection, 0, ownCount);
			if (folderIds != null) {
				System.arraycopy(folderIds, 0, selection, ownCount, folderIds.length);
			}
		}
		return selection;
	}

	/**
	 * Adds NUMBER_VIDEOS of each checked folder to the number of checked videos; -1 means no
	 * cursor was loaded.
	 */
	private int countSelectedVideos() {
		int checked = -1;
		if (cursor != null) {
			int folderTotal = 0;
			int videoCountColumn = cursor.getColumnIndexOrThrow("NUMBER_VIDEOS");

			for (int i = 0; i < selectedFolderPositions.length; i++) {
				cursor.moveToPosition(selectedFolderPositions[i]);
				folderTotal += cursor.getInt(videoCountColumn);
			}

			checked = folderTotal + selectedVideoPositions.length;
		}
		return checked;
	}

	/**
	 * Posts a single RefreshRunnable only when content may be shown, both icons are loaded and a
	 * cursor exists. While refreshPosted is set, later calls return false, and the result is true
	 * only when this call posted.
	 */
	final boolean refreshIfReady() {
		boolean retVal = false;
		if(showContent
		&& !refreshPosted
		&& defaultArtwork != null
		&& folderIcon != null
		&& cursor != null) {
			retVal = refreshPosted = true;
			listView.post(new RefreshRunnable(this));
		}
		return retVal;
	}

	@Override
	public final void onTrackUpdate(int state, long duration, long position,
			long videoId, String title) {
		// The title is not part of the change test; any change in state, duration, position or id
		// is stored and the visible rows are rebound.
		if(state != playerState
		|| duration != playingDuration
		|| position != playingPosition
		|| videoId != playingVideoId) {
			playerState = state;
			playingDuration = duration;
			playingPosition = position;
			playingVideoId = videoId;
			playingTitle = title;
			if(listView != null) {
				listView.invalidateViews();
			}
		}
	}

	/**
	 * Ignored until the adapter exists. If a refresh was posted earlier and this call posts none,
	 * the saved scroll is applied directly as a reload.
	 */
	public final void setCursor(Cursor newCursor) {
		if (adapter != null) {
			cursor = newCursor;
			adapter.swapCursor(newCursor);
			if (newCursor != null) {
				// makes the cursor fill its window
				newCursor.getCount();
			}
			callbacks.updateActionBar(
				this, filterQuery);
			if(!refreshIfReady()
			&&  refreshPosted) {
				scrollToSaved(true);
			}
			cursorLoaded = true;
		}
	}

	@Override
	public final void setCommand(String command) {
		// An empty command counts as no filter. The loader restarts only when the filter changes:
		// null to null or "cat" to "cat" do nothing, while "cat" to null clears the filter.
		if(TextUtils.isEmpty(command)) {
			command = null;
		}
		if((command != null
		||  filterQuery != null)
		&& (command == null
		||  !command.equals(filterQuery))) {
			filterQuery = command;
			showEmptyState();
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
		}
	}

	@Override
	public final String[] getPlaylistNames() {
		// Before the first cursor arrives the title is the working text; afterwards it is the
		// folder name with a leading slash.
		return (cursor == null)
				? new String[] { getString(R.string.working_videos) }
				: new String[] { '/' + currentFolder.getName(), null };
	}

	/**
	 * Climbs one level unless the folder has no parent or is rootFolder itself, restores the
	 * parent's scroll spot and reloads; returns whether it moved.
	 */
	@Override
	public final boolean navigateUp() {
		boolean retVal = false;
		if(currentFolder != null) {
			File parent = currentFolder.getParentFile();
			if(parent != null
			&&(rootFolder == null
			|| !rootFolder.getAbsolutePath().equals(
					currentFolder.getAbsolutePath()))) {
				retVal = true;
				currentFolder = parent;
				popScrollState();
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			}
		}
		return retVal;
	}

	@Override
	public final int getFilterHint() {
		return R.string.filter_videos;
	}

	/**
	 * An earlier worker is removed before the new one is added under the same tag, so
	 * onActivityCreated finds a single worker. The ids are read before the action mode finishes.
	 */
	@Override
	public final void onConfirmed() {
		if(deleteWorker != null) {
			activity.getSupportFragmentManager()
				.beginTransaction().remove(deleteWorker).commit();
		}
		long[] ids = getSelectedIds();
		DeleteFragment deleteFragment = new DeleteFragment();
		Bundle args = new Bundle();
		args.putString("type", "video");
		args.putLongArray("ids", ids);
		deleteFragment.setArguments(args);
		deleteWorker =  deleteFragment;
		deleteWorker.setTargetFragment(this, 0);
		activity.getSupportFragmentManager()
			.beginTransaction().add(deleteWorker, "DeleteItemsWorker").commit();
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public final void skipProgress() {
		showContent = true;
		refreshIfReady();
	}

	@Override
	public final void perform() {
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	/**
	 * The scan receiver needs the file data scheme because these broadcasts carry file URIs, and
	 * onDestroyView unregisters it. Each background task is started once per instance; from
	 * Honeycomb on, artwork loading uses the thread pool, not the serial executor.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public final void onActivityCreated(Bundle icicle) {
		super.onActivityCreated(icicle);

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction("com.tbig.lanbetor.tageditor.actionmediatagmodified");
		intentFilter.addDataScheme("file");
		activity.registerReceiver(mediaScanReceiver, intentFilter);

		cursorLoaded = false;
		listView = getListView();
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFadingEdgeLength(0);

		listView.setOnScrollListener(scrollListener);

		iconSet = ((ViewFactoryProvider)activity).getViewFactory();
		ProgressBar progressBar = (ProgressBar) getView().findViewById(android.R.id.progress);
		progressBar.setIndeterminateDrawable(iconSet.getProgressDrawable());

		if (thumbnailTask == null) {
			thumbnailTask = new ArtworkLoadTask(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				thumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				thumbnailTask.execute();
			}
		}

		if (videoCountTask == null) {
			videoCountTask = new VideoCountTask(activity,
				rootFolder == null ? null : rootFolder.getPath(),
				new IntegerCallback(this));
			videoCountTask.execute();
		}

		// A fresh empty adapter is made and the list hidden unless content is shown and a refresh
		// was already posted.
		if (!showContent || !refreshPosted) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				adapter = new VideoCursorAdapter(
					this, new String[] {}, new int[] {}, (byte) 0);
			} else {
				adapter = new VideoCursorAdapter(
					this, new String[] {}, new int[] {});
			}
			setListShown(false);
		}

		getLoaderManager().initLoader(0, null, loaderCallbacks);

		// On recreation the delete worker is reattached to this fragment, and a saved multi-select
		// reopens the action mode with the checked folders and videos from the saved position and
		// id arrays.
		if (icicle != null) {
			deleteWorker = (DeleteFragment)activity.getSupportFragmentManager().
					findFragmentByTag("DeleteItemsWorker");
			if(deleteWorker != null) {
				deleteWorker.setTargetFragment(this, 0);
			}
			if(icicle.getBoolean("multimode", false)) {
				actionMode = activity.startActionMode(actionModeCallback);
				adapter.toggleItems(
					icicle.getIntArray("fpos"),
					icicle.getLongArray("fids"));
				adapter.toggleCheckedVideos(
					icicle.getIntArray("spos"),
					icicle.getLongArray("sids"));
				actionMode.invalidate();
				updateSelection();
			}
		}
	}

	/**
	 * The host activity must implement TaskListener and ArtIntentListener; otherwise these casts
	 * throw ClassCastException.
	 */
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (SherlockFragmentActivity) activity;
		callbacks = (TaskListener)activity;
		artworkHost = (ArtIntentListener)activity;
		resources = activity.getResources();
		settings = PlayerSettings.create(this.activity, true);
	}

	/**
	 * Folder order: saved state or arguments, then the last folder from settings if it is still a
	 * directory, then rootFolder, then the storage root. A saved path that no longer exists is
	 * dropped.
	 */
	@Override
	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle args = getArguments();
		String path = null;
		if (icicle != null) {
			path = icicle.getString("selectedfolder");
			selectedVideoId = icicle.getLong("videoid", -1);
			selectedVideoPositions = icicle.getIntArray("selectedvideopos");
			selectedFolderPositions = icicle.getIntArray("selectedfolderpos");
			selectedMimeType = icicle.getString("mimetype");
			selectedTitle = icicle.getString("title");
			numVideos = icicle.getInt("numvideos");
			filterQuery = icicle.getString("filter");
			showContent = icicle.getBoolean("showcontent", false);
		} else {
			path = args.getString("selectedfolder");
		}

		if (path != null && !path.equals(""))
		{
			currentFolder = new File(path);
			if (! currentFolder.exists()) {
				currentFolder = null;
			}
		}
		scrollRestorable = true;
		loadSettings();
		settingsVersion = PlayerSettings.getChangeCount();
        if (currentFolder == null) {
			path = settings.getLastSelectedVideoFolder();
	        if (path != null) {
				File check = new File(path);
				if (check.exists() && check.isDirectory()) {
					currentFolder = check;
				}
	        }
	        if (currentFolder == null) {
	        	currentFolder = rootFolder;
	        }
	        if (currentFolder == null) {
	        	currentFolder = MusicUtils.getStorageRoot(activity);
	        }
		}

		int defaultSize = resources.getDimensionPixelSize(
			R.dimen.default_list_dimen);
		itemSize = resources.getDimensionPixelSize(R.dimen.video_list_dimen);
		// Half the gap between the two row sizes, used as the artwork inset: a default size of 64
		// px and an item size of 48 px give 8 px on each side.
		itemInset = (defaultSize - itemSize) / 2;
		animationDuration = resources.getInteger(
			android.R.integer.config_mediumAnimTime);

		this.setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		iconSet = ((ViewFactoryProvider)activity).getViewFactory();

		menu.add(2, VIDEO_MENU_PLAY_ALL,
			202, R.string.play_all
			).setIcon(iconSet.getPlayClipIcon())
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(2, VIDEO_MENU_SHUFFLE_ALL,
			203, R.string.shuffle_all
			).setIcon(iconSet.getMenuShuffleIcon())
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater,container,savedInstanceState);
	}

	/**
	 * Detaches the delete worker and cancels both tasks so that none of them calls back into a
	 * destroyed fragment.
	 */
	@Override
	public final void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if(deleteWorker != null) {
			deleteWorker.setTargetFragment(null, 0);
		}
		if (thumbnailTask != null) {
			thumbnailTask.cancel(true);
		}
		if (videoCountTask != null) {
			videoCountTask.cancel(true);
		}
		if (actionMode != null) {
			actionMode.finish();
		}
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		activity.unregisterReceiver(mediaScanReceiver);
		super.onDestroyView();
	}

	/**
	 * Needs a loaded, non-empty list. It queries again with the current folder and filter, so
	 * videos in subfolders are included too.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		switch(item.getItemId()) {
		case VIDEO_MENU_PLAY_ALL:
		case VIDEO_MENU_SHUFFLE_ALL:
			if(cursor != null
			&& cursor.getCount() > 0) {
				retval = true;
				Cursor videos = queryVideos(activity, currentFolder, filterQuery);
				long[] ids = null;
				if (videos != null) {
					ids = new long[videos.getCount()];
					for (int i = 0; videos.moveToNext(); i++) {
						ids[i] = videos.getLong(0);
					}
					if (item.getItemId() == VIDEO_MENU_SHUFFLE_ALL) {
						Random rand =  new Random();
						// Fisher-Yates shuffle: each step swaps the last unshuffled slot with a
						// random one at or before it, e.g. with 3 ids, i=3 picks from 0..2, then
						// i=2 picks from 0..1.
						for (int i = ids.length; i > 1; i--) {
							int j = rand.nextInt(i);
							long tmp = ids[j];
							ids[j] = ids[i - 1];
							ids[i - 1] = tmp;
						}
					}
					playVideos(ids, 0);
				}
				if (videos != null) {
					videos.close();
				}
			}
		}
		return retval;
	}

	/**
	 * Saves the first visible row and its top offset into the static scroll fields, and the folder
	 * into settings; currentFolder must not be null here.
	 */
	@Override
	public final void onPause() {
		activity.unregisterReceiver(artUpdateReceiver);
		if(scrollRestorable) {
			if(listView != null) {
				scrollPosition = listView.getFirstVisiblePosition();
				View head = listView.getChildAt(0);
				if (head != null) {
					scrollTop = head.getTop();
				} else {
					scrollTop = 0;
				}
			}
			settings.setLastSelectedVideoFolder(currentFolder.getPath());
		}
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();

        final IntentFilter artUpdateFilter = new IntentFilter();
        artUpdateFilter.addAction("com.tbig.lanbetor.videoartupdate");
        activity.registerReceiver(artUpdateReceiver, artUpdateFilter);

        IPlaybackService music = MusicUtils.service;
		// Music paused by playVideo or playVideos is restarted here; wasPlaying is cleared even
		// when the service call fails.
		if(music != null
		&& wasPlaying) {
			try {
				music.play();
				wasPlaying = false;
			} catch (Exception e) {
				wasPlaying = false;
			}
		}

		// Settings are read again only when the global change count has moved since the last read.
		int version = settingsVersion;
		settingsVersion = PlayerSettings.getChangeCount();
		if(version != settingsVersion) {
			loadSettings();
		}
	}

	/**
	 * Keys here must match the ones read in onCreate and onActivityCreated; the selection arrays
	 * are saved only when an adapter exists.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putString("selectedfolder", currentFolder.getPath());
		outState.putLong("videoid", selectedVideoId);
		outState.putInt("numvideos", numVideos);
		outState.putString("mimetype", selectedMimeType);
		outState.putString("title", selectedTitle);
		if(adapter != null) {
			outState.putBoolean(
				"multimode", adapter.isSelectionMode());
			outState.putLongArray(
				"fids",
				adapter.getCheckedFolderIds());
			outState.putIntArray(
				"fpos", adapter.getCheckedFolderPositions());
			outState.putLongArray(
				"sids",
				adapter.getCheckedVideoIds());
			outState.putIntArray(
				"spos", adapter.getCheckedVideoPositions());
			outState.putIntArray(
				"selectedvideopos", selectedVideoPositions);
			outState.putIntArray(
				"selectedfolderpos", selectedFolderPositions);
		}
		outState.putString("filter", filterQuery);
		outState.putBoolean("showcontent", showContent);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The listeners and callbacks below are built when the fragment is constructed and each keeps
	 * a reference to it.
	 */
	private final AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

	final ActionMode.Callback actionModeCallback = new MultiSelectCallback(this);

	private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	/**
	 * Raised by scrollToSaved during a reload when the cursor holds more rows than are visible.
	 */
	boolean pendingScroll;

	private final AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

	final LoaderManager.LoaderCallbacks loaderCallbacks = new VideoLoaderCallbacks(this);

	private final BroadcastReceiver mediaScanReceiver = new MediaUnmountReceiver(this);
}
