/*
 * Lets the user pick a new picture for an album or an artist from images found by a background
 * task, shown in a paged grid, and then saves the choice. The integer source extra picks the fetch
 * task: 25421 FolderArtTask on the album's folder, 15421 EmbeddedArtTask and 35421
 * AlbumArtFromCacheTask. Results come back through ArtistArtCallback to onArtFetched, which stores
 * the AlbumInfoResult that updatePagerButtons and updateAdapterData read; the page listeners move
 * that result from page to page. saveSelectedArt starts a save task whose callback ends in
 * onArtSaved, which sets a "success" result and finishes. Across configuration changes the
 * adapter, result and both callbacks travel in an ArtPickerState; onCreate points them at the new
 * activity and onDestroy detaches them.
 */
package com.lanbetor.music.artwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

import java.io.File;

public class ArtPickerActivity extends SherlockFragmentActivity {
	
	String albumName;
	long albumId;
	String artistName;
	long artistId;
	String filePath;
	String folderPath;
	/**
	 * Defaults to 25421 when the intent has no "source" extra.
	 */
	int source;
	/**
	 * One more than the index of the last page button found in the layout, so it is 9 when all
	 * nine buttons are present.
	 */
	private int pageCount;
	private boolean fullscreen;
	private boolean composer;
	ArtGridAdapter adapter;
	private GridView gridView;
	private Button prevButton;
	private Button nextButton;
	private View spacer1;
	private View spacer2;
	private Button[] pageButtons;
	AlbumInfoResult searchResult;
	ProgressDialog fetchDialog;
	ProgressDialog saveDialog;
	/**
	 * Set when state is handed to the next instance, so onDestroy then leaves the adapter's
	 * bitmaps alone.
	 */
	private boolean retaining;
	/**
	 * Non-null only while a fetch is running; onArtFetched clears it.
	 */
	ArtistArtCallback fetchController;
	ArtSaveCallback saveController;
	private PlayerSettings settings;
	SkinHelper imageHelper;
	
	/**
	 * Shows prev/next and a row of numbered buttons only when searchResult.getPageCount() exceeds 1. The code
	 * uses getPageCount() as the last page number and getCurrentPage() as the current page.
	 */
	final void updatePagerButtons() {
		int i;
		
		if (searchResult != null && searchResult.getPageCount() > 1) {
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			spacer1.setVisibility(View.VISIBLE);
			spacer2.setVisibility(View.VISIBLE);
			// Half the button count, rounded up; with 9 buttons this is 5.
			int visible = (pageCount + 1)/2;
			
			i = searchResult.getPageCount();
			int page = searchResult.getCurrentPage();
			int first, last;
			// Keep the current page centred in the row of page buttons where possible
			if (page <= visible) {
				// With 9 buttons and 20 pages: page 3 shows 1 to 9, page 18 (over 20 - 5) shows 12
				// to 20, and page 10 shows 6 to 14, which puts 10 on the fifth button.
				first = 1;
				last = (i > pageCount) ? pageCount : i;
			} else if (page > i - visible) {
				first = i - pageCount + 1;
				// Guards against fewer pages than buttons, where i - pageCount + 1 would be zero
				// or negative.
				if (first <= 0) {
					first = 1;
				}
				last = i;
			} else {
				first = page - visible + 1;
				last = first + pageCount - 1;
			}
			for (i = 0; i < last - first + 1; i++) {
				pageButtons[i].setText(String.valueOf(first + i));
				pageButtons[i].setTag(first + i);
				pageButtons[i].setVisibility(View.VISIBLE);
				if (first + i == page) {
					pageButtons[i].setTypeface(null, Typeface.BOLD);
				} else {
					pageButtons[i].setTypeface(null, Typeface.NORMAL);
				}
			}
			// Buttons beyond the shown range are hidden, so a short range leaves no stale page
			// numbers.
			for (i = last - first + 1; i < pageCount; i++) {
				pageButtons[i].setVisibility(View.GONE);
			}
		} else {
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			spacer1.setVisibility(View.GONE);
			spacer2.setVisibility(View.GONE);
			for (i = 0; i < pageCount; i++) {
				pageButtons[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Callback from the fetch task. It does nothing once adapter is null, which is the state
	 * onDestroy leaves. A non-zero getResultCount() shows a toast with that count and fills the grid; otherwise
	 * a non-cancelable not-found dialog opens.
	 */
	final void onArtFetched(AlbumInfoResult result) {
		// Cleared first, so a later retain or onDestroy no longer hands over or detaches a fetch
		// that has finished.
		fetchController = null;
		if (adapter != null) {
			searchResult = result;
			if (fetchDialog != null) {
				fetchDialog.dismiss();
				fetchDialog = null;
			}
			if (searchResult != null && searchResult.getResultCount() != 0) {
				int count = searchResult.getResultCount();
				Toast.makeText(this, getResources().getQuantityString(R.plurals.Narts, count, count), Toast.LENGTH_SHORT).show();
				updatePagerButtons();
				updateAdapterData();
			} else {
				ArtNoneDialogFragment dialog = ArtNoneDialogFragment.newInstance(imageHelper, source, albumId, albumName, artistName, folderPath);
				dialog.setCancelable(false);
				dialog.show(getSupportFragmentManager(), "NotFoundFragment");
			}
		}
	}
	
	/**
	 * Shows a non-cancelable progress dialog, then starts a save task whose callback leads to
	 * onArtSaved. For source 25421 the task gets the track file path and the chosen file; other
	 * album saves put the chosen file in the track-path position with null after it. Artist saves
	 * pass artPath in the fourth argument for 15421 and in the fifth otherwise.
	 */
	final void saveSelectedArt(File file, String artPath) {
		if (albumId != -1L) {
			saveDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_album_art), true, false);
		} else {
			saveDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_pic), true, false);
		}
		saveController = new ArtSaveCallback(this);
		if (source == 25421) {
			new AlbumArtSaveTask(this, filePath, albumName, albumId, file.getAbsolutePath(), saveController).execute();
		} else if (albumId != -1L) {
			new AlbumArtSaveTask((Context) this, file.getAbsolutePath(), albumName, albumId, (String) null,
					(ResultCallback) saveController).execute();
		} else if (source == 15421) {
			new ArtSaveTask(this, artistId, artistName, artPath, null, saveController).execute();
		} else {
			new ArtSaveTask(this, artistId, artistName, null, artPath, saveController).execute();
		}
	}
	
	/**
	 * Always RESULT_OK; whether the save worked is only in the "success" extra.
	 */
	final void onArtSaved(Boolean success) {
		saveController = null;
		if (saveDialog != null) {
			saveDialog.dismiss();
			saveDialog = null;
		}
		Intent intent = new Intent();
		intent.putExtra("success", success);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	final void updateAdapterData() {
		if (adapter != null) {
			if (searchResult != null && searchResult.getResultCount() > 0) {
				adapter.setItems(searchResult.getResults());
			} else {
				// An empty or missing result clears the grid, so no images from an earlier page
				// remain.
				adapter.setItems(null);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Intent intent = getIntent();
		// The intent is read without a null check, before super.onCreate, so the fullscreen flag
		// is known before the layout is set.
		albumName = intent.getStringExtra("album");
		albumId = intent.getLongExtra("albumid", -1);
		artistName = intent.getStringExtra("artist");
		artistId = intent.getLongExtra("artistid", -1);
		filePath = intent.getStringExtra("file");
		source = intent.getIntExtra("source", 25421);
		fullscreen = intent.getBooleanExtra("fullscreen", false);
		composer = intent.getBooleanExtra("composer", false);
		
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		if (fullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		}
		
		settings = PlayerSettings.create(this, false);
		imageHelper = new SkinHelper(this, settings);
		imageHelper.applyAllStyles(this);	
		setContentView(R.layout.art_picker);
		
		// The search panel is always hidden in this screen.
		View view = findViewById(R.id.artpickersearch);
		view.setVisibility(View.GONE);

		prevButton = (Button)findViewById(R.id.navigprev);
		prevButton.setOnClickListener(new PrevPageClickListener(this));
		
		nextButton = (Button)findViewById(R.id.navignext);
		nextButton.setOnClickListener(new NextPageClickListener(this));

		pageButtons = new Button[9];
		pageButtons[0] = (Button)findViewById(R.id.navigone);
		pageButtons[1] = (Button)findViewById(R.id.navigtwo);
		pageButtons[2] = (Button)findViewById(R.id.navigthree);
		pageButtons[3] = (Button)findViewById(R.id.navigfour);
		pageButtons[4] = (Button)findViewById(R.id.navigfive);
		pageButtons[5] = (Button)findViewById(R.id.navigsix);
		pageButtons[6] = (Button)findViewById(R.id.navigseven);
		pageButtons[7] = (Button)findViewById(R.id.navigeight);
		pageButtons[8] = (Button)findViewById(R.id.navignine);
		// Missing buttons are skipped, so pageCount follows the last button that exists; a layout
		// with only the first five gives 5.
		for (int i = 0; i < 9; i++) {
			if (pageButtons[i] != null) {
				pageCount = i + 1;
				pageButtons[i].setOnClickListener(new PageNumberClickListener(this));
			}
		}
		
		spacer1 = findViewById(R.id.navigspace1);
		spacer2 = findViewById(R.id.navigspace2);
		gridView = (GridView)findViewById(R.id.artpickergrid);
		
		view = findViewById(R.id.artpowered);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		
		ActionBar bar = getSupportActionBar();
		
		Drawable drawable;
		if (albumId != -1L) {
			bar.setTitle((CharSequence)(MusicUtils.formatAlbumName(this, albumName)));
			drawable = imageHelper.getAlbumIcon();

		} else {
	        bar.setTitle((CharSequence)(MusicUtils.formatArtistName(this, artistName)));
	        if (composer) {
				drawable = imageHelper.getComposerIcon();
	        } else {
				drawable = imageHelper.getArtistIcon();
	        }
		}
		
		bar.setLogo(drawable);
		
		// folderPath is the first matching track's path up to and including its last '/', e.g.
		// "/music/a/01.mp3" gives "/music/a/". If there is no row or no slash it stays null.
		if (source == 25421) {
			// The selection string is built from a long, so it holds only digits and an optional
			// minus sign.
			Cursor cursor = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA}, (MediaStore.Audio.Media.ALBUM_ID + "=" + String.valueOf(albumId)), null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String path = cursor.getString(0);
					int pos;
					if (path != null && (pos = path.lastIndexOf('/')) != -1) {
						folderPath = path.substring(0, pos + 1);
					}
				}
				cursor.close();
			}
		}
		
		// Null on a fresh start; non-null after a configuration change, and then work is resumed
		// rather than started again.
		ArtPickerState state = (ArtPickerState)this.getLastCustomNonConfigurationInstance();
		if (state == null) {
			adapter = new ArtGridAdapter(getApplication(), this);
			gridView.setAdapter(adapter);

			// Source 35421 uses the album wording even when only an artist id is set.
			if (albumId != -1L || source == 35421) {    
				fetchDialog = ProgressDialog.show(this, "", getString(R.string.dialog_fetching_album_artwork), true);
			} else {
				fetchDialog = ProgressDialog.show(this, "", getString(R.string.dialog_fetching_artist_artwork), true);
			}
			
			fetchController = new ArtistArtCallback(this);
			
			if (source == 25421) {
				FolderArtTask task = new FolderArtTask(getApplicationContext(), folderPath, fetchController);
				task.execute();
			} else if (source == 15421) {
				if (albumId != -1L) {
					EmbeddedArtTask task = new EmbeddedArtTask(getApplicationContext(), albumId, -1L, fetchController);
					task.execute();
				} else {
					EmbeddedArtTask task = new EmbeddedArtTask(getApplicationContext(), -1L, artistId, fetchController);
					task.execute();
				}
			} else if (source == 35421) {
				AlbumArtFromCacheTask task = new AlbumArtFromCacheTask(getApplicationContext(), artistId, fetchController); 
				task.execute();
			} else {
				// Any other source value throws.
				throw new IllegalArgumentException("No source specified");
			}
		} else {
			// The previous instance's dialogs were dismissed in its onDestroy, so a dialog is
			// shown again for each callback that is still pending.
			fetchController = state.artistArtCallback;
			if (fetchController != null) {
				if (albumId != -1L || source == 35421) {
					fetchDialog = ProgressDialog.show(this, "", getString(R.string.dialog_fetching_album_artwork), true);
				} else {
					fetchDialog = ProgressDialog.show(this, "", getString(R.string.dialog_fetching_artist_artwork), true);
				}
				fetchController.setActivity(this);
			}
			saveController = state.saveCallback;
			if (saveController != null) {
				if (albumId != -1L) {
					saveDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_album_art), true, false);
				} else {
					saveDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_pic), true, false);
				}
				saveController.setActivity(this);
			}
			// searchResult must be restored before updatePagerButtons reads it.
			searchResult = state.result;
			updatePagerButtons();
			adapter = state.adapter;
			adapter.setActivity(this);
			gridView.setAdapter(adapter);
		}			
	}
	
	@Override
	public void onDestroy() {
		
		// Dialogs are dismissed here because an Android dialog must not outlive its activity's
		// window.
		if (fetchDialog != null) {
			fetchDialog.dismiss();
			fetchDialog = null;
		}
		
		if (saveDialog != null) {
			saveDialog.dismiss();
			saveDialog = null;
		}
	
		// Bitmaps are recycled only when nothing is retained; during a configuration change the
		// next instance reuses the adapter and its images.
		if (adapter != null && !retaining) {
			Bitmap[] bitmaps = adapter.bitmaps;
			if (bitmaps != null) {
			    for (int i = 0; i < bitmaps.length; i++) {
			        if (bitmaps[i] != null) {
				        bitmaps[i].recycle();
			        }
			    }
		    }
		}
		
		if (gridView != null) {
			gridView.setAdapter(null);
		}
		
		// Detaching the adapter and both callbacks lets late results find no activity rather than
		// a destroyed one.
		if (adapter != null) {
			adapter.setActivity(null);
		}
		
		if (fetchController != null) {
			fetchController.setActivity(null);
		}
		
		if (saveController != null) {
			saveController.setActivity(null);
		}
		
		gridView = null;
		// With adapter null, onArtFetched and the page listeners do nothing.
		adapter = null;
		searchResult = null;
		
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
		// Set before the state is returned so the onDestroy that follows keeps the bitmaps.
		retaining = true;
		return new ArtPickerState(adapter, searchResult, fetchController, saveController);
	}
	
}
