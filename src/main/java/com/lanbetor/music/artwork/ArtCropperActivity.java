/*
 * Lets the user crop the artwork of one album, artist or genre and passes the cropped image to a
 * save fragment. onCreate reads ids and names from the launching intent, builds the screen,
 * connects the crop view, rotate button, fixed-aspect toggle and the two aspect seek bars to their
 * listeners, then loads the source bitmap through createCropBitmap. Every branch tests album, then
 * artist, then genre, and -1 means the id was not supplied, so the first id present decides the
 * title, logo, source image and save target. artEditorSave crops, writes a temporary file and adds
 * an ArtworkSaveFragment tagged "SaveArtWorker"; failures finish with a "success" extra of false.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.edmodo.cropper.CropImageView;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

import java.io.File;

public class ArtCropperActivity extends SherlockFragmentActivity {

	/**
	 * Both start at 10, the same 10:10 ratio onCreate gives the crop view; they are
	 * package-visible, not private.
	 */
	int aspectRatioX = 10;
	int aspectRatioY = 10;
	
	/**
	 * Each id is -1 when its intent extra is absent; the album, artist and genre ids select the
	 * mode.
	 */
	private long albumId;
	private String albumName;
	private long artistId;
	private String artistName;
	private long genreId;
	private String genreName;
	private boolean fullscreen;
	private PlayerSettings settings;
	private SkinHelper imageHelper;
	CropWindowImageView cropView;
	
	/**
	 * The result code is RESULT_OK even on failure; the outcome is only in the boolean "success"
	 * extra. finish() does not return from the caller, so code after the call still runs.
	 */
	final void finishWithResult(Boolean success) {
		Intent intent = new Intent();
		intent.putExtra("success", success);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	// Shows the current crop rectangle size as "width x height"
	static void updateCropDimensions(CropImageView view, TextView dimensionsText) {
		RectF rect = view.getActualCropRect();
		// The float edges are truncated separately for each side, e.g. left 10.5 and right 210.2
		// give (int) 199.7 = 199.
		dimensionsText.setText(String.valueOf((int) (rect.right - rect.left)) + " x " + String.valueOf((int) (rect.bottom - rect.top)));
	}
	
	/**
	 * Tries album, artist, then genre, and returns null when no id is set, when the helper throws
	 * or when decoding runs out of memory.
	 */
	private Bitmap createCropBitmap() {
		Bitmap bitmap = null;
	
		try {
			if (albumId != -1L) {
				bitmap = AlbumArtHelper.getAlbumArt(this, null, Long.valueOf(albumId));
			}
			else if (artistId != -1L) {
				bitmap = ArtworkHelper.getArtistBitmapFullSize(Long.valueOf(artistId), artistName, ArtworkSize.LARGE);
			} else if (genreId != -1L) {
				bitmap = GenreArtwork.getGenreArt(genreName);
			}
		} catch (Exception exception) {
			;
		} catch (OutOfMemoryError error) {
			bitmap = null;
		}

		return bitmap;
	}
	
	public void artEditorCancel(View view) {
		finish();
	}

	/**
	 * Crops the current window, saves it to a temporary file, then hands only the file path to the
	 * save fragment for the selected target.
	 */
	public void artEditorSave(View view) {
		Bitmap bitmap = null;
		File file = null;

		try {
			bitmap = cropView.getCroppedImage();
			// The bitmap is recycled right after it is written because only the file is passed on.
			file = ArtworkHelper2.saveBitmapToTempFile(bitmap);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (OutOfMemoryError outOfMemoryError) {
			finishWithResult(false);
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		
		// The fragment is added without a container view, only under its tag. A null file, which
		// also follows an OutOfMemoryError, ends with success false.
		if (file != null) {
			if (albumId != -1L) {
				ArtworkSaveFragment fragment = ArtworkSaveFragment.newAlbumInstance(albumId, albumName, file.getAbsolutePath());
				getSupportFragmentManager().beginTransaction().add(fragment, "SaveArtWorker").commit();
			}
			else if (artistId != -1L) {
				ArtworkSaveFragment fragment = ArtworkSaveFragment.newArtistInstance(artistId, artistName, file.getAbsolutePath());
				getSupportFragmentManager().beginTransaction().add(fragment, "SaveArtWorker").commit();
			} else if (genreId != -1L) {
				ArtworkSaveFragment fragment = ArtworkSaveFragment.newGenreInstance(genreId, genreName, file.getAbsolutePath());
				getSupportFragmentManager().beginTransaction().add(fragment, "SaveArtWorker").commit();
			}
		} else {
			finishWithResult(false);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before anything else because the fullscreen flag below needs them.
		Intent intent = getIntent();
		if (intent != null) {
			albumName = intent.getStringExtra("album");
			artistName = intent.getStringExtra("artist");
			albumId = intent.getLongExtra("albumid", -1);
			artistId = intent.getLongExtra("artistid", -1);
			genreName = intent.getStringExtra("genre");
			genreId = intent.getLongExtra("genreid", -1);
			fullscreen = intent.getBooleanExtra("fullscreen", false);
		}

		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The window flag is set before setContentView inflates the layout.
		if (fullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		}
		
		Context context = getApplicationContext();
		settings = PlayerSettings.create(context, true);
		imageHelper = new SkinHelper(context, settings);
		// Styles are applied before the layout is set.
		imageHelper.applyAllStyles(this);	
		setContentView(R.layout.art_cropper);

		cropView = (CropWindowImageView)findViewById(R.id.cropimageview);
		SeekBar aspectRatioXSeek = (SeekBar)findViewById(R.id.aspectratioxseek);
		SeekBar aspectRatioYSeek = (SeekBar)findViewById(R.id.aspectratioyseek);
		ToggleButton fixedAspectToggle = (ToggleButton)findViewById(R.id.fixedaspectratiotoggle);
		TextView cropDimensions = (TextView)findViewById(R.id.cropimagedimensions);
		
		// Both seek bars start disabled; they are passed to the fixed-aspect toggle's listener
		// below.
		aspectRatioXSeek.setEnabled(false);
		aspectRatioYSeek.setEnabled(false);

		cropView.setCropWindowListener(new CropProgressListener(this, cropDimensions));
		
		Button rotateButton = (Button)findViewById(R.id.buttonrotate);
		rotateButton.setOnClickListener(new RotateClickListener(this));
		
		fixedAspectToggle.setOnCheckedChangeListener(new CropToggleListener(this, aspectRatioXSeek, aspectRatioYSeek));
		
		// The crop window starts square at 10:10, matching aspectRatioX and aspectRatioY.
		cropView.setAspectRatio(10, 10);
		
		TextView seekText = (TextView)findViewById(R.id.aspectratiox);
		aspectRatioXSeek.setOnSeekBarChangeListener(new WidthSeekListener(this, seekText));
		// seekText is reused: the width listener already holds the X label, so the variable can
		// now point to the Y label.
		seekText = (TextView)findViewById(R.id.aspectratioy);
		aspectRatioYSeek.setOnSeekBarChangeListener(new HeightSeekListener(this, seekText));
		
		ActionBar bar = getSupportActionBar();

		if (albumId != -1L) {
	        bar.setTitle((CharSequence)(MusicUtils.formatAlbumName(this, albumName)));
	        bar.setLogo(imageHelper.getAlbumIcon());
		}
		else if (artistId != -1L) {
	        bar.setTitle((CharSequence)(MusicUtils.formatArtistName(this, artistName)));
	        bar.setLogo(imageHelper.getArtistIcon());
		}
		else if (genreId != -1L) {
	        bar.setTitle((CharSequence)(genreName));
	        bar.setLogo(imageHelper.getGenreIcon());
		} else {
			finishWithResult(false);
		}
		
		Bitmap bitmap = createCropBitmap();
		if (bitmap != null) {
			cropView.setImageBitmap(bitmap);
		}
		else {
			finishWithResult(false);
		}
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
	
}
