/*
 * Lets the user search for artist artwork, browse the results page by page and save one image,
 * then returns the outcome to the caller. onCreate either starts a search for the artist name or
 * reattaches the tasks, adapter and result list retained across a configuration change.
 * onDownloadFinished, onPageLoaded and onSaveFinished take task results, and each one clears its
 * task field first. updatePageButtons lays out a sliding window of numbered page buttons. The
 * stateSaved and retaining flags stop dialogs from appearing after state is saved and keep cached
 * files while the instance is retained.
 */
package com.lanbetor.music.artist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtSaveTask;
import com.lanbetor.music.artwork.ArtistArtTask;
import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.artwork.ArtPageDownloadTask;
import com.lanbetor.music.artwork.model.ArtworkImage;
import com.lanbetor.music.artwork.model.ArtworkSizeMap;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.dialogs.TechnicalErrorDialog;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.rows.SkinHelper;

import java.io.File;

public class ArtistArtPickerActivity extends SherlockFragmentActivity {
	String artist;
	/**
	 * Stays -1 when the intent carries no "artistid" extra.
	 */
	long artistId;
	private boolean composer;
	
	private SkinHelper themeHelper;
	private PlayerSettings settings;
	
	EditText searchText;
	/**
	 * Set only in onRetainCustomNonConfigurationInstance. It decides whether onDestroy deletes the
	 * cached files and recycles the bitmaps, or only pauses the adapter.
	 */
	private boolean retaining;
	/**
	 * True from onSaveInstanceState until the next onPostResume; fragment dialogs are not shown
	 * while it is set.
	 */
	boolean stateSaved;
	private boolean fullscreen;
	
	// ui
	private int pageButtonCount;
	/**
	 * Holds up to nine buttons. pageButtonCount is one more than the highest index whose view
	 * exists in the layout.
	 */
	private Button[] pageButtons;
	private Button prevButton;
	private Button nextButton;
	private View leftSpacer;
	private View rightSpacer;
	GridView artGrid;
	ArtPickerGridAdapter adapter;
	
	// state
	ArtPickerCallback downloadTask;
	/**
	 * Each task field stays non-null while its task runs, so a recreated activity can reattach to
	 * it and show its dialog again.
	 */
	ArtPickerDoneCallback saveTask;
	ArtPickerBusyCallback loadTask;
	/**
	 * Null until a download returns results. onPostResume treats a null list with no running
	 * download as a failure.
	 */
	AlbumInfoResult artworkList;
	ProgressDialog downloadDialog;
	ProgressDialog saveDialog;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	Intent intent = this.getIntent();
    	artist = intent.getStringExtra("artist");
       	artistId = intent.getLongExtra("artistid", -1);
       	composer = intent.getBooleanExtra("composer", false);
       	fullscreen = intent.getBooleanExtra("fullscreen", false);
    	super.onCreate(savedInstanceState);
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	if (fullscreen) {
    		Window window = getWindow();
    		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
    	settings = PlayerSettings.create(this, false);
    	themeHelper = new SkinHelper(this, settings);
    	themeHelper.applyAllStyles(this);
        setContentView(R.layout.art_picker);
        ActionBar actionBar = this.getSupportActionBar();
        if (composer) {
        	actionBar.setLogo(themeHelper.getComposerIcon());
        } else {
        	actionBar.setLogo(themeHelper.getArtistIcon());
        }
        actionBar.setTitle(artist);
        // Hook up the search text field
        searchText = (EditText)findViewById(R.id.artpickertext);
        // Fills the query with the artist name, the same text the first search uses.
        searchText.append(artist);
        searchText.setOnKeyListener(new ArtPickerKeyListener(this));
        // The soft keyboard stays hidden when the screen opens; the key listener hides it again
        // after a search.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Button submit = (Button)findViewById(R.id.artpickersubmit);
        submit.setOnClickListener(new ArtPickerSearchListener(this));
        // create the result paging navigator controls
        prevButton = (Button)findViewById(R.id.navigprev);
        prevButton.setOnClickListener(new ArtPickerPrevPageListener(this));
        nextButton = (Button)findViewById(R.id.navignext);
        nextButton.setOnClickListener(new ArtPickerNextPageListener(this));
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
        // Example: if only the first five ids exist in the layout, pageButtonCount ends at 5 and
        // later loops use only those buttons.
        for (int i = 0; i < 9; i++) {
        	if (pageButtons[i] != null) {
        		pageButtonCount = i + 1;
        		pageButtons[i].setOnClickListener(new ArtPickerPageNumberListener(this));
        	}
        }
        leftSpacer = findViewById(R.id.navigspace1);
        rightSpacer = findViewById(R.id.navigspace2);
        // Locate the GridView for picking
        artGrid = (GridView)findViewById(R.id.artpickergrid);
        // Now the custom retaining
        Object saved = this.getLastCustomNonConfigurationInstance();
        RetainedState state;
        // A null value means a fresh start. Otherwise it is the RetainedState built in
        // onRetainCustomNonConfigurationInstance by the previous instance.
        if (saved == null) {
        	// new activity
        	adapter = new ArtPickerGridAdapter(this.getApplication(), this);
        	artGrid.setAdapter(adapter);
        	startDownload(artist);
        } else {
        	// old state
        	state = (RetainedState)saved;
        	downloadTask = state.downloadTask;
        	if (downloadTask != null) {
        		// The old instance dismissed its dialogs in onDestroy, so a new one is shown for a
        		// task that is still running.
        		downloadDialog = ProgressDialog.show(this, "", this.getString(R.string.dialog_downloading), true);
        		downloadTask.setActivity(this);
        	}
        	saveTask = state.saveTask;
        	if (saveTask != null) {
        		saveDialog = ProgressDialog.show(this, "", this.getString(R.string.dialog_saving_pic), true, false);
        		saveTask.setActivity(this);
        	}
        	loadTask = state.loadTask;
        	if (loadTask != null) {
        		loadTask.setActivity(this);
        	}
        	artworkList = state.artworkList;
        	// updatePageButtons reads only artworkList and the buttons, so it can run before the
        	// retained adapter is rebound.
        	updatePageButtons();
        	adapter = state.adapter;
        	// Points the retained adapter at this instance; onDestroy had set it to null.
        	adapter.setActivity(this);
            artGrid.setAdapter(adapter);
        }
    }
    
    @Override
    protected void onPostResume() {
    	super.onPostResume();
    	stateSaved = false;
   		// This also covers a failed download that finished while state was saved.
   		// onDownloadFinished skipped the dialog then, so it is shown here instead.
   		if ((downloadTask == null) && (artworkList == null)) {
   			showTechError();
   		}
    }
    
    void showTechError() {
    	// Looking the dialog up by tag stops a second error dialog from stacking when onPostResume
    	// and onDownloadFinished both report the same failure.
    	Fragment frag = getSupportFragmentManager().findFragmentByTag("TechErrorFragment");
    	if (frag == null) {
    		TechnicalErrorDialog error = TechnicalErrorDialog.newInstance(themeHelper);
    		error.setCancelable(false);
    		error.show(getSupportFragmentManager(), "TechErrorFragment");
    	}
    }
    
    static void saveArtwork(ArtistArtPickerActivity activity, ArtworkImage image) {
    	// The save dialog is shown before the task starts. onSaveFinished dismisses it and
    	// finishes the activity.
    	activity.saveDialog = ProgressDialog.show(activity, "", activity.getString(R.string.dialog_saving_pic), true, false);
    	activity.saveTask = new ArtPickerDoneCallback(activity);
    	ArtworkSizeMap images = new ArtworkSizeMap();
    	// Only the LARGE size is filled with the picked image.
    	images.putImage(ArtworkSize.LARGE, image);
    	new ArtSaveTask(activity, activity.artistId, activity.artist, images, activity.saveTask).execute();
    }
    
    static void onDownloadFinished(ArtistArtPickerActivity activity, AlbumInfoResult result) {
    	activity.downloadTask = null;
    	// onDestroy sets adapter to null, so a result that arrives after destruction is dropped.
    	// Only the task field is cleared in that case.
    	if (activity.adapter != null) {
    		activity.artworkList = result;
    		if (activity.downloadDialog != null) {
    			activity.downloadDialog.dismiss();
    			activity.downloadDialog = null;
    		}
    		if (result == null) {
    			// the dialog cannot be shown after the state has been saved
    			if (!activity.stateSaved) {
    				activity.showTechError();
    			}
    		} else {
    			activity.showResultCount();
    			activity.updatePageButtons();
    			activity.refreshAdapter();
    		}
    	}
    }
    
    static void onPageLoaded(ArtistArtPickerActivity activity, Boolean success) {
    	activity.loadTask = null;
    	if (activity.adapter != null) {
    		if (success) {
    			activity.showResultCount();
    			activity.updatePageButtons();
    			activity.refreshAdapter();
    		} else {
    			Toast.makeText(activity, activity.getResources().getString(R.string.artpicker_error), Toast.LENGTH_SHORT).show();
    		}
    	}
    }
    
    void startDownload(String artist) {
    	// Runs for the first search in onCreate and for later searches from the text field.
    	downloadDialog = ProgressDialog.show(this, "", this.getString(R.string.dialog_downloading), true);
    	downloadTask = new ArtPickerCallback(this);
        int artworkSize = ArtworkHelper2.getArtworkSize(this);
    	new ArtistArtTask(artist, artworkSize, downloadTask).execute();
    }
        
    void updatePageButtons() {
    	// With no result list, or a single page, all paging controls are hidden.
    	if ((artworkList == null) || (artworkList.getPageCount() <= 1)) {
    		prevButton.setVisibility(View.GONE);
    		nextButton.setVisibility(View.GONE);
    		leftSpacer.setVisibility(View.GONE);
    		rightSpacer.setVisibility(View.GONE);
    		for (int i = 0; i < pageButtonCount; i++) {
    			pageButtons[i].setVisibility(View.GONE);
    		}
    	} else {
    		prevButton.setVisibility(View.VISIBLE);
    		nextButton.setVisibility(View.VISIBLE);
    		leftSpacer.setVisibility(View.VISIBLE);
    		rightSpacer.setVisibility(View.VISIBLE);
    		// Example with 9 buttons (steps 5) and 20 pages: current 3 shows 1-9, current 10 shows
    		// 6-14, and current 17 (more than 20 - 5) shows 12-20.
    		int steps = (pageButtonCount + 1) / 2;
    		int first = 1;
    		int last = artworkList.getPageCount();
    		int current = artworkList.getCurrentPage();
    		if (current <= steps) {
    			first = 1;
    			if (last > pageButtonCount) {
    				last = pageButtonCount;
    			}
    		} else if (current > (last - steps)) {
    			first = last - pageButtonCount + 1;
    			// Fewer pages than buttons can push first below 1. Example: 9 buttons, 6 pages,
    			// current 6 gives 6 - 9 + 1 = -2, which is clamped to 1.
    			if (first <= 0) {
    				first = 1;
    			}
    		} else {
    			first = current - steps + 1;
    			last = first + pageButtonCount - 1;
    		}
    		int i = 0;
    		int count = last - first + 1;
    		while (i < count) {
    			// Each button's text and tag carry its page number, and the current page is shown
    			// in bold.
    			pageButtons[i].setText(String.valueOf(first + i));
    			pageButtons[i].setTag(Integer.valueOf(first + i));
    			pageButtons[i].setVisibility(View.VISIBLE);
    			if ((first + i) == current) {
    				pageButtons[i].setTypeface(null, Typeface.BOLD);
    			} else {
    				pageButtons[i].setTypeface(null, Typeface.NORMAL);
    			}
    			i++;
    		}
    		// Buttons beyond the visible window are hidden.
    		while (i < pageButtonCount) {
    			pageButtons[i++].setVisibility(View.GONE);
    		}
    	}
    }
    
    static void hideKeyboard(ArtistArtPickerActivity activity) {
    	InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	mgr.hideSoftInputFromWindow(activity.searchText.getWindowToken(), 0);
    }
    
    static void onSaveFinished(ArtistArtPickerActivity activity, Boolean success) {
    	activity.saveTask = null;
    	if (activity.saveDialog != null) {
    		activity.saveDialog.dismiss();
    		activity.saveDialog = null;
    	}
    	Intent intent = new Intent();
    	// The result is always RESULT_OK; whether the save worked travels in the "success" extra.
    	intent.putExtra("success", success);
    	activity.setResult(RESULT_OK, intent);
    	activity.finish();
    }
    
    /**
     * Skips a null array and null entries. Failed deletes, whether they return false or throw, are
     * ignored.
     */
    static void deleteFiles(File[] files) {
    	if (files != null) {
    		for (int i = 0; i < files.length; i++) {
    			if (files[i] != null) {
    				try {
    					files[i].delete();
    				} catch (Exception ex) {
    					// ignored
    				}
    			}
    		}
    	}
    }
    
    void showResultCount() {
        int size = 0;
        // A count of zero or less shows the zero plural. Otherwise the count shown is the size of
        // the results list.
        if (artworkList.getResultCount() > 0) {
            size = artworkList.getResults().size();
        }
        Toast.makeText(this, this.getResources().getQuantityString(R.plurals.Narts, size, Integer.valueOf(size)), Toast.LENGTH_SHORT).show();
    }
    
    void refreshAdapter() {
    	if (adapter != null) {
 			// Results without entries clear the grid by passing null to the adapter.
 			if (artworkList.getResultCount() > 0) {
    			adapter.setItems(artworkList.getResults());
    		} else {
    			adapter.setItems(null);
    		}
    	}
    }
    
    static void loadPage(ArtistArtPickerActivity activity) {
    	// loadTask stays set until onPageLoaded clears it, so a recreated activity can reattach to
    	// a page load that is still running.
    	activity.loadTask = new ArtPickerBusyCallback(activity);
    	new ArtPageDownloadTask(activity.artworkList, activity.loadTask).execute();
    }
    
    @Override
    public void onDestroy() {
    	// close dialogs
    	if (downloadDialog != null)
    		downloadDialog.dismiss();
    	if (saveDialog != null)
    		saveDialog.dismiss();
    	// clean up the cache if not retaining
    	if ((adapter != null) && !retaining) {
	    	// Cached files and bitmaps are freed only when nothing is retained. When retaining,
	    	// the adapter is kept for the next instance and only paused.
	    	deleteFiles(adapter.files);
	    	Bitmap[] array = adapter.bitmaps;
	    	if (array != null) {
				for (int i = 0; i < array.length; i++) {
					if (array[i] != null) {
						array[i].recycle();
					}
				}
			}
   		}
    	if (artGrid != null)
    		artGrid.setAdapter(null);
    	if (adapter != null) {
    		if (retaining)
    			adapter.pause();
    		// The adapter and every running task are detached, so none of them keeps a reference
    		// to this destroyed instance.
    		adapter.setActivity(null);
    	}
    	if (downloadTask != null)
    		downloadTask.setActivity(null);
    	if (saveTask != null)
    		saveTask.setActivity(null);
    	if (loadTask != null)
    		loadTask.setActivity(null);
   		artGrid = null;
    	adapter = null;
       	artworkList = null;
    	super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int itemId = item.getItemId();
    	if (itemId == android.R.id.home) {
    		finish();
    		return true;
    	} else {
    		return super.onOptionsItemSelected(item);
    	}
    }
    
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
    	// The framework calls this before onDestroy during a configuration change, so the flag is
    	// already set when onDestroy checks it.
    	retaining = true;
    	return new RetainedState(adapter, artworkList, downloadTask, saveTask, loadTask);
    }        

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Marks that fragment dialogs can no longer be shown until onPostResume clears the flag.
    	stateSaved = true;
    	super.onSaveInstanceState(outState);
    }
}
