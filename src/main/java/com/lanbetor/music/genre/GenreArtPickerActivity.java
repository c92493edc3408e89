/*
 * Lets the user pick artwork for one genre by searching on a text, which starts as the genre name,
 * paging through the results in a grid and saving the chosen art before finishing with a result.
 * The search, the page load and the save each have a callback field that stays non-null while the
 * job runs and is cleared by its finish handler, which then updates the dialogs, page buttons and
 * adapter. On a configuration change the adapter, the results and the callbacks pass to the next
 * instance through the retained object, and onCreate reattaches them.
 */
package com.lanbetor.music.genre;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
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
import com.lanbetor.music.artwork.ArtPageDownloadTask;
import com.lanbetor.music.artwork.GenreArtFetchTask;
import com.lanbetor.music.artwork.ArtworkSaveTask;
import com.lanbetor.music.artwork.model.ArtworkSizeMap;
import com.lanbetor.music.dialogs.TechnicalErrorDialog;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

import java.io.File;


public class GenreArtPickerActivity extends SherlockFragmentActivity {
	/**
	 * Null when no search is running, so onCreate knows whether to show the download dialog again.
	 */
	AlbumInfoCallback downloadTask;
	EditText searchText;
	String genreName;
	long genreId;
	AlbumInfoResult artworkResults;
	ProgressDialog downloadDialog;
	ProgressDialog saveDialog;
	/**
	 * Set in onSaveInstanceState and cleared in onResume.
	 */
	boolean stateSaved;

	private Button prevButton;
	private Button nextButton;
	/**
	 * One past the index of the last page button found in the layout; every loop over pageButtons
	 * stops here.
	 */
	private int pageButtonCount;
	private Button[] pageButtons;
	private View prevSpacer;
	private View nextSpacer;
	GridView gridView;
	FlagCallback saveTask;
	BooleanCallback loadTask;
	GenreArtAdapter adapter;
	/**
	 * Set when state is handed on for a configuration change; onDestroy then keeps the adapter's
	 * files and bitmaps for the next instance.
	 */
	private boolean retaining;
	SkinHelper imageHelper;

	private PlayerSettings settings;

	/**
	 * With 9 buttons (half = 5) and 20 pages: page 3 shows 1..9; page 18 passes 18 > 15 and shows
	 * 12..20; page 10 shows 6..14 with 10 in the fifth slot. Buttons past displayCount are hidden,
	 * and with at most one page all controls are hidden.
	 */
	void updatePageButtons()
	{
		if (artworkResults == null || artworkResults.getPageCount()<=1)
		{
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			prevSpacer.setVisibility(View.GONE);
			nextSpacer.setVisibility(View.GONE);
			for (int i=0; i<this.pageButtonCount; i++)
			{
				pageButtons[i].setVisibility(View.GONE);
			}
		} else
		{
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			prevSpacer.setVisibility(View.VISIBLE);
			nextSpacer.setVisibility(View.VISIBLE);
			// Pick the range of page numbers so the current page stays near the middle
			int half = (pageButtonCount + 1) / 2;
			int maxInDisplay = artworkResults.getPageCount();
			int currentPage = artworkResults.getCurrentPage();
			int minInDisplay;
			if (currentPage <= half)
			{
				if (maxInDisplay > pageButtonCount)
				{
					maxInDisplay = pageButtonCount;
				}
				minInDisplay = 1;
			} else if (currentPage > maxInDisplay - half)
			{
				// With 6 pages on page 6, 6 - 9 + 1 = -2 is clamped to 1, so buttons show 1..6.
				minInDisplay = maxInDisplay - pageButtonCount + 1;
				if (minInDisplay <= 0)
				{
					minInDisplay = 1;
				}
			} else
			{
				minInDisplay = currentPage - half + 1;
				maxInDisplay = pageButtonCount + minInDisplay - 1;
			}
			int displayCount = maxInDisplay - minInDisplay + 1;
			
			for (int i=0; i<displayCount; i++)
			{
				pageButtons[i].setText(String.valueOf(minInDisplay+i));
				pageButtons[i].setTag(Integer.valueOf(minInDisplay+i));
				pageButtons[i].setVisibility(View.VISIBLE);
				// Buttons are reused between calls, so each one's bold style is reset explicitly.
				if (minInDisplay+i == currentPage)
				{
					pageButtons[i].setTypeface(null, Typeface.BOLD);
				} else
				{
					pageButtons[i].setTypeface(null, Typeface.NORMAL);	
				}
			}
			for (int i=displayCount; i<pageButtonCount; i++)
			{
				pageButtons[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The saving dialog cannot be cancelled; onSaveFinished dismisses it and closes the activity.
	 */
	void saveGenreArt(ArtworkSizeMap art)
	{
		saveDialog = ProgressDialog.show(GenreArtPickerActivity.this, "", getString(R.string.dialog_saving_genre_art), true, false);
		saveTask = new FlagCallback(this);
		new ArtworkSaveTask(this, Long.valueOf(genreId), genreName, art, saveTask).execute(new Void[0]);
	}

	/**
	 * Ignored after onDestroy, which nulls adapter. The result is stored even when null; null
	 * means the search failed, and anything else refreshes the count toast, the page buttons and
	 * the grid.
	 */
	void onDownloadFinished(AlbumInfoResult results)
	{
		downloadTask = null;
		if (adapter != null)
		{
			artworkResults = results;
			if (downloadDialog != null)
			{
				downloadDialog.dismiss();
				downloadDialog = null;
			}
			if (results == null)
			{
				// A fragment can't be shown once the instance state has been saved
				if (!stateSaved && getSupportFragmentManager().findFragmentByTag("TechErrorFragment") == null)
				{
					// The tag lookup above stops a second error dialog from stacking on one
					// already shown.
					TechnicalErrorDialog errorDialog = TechnicalErrorDialog.newInstance(imageHelper);
					errorDialog.setCancelable(false);
					errorDialog.show(getSupportFragmentManager(), "TechErrorFragment");
				}
			} else
			{
				showArtworkCount();
				updatePageButtons();
				refreshAdapter();
			}
		}
	}

	/**
	 * artworkResults is not reassigned here, so on success the refresh reads whatever page it now
	 * holds; on failure the grid is left as it is.
	 */
	void onPageLoaded(Boolean success)
	{
		loadTask = null;
		if (adapter != null)
		{
			if (success)
			{
				showArtworkCount();
				updatePageButtons();
				refreshAdapter();
			} else
			{
				Toast.makeText(this, getResources().getString(R.string.artpicker_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Used for the first search on the genre name and for searches typed into the box; it
	 * overwrites downloadTask, so only the newest search is tracked.
	 */
	void startDownload(String genre)
	{
		downloadDialog = ProgressDialog.show(GenreArtPickerActivity.this, "", getString(R.string.dialog_downloading), true);
		downloadTask = new AlbumInfoCallback(this);
		new GenreArtFetchTask(genre, downloadTask).execute(new Void[0]);
	}

	/**
	 * Needs artworkResults set. A zero result count gives 0 without reading the list; otherwise
	 * the list size is what the plural toast shows.
	 */
	final void showArtworkCount()
	{
		int count;
		if (this.artworkResults.getResultCount()>0)
		{
			count = this.artworkResults.getResults().size();
		} else
		{
			count=0;
		}
		String result = getResources().getQuantityString(R.plurals.Narts, count, new Object[] {Integer.valueOf(count)});
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}

	void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	/**
	 * Always reports RESULT_OK; whether the save worked travels only in the boolean "success"
	 * extra.
	 */
	void onSaveFinished(Boolean success)
	{
		saveTask = null;
		if (saveDialog != null)
		{
			saveDialog.dismiss();
			saveDialog = null;
		}
		Intent intent = new Intent();
		intent.putExtra("success", success);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * A null array or null entry is skipped, and a delete that throws is ignored, so the remaining
	 * files are still tried.
	 */
	static void deleteFiles(File[] files)
	{
		if (files != null)
		{
			for (int i=0; i<files.length; i++)
			{
				if (files[i] != null)
				{
					try
					{
						files[i].delete();
					} catch (Exception e)
					{
						
					}
				}
			}
		}
	}
	
	/**
	 * A zero result count clears the grid with null instead of passing the list.
	 */
	final void refreshAdapter()
	{
		if (this.adapter != null)
		{
			if (artworkResults.getResultCount()>0)
			{
				adapter.setItems(this.artworkResults.getResults());
			} else
			{
				adapter.setItems(null);
			}
		}
	}

	/**
	 * loadTask stays set until onPageLoaded clears it; no progress dialog is shown for a page
	 * load.
	 */
	void loadArtworkPage()
	{
		loadTask = new BooleanCallback(this);
		new ArtPageDownloadTask(artworkResults, loadTask).execute(new Void[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Saved state takes priority over the launch intent; a missing "genreid" extra gives -1.
		if (savedInstanceState != null)
		{
			genreName = savedInstanceState.getString("genre");
			genreId = savedInstanceState.getLong("genreid");
		} else
		{
			genreName = getIntent().getStringExtra("genre");
			genreId = getIntent().getLongExtra("genreid", -1L);
		}

		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		settings = PlayerSettings.create(this, false);
		imageHelper = new SkinHelper(this, settings);
		imageHelper.applyAllStyles(this);
		
		
		setContentView(R.layout.art_picker);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setLogo(imageHelper.getGenreIcon());
		actionBar.setTitle(genreName);
         
        searchText = ((EditText) findViewById(R.id.artpickertext));
        searchText.append(genreName);
        searchText.setOnKeyListener(new SearchKeyListener(this));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);        

        ((Button) findViewById(R.id.artpickersubmit)).setOnClickListener(new GenrePickerConfirmListener(this));
        prevButton = (Button) findViewById(R.id.navigprev);
        prevButton.setOnClickListener(new GenrePickerCheckedListener(this));
        nextButton = (Button) findViewById(R.id.navignext);
        nextButton.setOnClickListener(new GenrePickerEnabledListener(this));
        pageButtons = new Button[9];
        pageButtons[0] = (Button) findViewById(R.id.navigone);
        pageButtons[1] = (Button) findViewById(R.id.navigtwo);
        pageButtons[2] = (Button) findViewById(R.id.navigthree);
        pageButtons[3] = (Button) findViewById(R.id.navigfour);
        pageButtons[4] = (Button) findViewById(R.id.navigfive);
        pageButtons[5] = (Button) findViewById(R.id.navigsix);
        pageButtons[6] = (Button) findViewById(R.id.navigseven);
        pageButtons[7] = (Button) findViewById(R.id.navigeight);
        pageButtons[8] = (Button) findViewById(R.id.navignine);
        for (int i=0; i<pageButtons.length; i++)
        {
        	if (pageButtons[i] != null)
        	{
        		this.pageButtonCount = i+1;
        		pageButtons[i].setOnClickListener(new GenrePickerTagListener(this));	
        	}
        }
        prevSpacer = findViewById(R.id.navigspace1);
        nextSpacer = findViewById(R.id.navigspace2);
        gridView = (GridView) findViewById(R.id.artpickergrid);
        View powered = findViewById(R.id.artpowered);
        if (powered != null)
        {
        	powered.setVisibility(View.GONE);
        }

        // With no retained object, a new adapter is created and the first search runs on the genre
        // name.
        RetainedState retained = (RetainedState) this.getLastCustomNonConfigurationInstance();
        if (retained == null)
        {
        	adapter = new GenreArtAdapter(this.getApplication(), this);
    		gridView.setAdapter(adapter);
    		startDownload(genreName);
        } else
        {
        	this.downloadTask = retained.downloadTask;
        	// The old instance dismissed its dialog in onDestroy, so a search that is still
        	// running gets a new one here and is pointed at this instance.
        	if (downloadTask != null)
        	{
        		downloadDialog = ProgressDialog.show(GenreArtPickerActivity.this, "", getString(R.string.dialog_downloading), true);
        		downloadTask.setActivity(this);
        	}

        	this.saveTask = retained.saveTask;
        	if (saveTask != null)
        	{
        		saveDialog = ProgressDialog.show(GenreArtPickerActivity.this, "", getString(R.string.dialog_saving_genre_art), true, false);
        		saveTask.setActivity(this);
        	}
        	this.loadTask = retained.loadTask;
        	if (loadTask != null)
        	{
        		loadTask.setActivity(this);
        	}
        	this.artworkResults = retained.artworkResults;
        	// Page buttons are rebuilt from the retained results before the retained adapter is
        	// reattached to the grid.
        	this.updatePageButtons();
        	adapter = retained.adapter;
        	adapter.setActivity(this);
        	gridView.setAdapter(adapter);
        }
	}
	

	/**
	 * Files and bitmaps are freed only when no next instance takes the adapter; when retaining,
	 * the adapter is detached instead. The adapter and every pending callback lose their reference
	 * to this instance.
	 */
	@Override
	public void onDestroy() {
		if (downloadDialog != null)
		{
			downloadDialog.dismiss();
		}
		if (saveDialog != null)
		{
			saveDialog.dismiss();
		}
		if (adapter != null)
		{
			if (!retaining)
			{
				deleteFiles(adapter.files);
				if (adapter.bitmaps != null)
				{
					for (int i=0; i<adapter.bitmaps.length; i++)
					{
						if (adapter.bitmaps[i] != null)
						{
							adapter.bitmaps[i].recycle();
						}
					}
				}
			}
		}
		if (gridView != null)
		{
			gridView.setAdapter(null);
		}
		if (adapter != null)
		{
			if (retaining)
			{
				adapter.detach();
			}
			adapter.setActivity(null);
		}
		if (downloadTask != null)
		{
			downloadTask.setActivity(null);
		}
		if (saveTask != null)
		{
			saveTask.setActivity(null);
		}
		if (loadTask != null)
		{
			loadTask.setActivity(null);
		}
		gridView = null;
		adapter = null;
		artworkResults = null;
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean result;
	    switch (item.getItemId()) 
        {
	        // The home icon closes the picker without setting a result.
	        case android.R.id.home:
	            finish();
	            result = true;
	            break;
	        default:
	            result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() 
	{
		this.retaining = true;
		return new RetainedState(adapter, artworkResults, downloadTask, saveTask, loadTask);
	}
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		// Read back in onCreate when the activity is recreated.
		this.stateSaved = true;
		bundle.putString("genre", genreName);
		bundle.putLong("genreid", genreId);
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.stateSaved = false;
	}
}
