/*
 * Plays one video full screen in a StretchVideoView. The launch URI is resolved to a media-store
 * entry for its file path, title and saved bookmark, and the activity finishes when no entry
 * matches. Playback resumes from the bookmark with a sidecar subtitle and the saved scaling mode
 * and orientation, and pausing writes the position back as the bookmark. Touches show the action
 * bar and re-arm a delayed message to ControlsHideHandler. A "next" id array with a "current"
 * index installs a completion listener for moving through a list.
 */
package com.lanbetor.music.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.ScalingListener;
import com.lanbetor.music.dialogs.VideoScalingDialog;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.widgets.StretchVideoView;

import java.io.File;
import java.io.FileInputStream;

public class VideoPlayerActivity extends SherlockFragmentActivity
		implements MediaPlayer.OnInfoListener, View.OnTouchListener, ScalingListener {

	private static String TAG = "VideoPlayerActivity";
	
	/**
	 * Message 0 goes out 4000 ms after start and 3000 ms after each touch that shows the action
	 * bar; a touch first removes any pending message.
	 */
	private final Handler handler = new ControlsHideHandler(this);
	
	StretchVideoView surfaceView;
	
	private Uri videoUri;
	private String filePath;
	private String title;
	/**
	 * Saved position in milliseconds; 0 means the video starts from the beginning.
	 */
	private int bookmark;
	private int scalingMode;
	/**
	 * Both come from intent extras and are null and -1 when those extras are absent.
	 */
	long[] nextIds;
	int currentIndex;
	
	private String orientationPref;
	
	ActionBar actionBar;
	private PlayerSettings settings;
	private SkinHelper playerHelper;
	
	private MediaController mediaController;
	
	// Attaches an .srt file lying next to the video as subtitle source
	final void loadSubtitle() {
		// Subtitle sources need KITKAT, and only a file path can locate the sidecar file. Example:
		// /v/a.mp4 looks for /v/a.srt; a file name without a dot is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && filePath != null) {
			int subtitleIndex = filePath.lastIndexOf('.');
			// The dot must follow the last slash, so a dot in a folder name is not taken as an
			// extension. Example: "/v.d/a" gets no subtitle.
			if (subtitleIndex != -1 && subtitleIndex > filePath.lastIndexOf('/')) {
				String subtitlePath = filePath.substring(0, subtitleIndex) + ".srt";
				File subtitleFile = new File(subtitlePath);
				if (subtitleFile.exists()) {
					try {
						MediaFormat format = new MediaFormat();
						format.setString(MediaFormat.KEY_MIME, "application/x-subrip");
						format.setString(MediaFormat.KEY_LANGUAGE, "und");
						surfaceView.addSubtitleSource(new FileInputStream(subtitleFile), format);
					} catch (Exception e) {
						// A failure, including opening the stream, is logged and playback goes on
						// without subtitles.
						Log.e(TAG, "Failed to set subtitle: ", e);
					}
				}
			}
		}
	}
	
	/**
	 * A URI under the external video collection is queried directly; any other URI is taken as a
	 * file path, matched against the DATA column and replaced by its entry's content URI. videoUri
	 * stays null when no row matches, and onCreate then finishes.
	 */
	final void loadVideoInfo(Uri videoUri) {
		String videosUri = Video.Media.EXTERNAL_CONTENT_URI.toString();
		if (videoUri.toString().startsWith(videosUri)) {
			ContentResolver resolver = getContentResolver();
			Cursor cursor = resolver.query(videoUri, 
					new String[] {  Video.Media.DATA, 
									Video.Media.TITLE,
									Video.Media.BOOKMARK }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					this.videoUri = videoUri;
					this.filePath = cursor.getString(0);
					this.title = cursor.getString(1);
					this.bookmark = cursor.getInt(2);
				}
				cursor.close();
			}
		} else {
			String path = videoUri.getPath();
			if (path != null) {
				ContentResolver resolver = getContentResolver();
				Cursor cursor = resolver.query(Video.Media.EXTERNAL_CONTENT_URI,
						new String[] {  Video.Media._ID,
										Video.Media.TITLE,
										Video.Media.BOOKMARK }, 
					Video.Media.DATA + "=?", new String[] { path }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						this.videoUri = Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
							.appendPath(String.valueOf(cursor.getLong(0)))
							.build();
						this.filePath = path;
						this.title = cursor.getString(1);
						this.bookmark = cursor.getInt(2);
					}
					cursor.close();
				}			
			}
		}
	}
	
	@Override
	public final void onOptionSelected(int option) {
		// Kept in scalingMode so the scaling dialog reopens with the current choice.
		scalingMode = option;
		surfaceView.changeScalingMode(option);
		settings.setVideoScalingMode(option);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Uri dataUri = intent.getData();
		if (dataUri == null) {
			finish();
		} else {
			loadVideoInfo(dataUri);
		}
		// finish() does not return, so a null data URI falls through to here with videoUri still
		// null and finishes again without setting up playback.
		if (videoUri == null) {
			finish();
		} else {
			nextIds = intent.getLongArrayExtra("next");
			currentIndex = intent.getIntExtra("current", -1);
			
			getWindow().setFormat(PixelFormat.RGBA_8888);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			settings = PlayerSettings.create(this, true);
			playerHelper = new SkinHelper(this, settings);
			
			playerHelper.applyVideoTheme(this);
			actionBar = getSupportActionBar();
			actionBar.setLogo(playerHelper.getVideoIcon());		
			actionBar.setTitle(title);
			handler.sendEmptyMessageDelayed(0, 4000);
			orientationPref = settings.getVideoOrientation();
			// Any other saved value leaves the orientation to the system.
			if ("video_orientation_landscape".equals(orientationPref)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if ("video_orientation_portrait".equals(orientationPref)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			scalingMode = settings.getVideoScalingMode();
			
			surfaceView = (StretchVideoView) findViewById(R.id.surface_view);
			surfaceView.setOnTouchListener(this);
			mediaController = new MediaController(this);
			mediaController.setOnTouchListener(this);
			surfaceView.setMediaController(mediaController);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				surfaceView.setOnInfoListener(this);
			}
			surfaceView.setScalingMode(scalingMode);
			surfaceView.setVideoURI(dataUri);
			loadSubtitle();
			// A bookmark of 0 needs no seek.
			if (bookmark != 0) {
				surfaceView.seekTo(bookmark);
			}
			surfaceView.requestFocus();
			surfaceView.start();
			
			// Advancing needs a non-empty id list and a known index; otherwise playback just stops
			// at the end.
			if (nextIds != null && nextIds.length > 0 && currentIndex != -1) {
				surfaceView.setOnCompletionListener(
						new PlaybackCompletionListener(this));
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		
		menu.add(Menu.FIRST, 78, 101, R.string.video_scaling)
		.setIcon(R.drawable.ic_action_scaling_dark)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(3, 79, 302, R.string.video_scaling)
		.setIcon(R.drawable.ic_action_rotate_dark)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE) {
			Toast.makeText(this, getString(R.string.video_subtitle_unsupported), Toast.LENGTH_LONG).show();
		}
		// Reports every info event as handled; only unsupported subtitles produce a toast.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 78:
			VideoScalingDialog.newInstance(playerHelper, scalingMode)
				.show(getSupportFragmentManager(), "VideoScaleFragment");
			break;
			
		case 79:
			// Any state other than landscape, including no saved preference, switches to
			// landscape.
			if ("video_orientation_landscape".equals(orientationPref)) {
				orientationPref = "video_orientation_portrait";
				settings.setVideoOrientation(orientationPref);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				orientationPref = "video_orientation_landscape";
				settings.setVideoOrientation(orientationPref);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		
		case android.R.id.home:
			finish();
			break;
			
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		
		// Store the position as bookmark, cleared when close to start or end
		if (videoUri != null) {
			int currentPosition = surfaceView.getCurrentPosition();
			// A bookmark is written only when the position moved more than 5000 ms from the stored
			// one, and within 5000 ms of either end it is cleared to 0. Example: at 3000 ms of a
			// 600000 ms video with bookmark 60000, 0 is written.
			if (Math.abs(currentPosition - bookmark) > 5000) {
				if (currentPosition < 5000 || 
					currentPosition > (surfaceView.getDuration() - 5000)) {
					currentPosition = 0;
				}
				ContentValues cv = new ContentValues();
				cv.put(Video.Media.BOOKMARK, currentPosition);
				getContentResolver().update(videoUri, cv, null, null);
			}
		}
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isstarted", true);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On the video surface a press hides the action bar while the media controller is showing,
		// and shows it with a fresh hide delay otherwise; touches on the controller always show
		// it.
		if (v == surfaceView) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (mediaController.isShowing()) {
					actionBar.hide();
				} else {
					actionBar.show();
					handler.removeCallbacksAndMessages(null);
					handler.sendEmptyMessageDelayed(0, 3000);
				}
			}
		} else {
			actionBar.show();
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(0, 3000);
		}
		// Returns false so the view's own touch handling still runs.
		return false;
	}

}
