/*
 * Searches for album artwork, shows the hits page by page in a grid, and saves a chosen image for
 * the album. onCreate builds the query from artist and album (or track when the album is unknown)
 * and starts the first search. Task callbacks come back through the static methods, which clear
 * their task field, dismiss the matching progress dialog and redraw the result count, page buttons
 * and grid. Across a configuration change the adapter, results and three in-flight callbacks
 * travel in an ArtPickerState; onCreate rebinds them and onDestroy detaches them. A save, whether
 * it works or not, ends the activity with a "success" extra in its result.
 */
package com.lanbetor.music.album;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtPageDownloadTask;
import com.lanbetor.music.artwork.AlbumArtSaveTask;
import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.artwork.GoogleAlbumArtTask;
import com.lanbetor.music.dialogs.TechnicalErrorDialog;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

import java.io.File;
import java.util.List;

public class AlbumArtPickerActivity extends SherlockFragmentActivity {

    private View leftSpace;
    private View rightSpace;
    private Button prevButton;
    private Button nextButton;
    /**
     * Set true only by onRetainCustomNonConfigurationInstance; onDestroy then keeps the adapter's
     * files and bitmaps and marks the adapter detached, since the next instance reuses them.
     */
    private boolean retaining;

    /**
     * Once state is saved the error dialog is not shown until the next resume, since fragment
     * transactions then throw.
     */
    boolean stateSaved;
    EditText searchField;
    GridView gridView;

    // Album parameters
    String album;
    private String artist;
    private String track;
    long albumId;
    String file;
    private boolean fullscreen;

    /**
     * Artwork size from ArtworkHelper2, passed to every search task as the thumbnail size.
     */
    int thumbSize;

    AlbumInfoResult results;
    /**
     * Number of page buttons the layout provides, one more than the index of the last of the nine
     * ids found; updatePageButtons never shows more numbers than this.
     */
    private int pageSize;
    private Button[] pageButtons;
    AlbumArtGridAdapter adapter;

    ProgressDialog downloadDialog;
    ProgressDialog saveDialog;

    /**
     * Each task field is non-null while its task runs and is cleared by the matching static
     * callback; onPostResume reads downloadTask to tell a pending search from a failed one.
     */
    AlbumInfoCallback downloadTask;
    LoadStateCallback saveTask;
    ProgressStateCallback searchTask;

    private SkinHelper themeHelper;
    private PlayerSettings settings;

    /**
     * Looking the dialog up by tag first means repeated failures show one dialog, not a stack of
     * them; the dialog cannot be cancelled.
     */
    final void showErrorFragment()
    {
        TechnicalErrorDialog d = (TechnicalErrorDialog)getSupportFragmentManager().findFragmentByTag("TechErrorFragment");
        if (d == null)
        {
            d = TechnicalErrorDialog.newInstance(themeHelper);
            d.setCancelable(false);
            d.show(getSupportFragmentManager(), "TechErrorFragment");
        }
    }

    static void onSearchFinished(AlbumArtPickerActivity activity, AlbumInfoResult result)
    {
        // Cleared first so onPostResume sees that no search is pending, whatever the outcome.
        activity.downloadTask = null;
        // adapter is null once onDestroy has run, so a result arriving for a destroyed instance
        // changes nothing.
        if (activity.adapter != null)
        {
            activity.results = result;
            if (activity.downloadDialog != null)
            {
                activity.downloadDialog.dismiss();
                activity.downloadDialog = null;
            }
            // A null result marks a failed search. While state is saved the dialog is skipped;
            // downloadTask and results are then both null, so onPostResume shows it on the next
            // resume.
            if (result == null)
            {
                if (!activity.stateSaved)
                    activity.showErrorFragment();
            } else
            {
                activity.showResultCount();
                activity.updatePageButtons();
                activity.updateAdapter();
            }
        }
    }

    static void saveArtwork(AlbumArtPickerActivity activity, File artFile)
    {
        // The saving dialog cannot be cancelled; it stays until onArtworkSaved dismisses it and
        // finishes the activity.
        activity.saveDialog = ProgressDialog.show(activity, "", activity.getString(R.string.dialog_saving_album_art), true, false);
        activity.saveTask = new LoadStateCallback(activity);
        (new AlbumArtSaveTask(activity, activity.file, activity.album, activity.albumId, artFile.getAbsolutePath(),
                activity.saveTask)).execute(new Void [] {});
    }

    static void onPageLoaded(AlbumArtPickerActivity activity, Boolean success)
    {
        activity.searchTask = null;
        if (activity.adapter != null)
        {
            // The redraw reads the results field, which this callback never replaces, so the new
            // page has to arrive through the object loadPage gave to ArtPageDownloadTask. On
            // failure only a toast appears and the grid is left as it was.
            if (success)
            {
                activity.showResultCount();
                activity.updatePageButtons();
                activity.updateAdapter();
            } else
            {
                Toast.makeText(activity, activity.getResources().getString(R.string.artpicker_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    static void startSearch(AlbumArtPickerActivity activity, String query)
    {
        activity.downloadDialog = ProgressDialog.show(activity, "", activity.getString(R.string.dialog_downloading), true);
        // Storing the callback lets onDestroy detach it and lets
        // onRetainCustomNonConfigurationInstance hand it to the next instance.
        activity.downloadTask = new AlbumInfoCallback(activity);
        (new GoogleAlbumArtTask(query, activity.thumbSize, activity.downloadTask)).execute(new Void [] {});
    }

    final void updatePageButtons()
    {
        // Navigation appears only when there are two or more pages.
        if (results != null && results.getPageCount() > 1)
        {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            leftSpace.setVisibility(View.VISIBLE);
            rightSpace.setVisibility(View.VISIBLE);
            // Picks a window of up to pageSize numbers around the current page. With pageSize 9, i
            // is 5: for 20 pages and current 3 the first branch shows 1 to 9; for current 18, 18 >
            // 15 so first is 20 - 9 + 1 = 12 and 12 to 20 show; for current 10 the middle branch
            // gives 6 to 14, with 10 in the fifth slot.
            int i = (pageSize + 1) / 2;
            int first = 1;
            int last = results.getPageCount();
            int current = results.getCurrentPage();
            if (current <= i)
            {
                if (last > pageSize)
                    last = pageSize;
            } else
            if (current > last - i)
            {
                first = (last - pageSize) + 1;
                // Happens when there are fewer pages than buttons, e.g. 7 pages with current page
                // 6 gives 7 - 9 + 1 = -1, raised to 1.
                if (first <= 0)
                    first = 1;
            } else
            {
                first = (current - i) + 1;
                last = (first + pageSize) - 1;
            }
            // Every branch keeps j at most pageSize, so the loop stays within the buttons that
            // were found.
            int j = (last - first) + 1;
            for (int k = 0; k < j; k++)
            {
                pageButtons[k].setText(String.valueOf(k + first));
                pageButtons[k].setTag(Integer.valueOf(k + first));
                pageButtons[k].setVisibility(View.VISIBLE);
                if (k + first == current)
                    pageButtons[k].setTypeface(null, Typeface.BOLD);
                else
                    pageButtons[k].setTypeface(null, Typeface.NORMAL);
            }
    
            // Unused slots are hidden, e.g. 4 pages leave buttons 5 to 9 gone.
            for (int l = j; l < pageSize; l++)
                pageButtons[l].setVisibility(View.GONE);
            
            return;
        }
        // No results or a single page: all navigation is hidden.
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        leftSpace.setVisibility(View.GONE);
        rightSpace.setVisibility(View.GONE);
        for (int i = 0; i < pageSize; i++)
            pageButtons[i].setVisibility(View.GONE);
    }

    static void hideKeyboard(AlbumArtPickerActivity activity)
    {
        ((InputMethodManager)activity.getSystemService("input_method"))
                .hideSoftInputFromWindow(activity.searchField.getWindowToken(), 0);
    }

    static void onArtworkSaved(AlbumArtPickerActivity activity, Boolean success)
    {
        activity.saveTask = null;
        if (activity.saveDialog != null)
        {
            activity.saveDialog.dismiss();
            activity.saveDialog = null;
        }
        // The caller gets the outcome as a boolean "success" extra, and the activity finishes
        // whether or not the save worked.
        Intent intent = new Intent();
        intent.putExtra("success", success);
        activity.setResult(-1, intent);
        activity.finish();
    }

    static void deleteFiles(File files[])
    {
        // A null array and null entries are skipped, and any exception from delete is ignored, so
        // cleanup carries on through the whole array.
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++)
            if (files[i] != null)
                try
                {
                    files[i].delete();
                }
                catch (Exception e)
                {
                }
    }

    final void showResultCount()
    {
        int resultCount = 0;
        // Uses the size of the returned list, and only when getResultCount is positive; otherwise
        // 0 selects the plural text for no results. results must be non-null here.
        if (results.getResultCount() > 0)
            resultCount = results.getResults().size();
        Object[] formatArgs = new Object[1];
        formatArgs[0] = resultCount;
        String text = getResources().getQuantityString(R.plurals.Narts, resultCount, formatArgs);
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    final void updateAdapter()
    {
        if (adapter != null)
        if (results.getResultCount() > 0)
            adapter.setAlbums(results.getResults());
        else
            adapter.setAlbums((List)null);
    }

    static void loadPage(AlbumArtPickerActivity activity)
    {
        // The task works from the current results object, not from a new query; keeping the
        // callback in searchTask lets it survive a configuration change.
        activity.searchTask = new ProgressStateCallback(activity);
        (new ArtPageDownloadTask(activity.results, activity.searchTask)).execute(new Void [] {});
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // A recreated instance reads its parameters from the bundle written by
        // onSaveInstanceState; a fresh one reads them from the launch intent under the same keys.
        if (savedInstanceState != null)
        {
            album = savedInstanceState.getString("album");
            artist = savedInstanceState.getString("artist");
            track = savedInstanceState.getString("track");
            albumId = savedInstanceState.getLong("albumid");
            file = savedInstanceState.getString("file");
            fullscreen = savedInstanceState.getBoolean("fullscreen", false);
        } else
        {
            album = getIntent().getStringExtra("album");
            artist = getIntent().getStringExtra("artist");
            track = getIntent().getStringExtra("track");
            file = getIntent().getStringExtra("file");
            // Without an album id extra, albumId is -1.
            albumId = getIntent().getLongExtra("albumid", -1L);
            fullscreen = getIntent().getBooleanExtra("fullscreen", false);
        }
        
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // The window flag is set before the content view is inflated.
        if (fullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        settings = PlayerSettings.create(this, false);
        themeHelper = new SkinHelper(this, settings);
        themeHelper.applyAllStyles(this);

        setContentView(R.layout.art_picker);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(themeHelper.getAlbumIcon());
        actionBar.setTitle(MusicUtils.formatAlbumName(this, album));
        
        searchField = (EditText)findViewById(R.id.artpickertext);
        
        // The literal "<unknown>" artist counts as no artist, so it stays out of the query text
        // and reaches the first search as null.
        if ("<unknown>".equals(artist))
            artist = null;
        
        if (artist != null)
        {
            searchField.append(artist);
            searchField.append(" ");
        }
        
        // Query example: artist "A" and album "B" give "A B"; with an unknown album the track name
        // "T" follows instead, giving "A T".
        boolean unknown = MusicUtils.isUnknown(album); 
        if (!unknown)
            searchField.append(album);
        else
            searchField.append(track);
        
        searchField.setOnKeyListener(new AlbumArtSearchKeyListener(this));
        getWindow().setSoftInputMode(3);
        
        ((Button)findViewById(R.id.artpickersubmit)).setOnClickListener(new SearchClickListener(this));
        prevButton = (Button) findViewById(R.id.navigprev);
        prevButton.setOnClickListener(new PrevPageClickListener(this));
        nextButton = (Button) findViewById(R.id.navignext);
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
      
        // Ids the layout lacks give null buttons; pageSize ends as the index of the last button
        // found plus one, e.g. 7 if only the first seven exist.
        for (int i = 0; i < 9; i++)
            if (pageButtons[i] != null)
            {
                pageSize = i + 1;
                pageButtons[i].setOnClickListener(new ArtSizeClickListener(this));
            }

        leftSpace = findViewById(R.id.navigspace1);
        rightSpace = findViewById(R.id.navigspace2);
        
        gridView = (GridView)findViewById(R.id.artpickergrid);
        thumbSize = ArtworkHelper2.getArtworkSize(this);
        // Non-null only when the previous instance returned an ArtPickerState from
        // onRetainCustomNonConfigurationInstance.
        ArtPickerState state = (ArtPickerState)getLastCustomNonConfigurationInstance();
        
        if (state == null)
        {
            adapter = new AlbumArtGridAdapter(getApplication(), this);
            gridView.setAdapter(adapter);
            downloadDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
            downloadTask = new AlbumInfoCallback(this);
            // First start: an unknown album searches by track alone, otherwise by album and
            // artist.
            if (unknown)
            {
                (new GoogleAlbumArtTask(track, thumbSize, downloadTask)).execute(new Void [] {});
                return;
            } 
            else
            {
                (new GoogleAlbumArtTask(album, artist, thumbSize, downloadTask)).execute(new Void [] {});
                return;
            }
        } 
        else
        {
            // Each task still running is rebound to this instance so its result reaches the live
            // activity; the download and save dialogs are shown again, while the page load runs
            // without one.
            downloadTask = state.downloadTask;
            if (downloadTask != null)
            {
                downloadDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
                downloadTask.setActivity(this);
            }
    
            saveTask = state.saveTask;
            if (saveTask != null)
            {
                saveDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_album_art), true, false);
                saveTask.setActivity(this);
            }
    
            searchTask = state.searchTask;
            if (searchTask != null)
            {
                searchTask.setActivity(this);
            }
    
            // The retained adapter is reattached and marked attached again; results and the page
            // buttons come back without a new search.
            adapter = state.adapter;
            adapter.setActivity(this);
            adapter.setDetached(false);
            gridView.setAdapter(adapter);
            results = state.results;
            updatePageButtons();
        }
    }

    public void onDestroy()
    {
        // Dialogs are dismissed so their windows do not outlive the activity.
        if (downloadDialog != null)
            downloadDialog.dismiss();
        if (saveDialog != null)
            saveDialog.dismiss();
        // Temporary art files and bitmaps are freed only when no new instance will take over the
        // adapter.
        if (adapter != null && !retaining)
        {
            deleteFiles(adapter.artFiles);
            Bitmap bps[] = adapter.artBitmaps;
            if (bps != null)
            {
                int i = 0;
                while (i < bps.length) 
                {
                    if (bps[i] != null)
                        bps[i].recycle();
                    i++;
                }
            }
        }
        if (gridView != null)
            gridView.setAdapter(null);
        // When retaining, the adapter is marked detached; either way the adapter and each task
        // lose their activity reference, so late callbacks do not touch this instance.
        if (adapter != null)
        {
            if (retaining)
                adapter.setDetached(true);
            adapter.setActivity(null);
        }
        if (downloadTask != null)
            downloadTask.setActivity(null);
        if (saveTask != null)
            saveTask.setActivity(null);
        if (searchTask != null)
            searchTask.setActivity(null);
        
        gridView = null;
        // With adapter null, onSearchFinished and onPageLoaded skip all UI work for this instance.
        adapter = null;
        results = null;
        
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch (menuitem.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    protected void onPostResume()
    {
        super.onPostResume();
        stateSaved = false;
        // No running search and no results means the search failed, possibly while state was
        // saved, so the error dialog is shown now.
        if (downloadTask == null && results == null)
        {
            showErrorFragment();
            return;
        }
    }

    public Object onRetainCustomNonConfigurationInstance()
    {
        // Runs before onDestroy during a configuration change, so the flag is already set when
        // onDestroy checks it.
        retaining = true;
        return new ArtPickerState(adapter, results, downloadTask, saveTask, searchTask);
    }

    public void onSaveInstanceState(Bundle outstate)
    {
        // Until the next resume showErrorFragment is suppressed by the search callback.
        stateSaved = true;
        // Only the launch parameters go in the bundle; results, adapter and tasks travel through
        // the retained ArtPickerState.
        outstate.putString("artist", artist);
        outstate.putString("album", album);
        outstate.putString("file", file);
        outstate.putString("track", track);
        outstate.putLong("albumid", albumId);
        outstate.putBoolean("fullscreen", fullscreen);
        super.onSaveInstanceState(outstate);
    }
}
