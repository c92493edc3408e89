/*
 * Tag editor screen for either one track (trackId and trackPath) or a group of tracks (trackIds).
 * onCreate reads the intent extras and builds the form. It then either restores an EditRequest
 * kept across a configuration change, or starts a background tag read whose result returns through
 * TagLoadCallback.callBack or CommonTagLoadCallback.callBackCommon; both refill the form via
 * populateFields. Saving starts a commit task paired with a scan session stored in currentTask;
 * that session drives showProgress, and ScanResultHandler later ends the screen through
 * finish(modified, pendingOperations), which returns "success" and "num" extras. Every retained
 * helper holds an activity reference that onCreate re-attaches and onDestroy clears.
 */
package com.lanbetor.music.tageditor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.id3.AbstractID3v2Frame;
import org.jaudiotagger.tag.id3.framebody.FrameBodyCOMM;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.reference.GenreTypes;

import java.util.List;

public class EditActivity extends SherlockFragmentActivity {
	/**
	 * -1 unless the screen edits a single track; ArtworkUpdateTask reads this field directly.
	 */
	long trackId;
	/**
	 * Non-null selects group mode: title and lyrics are hidden and per-field checkboxes are shown.
	 */
	private long[] trackIds;
	String trackPath;
	/**
	 * title through lyrics start as intent extras and are replaced by populateFields once a file
	 * is loaded. tagEditorSave compares the form text against them to detect changes.
	 */
	private String title;
	private String album;
	String artist;
	private String albumArtist;
	String genre;
	private String year;
	private String trackNum;
	private String comment;
	private String lyrics;
	long albumId;
	long artistId;
	long genreId;
	/**
	 * Set by callBack or restored from EditRequest; null in group mode and until the single-track
	 * read finishes.
	 */
	private AudioFile audioFile;
	private EditText titleField;
	private EditText albumField;
	private EditText artistField;
	private EditText albumArtistField;
	private AutoCompleteTextView genreField;
	private EditText yearField;
	private EditText trackNumField;
	private EditText commentField;
	private EditText lyricsField;
	private CheckBox albumCheck;
	private CheckBox artistCheck;
	private CheckBox albumArtistCheck;
	private CheckBox genreCheck;
	private CheckBox yearCheck;
	private CheckBox trackNumCheck;
	private CheckBox commentCheck;
	private PlayerSettings settings;
	private SkinHelper theme;
	private TagLoadCallback loadCallback;
	private CommonTagLoadCallback commonLoadCallback;
    /**
     * The save session ScanResultHandler reads when it ends the edit; null until a save starts.
     */
    EditSession currentTask;
    private ProgressDialog progressDialog;
	View rootView;
	
	/**
	 * Messages with what == 1 end the edit; the scan sessions schedule and reschedule them.
	 */
	final Handler saveHandler = new ScanResultHandler(this);
	
	/**
	 * Matched in onActivityResult to take a persistable grant on the chosen folder.
	 */
	private final static int REQUEST_SDCARD_ACCESS = 42;
	
	static {
		// Runs once when the class loads, so the option is set before any tag read in this
		// process; onCreate sets it again.
		TagOptionSingleton.getInstance().setAndroid(true);
	}

	/**
	 * Each tag is read in its own try, so a failure on one field falls back to "" without losing
	 * the others. With no audioFile it only copies the current values (the intent extras) into the
	 * form.
	 */
	private void populateFields() {
		// Populate the form fields

		if (audioFile != null) {
			Tag helper = audioFile.getTagOrCreateAndSetDefault();
			// Title
			try {
				title = helper.getFirst(FieldKey.TITLE);
			} catch (Exception ex) {
				title = "";
			}

			// Album
			try {
				album = helper.getFirst(FieldKey.ALBUM);
			} catch (Exception ex) {
				album = "";
			}

			// Artist
			try {
				artist = helper.getFirst(FieldKey.ARTIST);
			} catch (Exception ex) {
				artist = "";
			}

			// Album Artist
			try {
				albumArtist = helper.getFirst(FieldKey.ALBUM_ARTIST);
			} catch (Exception ex) {
				albumArtist = "";
			}

			// Genre
			try {
				genre = helper.getFirst(FieldKey.GENRE);
			} catch (Exception ex) {
				genre = "";
			}

			// Comment
			try {
				// Among ID3v2 COMM frames, the one with an empty description is preferred.
				// Example: frames described "notes" and "" give the second frame's text. If only
				// described frames exist, found is still true and comment stays "". Only when no
				// ID3v2 frame is present does getFirst supply the value.
				comment = "";
				boolean found = false;
				List list = helper.getFields(FieldKey.COMMENT);
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						TagField f = (TagField) list.get(i);
						if (f instanceof AbstractID3v2Frame) {
							// A frame body of another type throws ClassCastException here, and the
							// catch below sets comment to "".
							FrameBodyCOMM body = (FrameBodyCOMM) ((AbstractID3v2Frame) f)
									.getBody();
							if ("".equals(body.getDescription())) {
								comment = body.getText();
								found = true;
								break;
							} else {
								found = true;
							}
						}
					}
				}

				if (!found) {
					comment = helper.getFirst(FieldKey.COMMENT);
				}
			} catch (Exception ex) {
				comment = "";
			}

			// Track
			try {
				trackNum = helper.getFirst(FieldKey.TRACK);
			} catch (Exception ex) {
				trackNum = "";
			}

			// Year
			try {
				year = helper.getFirst(FieldKey.YEAR);
			} catch (Exception ex) {
				year = "";
			}

			// Auto-format some of the fields, as needed
			try {
				// Normalises the track number: " 07" becomes "7". "3/12" is not an integer, so the
				// catch sets it to "".
				trackNum = String.valueOf(Integer.valueOf(trackNum.trim()));
			} catch (Exception ex) {
				trackNum = "";
			}
			// "1999" stays "1999". "1999-05-01" fails the first parse and yields "1999" from its
			// first four characters. A non-numeric value shorter than four characters throws in
			// substring, and the outer catch sets "".
			try {
				try {
					year = String.valueOf(Integer.valueOf(year.trim()));
				} catch (NumberFormatException ex) {
					// The Year field may hold a full date; read its first
					// four characters as the year.
					year = String.valueOf(Integer.valueOf(year.substring(0, 4)));
				}
			} catch (Exception ex) {
				year = "";
			}

			// Handle genres that are stored as numeric constants, e.g. "(17)"
			if (genre.startsWith("(")) {
				final int end = genre.indexOf(")");
				if (end != -1) {
					final String genreIdStr = genre.substring(1, end);

					try {
						int id = Integer.valueOf(genreIdStr);
						// Only ids 0 to 124 are translated. Any other id, or a non-number inside
						// the parentheses, keeps the raw text such as "(17)".
						if (id >= 0 && id < 125) {
							genre = GenreTypes.getInstanceOf().getValueForId(id);
						}
					} catch (Exception ex) {
						// ignore
					}
				}
			}

			// Lyrics
			try {
				lyrics = helper.getFirst(FieldKey.LYRICS);
			} catch (Exception ex) {
				lyrics = "";
			}
		}

		// Group mode: title and lyrics cannot be edited for several tracks at once.
		if (trackIds != null) {
			findViewById(R.id.tracktitlegroup).setVisibility(View.GONE);
			findViewById(R.id.tracklyricsgroup).setVisibility(View.GONE);
			albumCheck.setVisibility(View.VISIBLE);
			artistCheck.setVisibility(View.VISIBLE);
			albumArtistCheck.setVisibility(View.VISIBLE);
			genreCheck.setVisibility(View.VISIBLE);
			yearCheck.setVisibility(View.VISIBLE);
			trackNumCheck.setVisibility(View.VISIBLE);
			commentCheck.setVisibility(View.VISIBLE);
		} else if (lyrics != null) {
			lyricsField.setText(lyrics);
		}

		if (title != null) {
			titleField.setText(title);
		}
		if (album != null) {
			albumField.setText(album);
			// In group mode every field that already has a value starts checked, so saving writes
			// it unless the user unchecks it.
			if (trackIds != null) {
				albumCheck.setChecked(true);
			}
		}
		if (artist != null) {
			artistField.setText(artist);
			if (trackIds != null) {
				artistCheck.setChecked(true);
			}
		}
		if (albumArtist != null) {
			albumArtistField.setText(albumArtist);
			if (trackIds != null) {
				albumArtistCheck.setChecked(true);
			}
		}
		if (genre != null) {
			genreField.setText(genre);
			if (trackIds != null) {
				genreCheck.setChecked(true);
			}
		}
		if (year != null) {
			yearField.setText(year);
			if (trackIds != null) {
				yearCheck.setChecked(true);
			}
		}
		if (trackNum != null) {
			trackNumField.setText(trackNum);
			if (trackIds != null) {
				trackNumCheck.setChecked(true);
			}
		}
		if (comment != null) {
			commentField.setText(comment);		
			if (trackIds != null) {
				commentCheck.setChecked(true);
			}
		}
	}

	/**
	 * state 0 means writing tags and state 1 means updating MediaStore. The first call creates the
	 * dialog and later calls only change its message. progress is a percentage shown only when
	 * trackPath is null (group mode): for example, 25 fills the format string with "25%".
	 */
	final void showProgress(int state, int progress) {
		if (progressDialog == null) {
			if (state == 0) {
				if (trackPath != null) {
					progressDialog = ProgressDialog.show(this, "",
							getString(R.string.dialog_saving_tags), true,
							false);
				} else {
					progressDialog = ProgressDialog.show(this, "",
							String.format(
									getString(R.string.dialog_saving_progress_song_tags),
									progress + "%"), true, false);
				}
			} else if (state == 1) {
				progressDialog = ProgressDialog.show(this, "",
						getString(R.string.dialog_updating_mediastore), true,
						false);
			}
		} else {
			if (state == 0) {
				if (trackPath != null) {
					progressDialog.setMessage(getString(R.string.dialog_saving_tags));
				} else {
					progressDialog.setMessage(String.format(
							getString(R.string.dialog_saving_progress_song_tags),
							progress + "%"));
				}
			} else if (state == 1) {
				progressDialog.setMessage(getString(R.string.dialog_updating_mediastore));
			}
		}
	}

	/**
	 * Hides the soft keyboard for each form field before the screen closes or the save dialog
	 * appears.
	 */
	private void hideKeyboards() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		// Hide keyboards
		imm.hideSoftInputFromWindow(titleField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(albumField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(artistField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(albumArtistField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(genreField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(trackNumField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(yearField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(commentField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(lyricsField.getWindowToken(), 0);
	}

	/**
	 * Result of the single-track read. The callback is cleared first, so it is no longer retained
	 * across a configuration change. A null file means the read failed. On API 21+,
	 * WriteErrorDialog is shown only when no folder grant is persisted and FileWriteCheck.canWrite
	 * returns false for the file.
	 */
	public void callBack(AudioFile f) {
		loadCallback = null;
		if (f != null) {
			// Stored before populateFields, which reads tags from audioFile.
			audioFile = f;
			populateFields();
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				final List<UriPermission> list = getContentResolver()
						.getPersistedUriPermissions();
				if (list == null || list.size() == 0) {
					if (!FileWriteCheck.canWrite(audioFile.getFile())) {
						WriteErrorDialog.newInstance(theme, trackPath).show(getSupportFragmentManager(),
								"TagWriteErrorFragment");
					}
				}
			}

		} else {
			TrackErrorDialog.newInstance(theme, trackPath).show(getSupportFragmentManager(),
					"TagErrorFragment");
		}
	}

	/**
	 * Cleared first so the callback is no longer retained. populateFields runs with audioFile
	 * null, so it only shows the intent values and sets the checkboxes. Only the non-null values
	 * under "album", "artist", "album_artist", "genre" and "year" then replace the form text. A
	 * missing "write" key reads as false and so also shows the write error dialog.
	 */
	public void callBackCommon(Bundle result) {
		commonLoadCallback = null;
		populateFields();
		if (result != null) {
			final String album = result.getString("album");
			if (album != null) {
				albumField.setText(album);
			}
			final String artist = result.getString("artist");
			if (artist != null) {
				artistField.setText(artist);
			}
			final String albumArtist = result.getString("album_artist");
			if (albumArtist != null) {
				albumArtistField.setText(albumArtist);
			}
			final String genre = result.getString("genre");
			if (genre != null) {
				genreField.setText(genre);
			}
			final String year = result.getString("year");
			if (year != null) {
				yearField.setText(year);
			}
			
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				final boolean writable = result.getBoolean("write");
				if (!writable) {
					WriteErrorDialog.newInstance(theme, null).show(getSupportFragmentManager(),
							"TagWriteErrorFragment");
				}
			}
		}
	}

	/**
	 * Passes -1 as "num".
	 */
	public void finish(boolean modified) {
		finish(modified, -1);
	}
	
	/**
	 * Dismisses the dialog before finishing so its window is not left on a finishing activity. The
	 * result is always RESULT_OK; the caller tells outcomes apart by "success" and by the "num"
	 * count.
	 */
	public void finish(boolean modified, int pendingOperations) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		Intent result = new Intent();
		result.putExtra("success", modified);
		result.putExtra("num", pendingOperations);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * A persisted grant taken here makes later callBack calls skip the write check, since the
	 * persisted permission list is no longer empty.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case REQUEST_SDCARD_ACCESS:
				if (resultCode == Activity.RESULT_OK) {
					final Uri rootUri = data.getData();
					final ContentResolver contentResolver = getContentResolver();
					final int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
				                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
					
					contentResolver.takePersistableUriPermission(rootUri, flags);
					Log.i("EditActivity", "Added root folder to persistable Uri permissions: " + rootUri.toString());
					Toast.makeText(this, getString(R.string.edittrack_error_notify_success), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		// -1 marks an absent id throughout this class and in ArtworkUpdateTask.
		trackId = intent.getLongExtra("trackid", -1);
		trackIds = intent.getLongArrayExtra("trackids");
		trackPath = intent.getStringExtra("trackpath");
		title = intent.getStringExtra("tracktitle");
		album = intent.getStringExtra("trackalbum");
		artist = intent.getStringExtra("trackartist");
		albumArtist = intent.getStringExtra("trackalbumartist");
		genre = intent.getStringExtra("trackgenre");
		year = intent.getStringExtra("trackyear");
		trackNum = intent.getStringExtra("tracknum");
		comment = intent.getStringExtra("trackcomment");
		lyrics = intent.getStringExtra("tracklyrics");
		albumId = intent.getLongExtra("albumid", -1);
		artistId = intent.getLongExtra("artistid", -1);
		genreId = intent.getLongExtra("genreid", -1);

		boolean fullscreen = intent.getBooleanExtra("fullscreen", false);
		if (fullscreen) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		settings = PlayerSettings.create(this, false);
		theme = new SkinHelper(this, settings);
		theme.applyAllStyles(this);

		setContentView(R.layout.edit_tags);

		ActionBar actionBar = getSupportActionBar();
		// Same priority as ArtworkUpdateTask: album, then artist, then genre, otherwise the songs
		// icon.
		if (albumId != -1) {
			actionBar.setLogo(theme.getAlbumIcon());
		} else if (artistId != -1) {
			actionBar.setLogo(theme.getArtistIcon());
		} else if (genreId != -1) {
			actionBar.setLogo(theme.getGenreIcon());
		} else {
			actionBar.setLogo(theme.getSongsIcon());
		}
		actionBar.setTitle(R.string.tageditor_title);

		findViewById(R.id.separator).setBackgroundColor(
				theme.getThemeColor());
		TextView info = (TextView) findViewById(R.id.editinfo);
		if (trackId != -1) {
			info.setText(String.format(getString(R.string.tageditor_single),
					trackPath));
		} else if (trackIds != null) {
			info.setText(getString(R.string.tageditor_multiple));
		}

		titleField = (EditText) findViewById(R.id.tracktitle);
		albumField = (EditText) findViewById(R.id.trackalbum);
		artistField = (EditText) findViewById(R.id.trackartist);
		albumArtistField = (EditText) findViewById(R.id.trackalbumartist);
		genreField = (AutoCompleteTextView) findViewById(R.id.trackgenre);
		// Offers the library's genre names, alphabetically, as suggestions while typing.
		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.edit_dropdown_item, GenreTypes.getInstanceOf()
						.getAlphabeticalValueList());
		genreField.setAdapter(adapter);
		yearField = (EditText) findViewById(R.id.trackyear);
		trackNumField = (EditText) findViewById(R.id.tracknum);
		commentField = (EditText) findViewById(R.id.trackcomment);
		lyricsField = (EditText) findViewById(R.id.tracklyrics);
		albumCheck = (CheckBox) findViewById(R.id.trackalbum_check);
		artistCheck = (CheckBox) findViewById(R.id.trackartist_check);
		albumArtistCheck = (CheckBox) findViewById(R.id.trackalbumartist_check);
		genreCheck = (CheckBox) findViewById(R.id.trackgenre_check);
		yearCheck = (CheckBox) findViewById(R.id.trackyear_check);
		trackNumCheck = (CheckBox) findViewById(R.id.tracknum_check);
		commentCheck = (CheckBox) findViewById(R.id.trackcomment_check);

		TagOptionSingleton.getInstance().setAndroid(true);
		
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A non-null value means this is a recreation after a configuration change. At most one
		// retained helper is re-attached, checked in the order read callback, common callback,
		// save session. For a session, getProgress returns the stage and getMaxProgress the
		// percentage that showProgress expects.
		EditRequest lastRequest = (EditRequest) getLastCustomNonConfigurationInstance();
		if (lastRequest != null) {
			audioFile = lastRequest.audioFile;
			populateFields();
			if (lastRequest.options != null) {
				loadCallback = lastRequest.options;
				loadCallback.setActivity(this);
			} else if (lastRequest.host != null) {
				commonLoadCallback = lastRequest.host;
				commonLoadCallback.setActivity(this);
			} else if (lastRequest.session != null) {
			    currentTask = lastRequest.session;
				currentTask.setActivity(this);
				showProgress(currentTask.getProgress(), currentTask.getMaxProgress());
			}
		} else {
			// Shows the intent extras right away; the background read started next fills in the
			// file's values when it finishes.
			populateFields();
			if (trackId != -1) {
				loadCallback = new TagLoadCallback(this);
				TrackReadTagTask tagTask = new TrackReadTagTask(this,
						trackPath, loadCallback);
				tagTask.execute();
			} else if (trackIds != null) {
				commonLoadCallback = new CommonTagLoadCallback(this);
				TrackReadCommonTagsTask tagTask = new TrackReadCommonTagsTask(
						this, trackIds, commonLoadCallback);
				tagTask.execute();
			}
		}
		
		// Assigned before posting because ArtworkUpdateTask uses rootView; the posted task runs
		// later on the UI thread.
		rootView = findViewById(R.id.root);
		rootView.post(new ArtworkUpdateTask(this));
	}

	@Override
	public void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (currentTask != null) {
			currentTask.setActivity(null);
		}
		if (loadCallback != null) {
			loadCallback.setActivity(null);
		}
		if (commonLoadCallback != null) {
			commonLoadCallback.setActivity(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Restored as lastRequest in onCreate.
		return new EditRequest(this, audioFile, loadCallback,
				commonLoadCallback, currentTask);
	}

	// Called when a button is clicked
	public void tagEditorCancel(View view) {
		hideKeyboards();
		finish();
	}

	/**
	 * With a loaded file, single mode compares every field with its loaded value. If nothing
	 * changed, it finishes with success and 0 pending operations.
	 */
	public void tagEditorSave(View view) {
		hideKeyboards();

		if (audioFile != null) {
			// Save fields from form
			String titleValue = titleField.getText().toString();
			String albumValue = albumField.getText().toString();
			String artistValue = artistField.getText().toString();
			String albumArtistValue = albumArtistField.getText().toString();
			String genreValue = genreField.getText().toString();
			String yearValue = yearField.getText().toString();
			String trackNumValue = trackNumField.getText().toString();
			String commentValue = commentField.getText().toString();
			String lyricsValue = lyricsField.getText().toString();

			if (title.equals(titleValue) && album.equals(albumValue)
					&& artist.equals(artistValue)
					&& albumArtist.equals(albumArtistValue)
					&& genre.equals(genreValue) && trackNum.equals(trackNumValue)
					&& year.equals(yearValue) && comment.equals(commentValue)
					&& lyrics.equals(lyricsValue)) {
				// Nothing to do
				finish(true, 0);
			} else {
				// Progress -1 is not shown, because trackPath is set in single mode.
				showProgress(0, -1);
				MediaScanWaiter waiter = new MediaScanWaiter(this, trackPath);
				// Set before the commit starts so ScanResultHandler finds this session when its
				// message arrives.
				currentTask = waiter;
				TrackCommitTagTask commitTask = new TrackCommitTagTask(this,
						audioFile, trackId, title, titleValue, album,
						albumValue, artist, artistValue, albumArtist,
						albumArtistValue, genre, genreValue, year, yearValue,
						trackNum, trackNumValue, comment, commentValue, lyrics,
						lyricsValue, waiter);
				commitTask.execute();
			}
		} else if (trackIds != null) {
			// Save fields from form

			String albumValue = null;
			String artistValue = null;
			String albumArtistValue = null;
			String genreValue = null;
			String yearValue = null;
			String trackNumValue = null;
			String commentValue = null;

			if (albumCheck.isChecked()) {
				albumValue = albumField.getText().toString();
			}
			if (artistCheck.isChecked()) {
				artistValue = artistField.getText().toString();
			}
			if (albumArtistCheck.isChecked()) {
				albumArtistValue = albumArtistField.getText().toString();
			}
			if (genreCheck.isChecked()) {
				genreValue = genreField.getText().toString();
			}
			if (yearCheck.isChecked()) {
				yearValue = yearField.getText().toString();
			}
			if (trackNumCheck.isChecked()) {
				trackNumValue = trackNumField.getText().toString();
			}
			if (commentCheck.isChecked()) {
				commentValue = commentField.getText().toString();
			}

			if (albumValue == null && artistValue == null
					&& albumArtistValue == null && genreValue == null
					&& yearValue == null && trackNumValue == null
					&& commentValue == null) {
				// Nothing to do
				finish(true, 0);
			} else {
				// Opens the dialog at 0%; MultiTrackScanTask.onProgress raises the percentage.
				showProgress(0, 0);
				MultiTrackScanTask scanWaiter = new MultiTrackScanTask(this,
						trackIds);
				currentTask = scanWaiter;
				GroupCommitTagTask commitTask = new GroupCommitTagTask(this,
						trackIds, albumValue, artistValue, albumArtistValue,
						genreValue, yearValue, trackNumValue, commentValue,
						scanWaiter);
				commitTask.execute();
			}

		} else {
			// Neither a loaded file nor a track list: the screen closes with success false and num
			// -1.
			finish(false);
		}
	}
}
