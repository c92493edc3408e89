/*
 * Hosts a playlist browsing fragment, binds to the music playback service, and listens for a quit
 * broadcast. onCreate takes the playlist id and name from saved state or the launching intent,
 * chooses shortcut mode or normal launch, restores or creates the fragment, starts the load and
 * update tasks and wires up the action bar search view. The fragment interface drives
 * updateActionBar and navigateUp, and in shortcut mode a started playlist ends the activity with a
 * shortcut result. Notice dialogs are decided in onCreate and shown from onStart.
 */
package com.lanbetor.music.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.lanbetor.music.ContextHolder;
import com.lanbetor.music.MediaPlaybackActivity;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.PlaybackListener;
import com.lanbetor.music.R;
import com.lanbetor.music.TrackEventListener;
import com.lanbetor.music.dialogs.SdCardWarningDialog;
import com.lanbetor.music.dialogs.SkinWarningDialog;
import com.lanbetor.music.dialogs.UpdateNoticeDialog;
import com.lanbetor.music.rows.BrowsingIds;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;
import com.lanbetor.music.settings.PlayerSettings;

/**
 * Of the track event callbacks, only onPlayStarted does anything; the rest are empty.
 */
public class PlaylistBrowserActivity extends SherlockFragmentActivity implements ViewFactoryProvider, TrackEventListener {

    String playlistName;
    long playlistId;
    /**
     * Set exactly when the launch action is not ACTION_CREATE_SHORTCUT, so it is always the
     * opposite of shortcutMode.
     */
    boolean normalLaunch;

    private boolean shortcutMode;
    private ContextHolder serviceBinder;
    /**
     * Set to null after the quit menu item unregisters it, so onDestroy does not unregister it a
     * second time.
     */
    private BroadcastReceiver quitReceiver;

    PlaylistManager activityHelper;
    PlaybackListener contentFragment;

    private FragmentManager fragmentManager;
    private SkinHelper musicHelper;
    PlayerSettings settings;
    /**
     * These three flags are computed once in onCreate and cleared one at a time as onStart shows
     * their dialogs.
     */
    private boolean showUpdateDialog;
    private boolean showSdCardDialog;
    private boolean showSkinWarning;

    /**
     * Only assigned when music folder activation is enabled in settings; otherwise it stays null.
     */
    String startupPlaylistName;

    SearchView searchView;

    /**
     * Created in the constructor so it already exists when onCreate binds to the service.
     */
    private final ServiceConnection serviceConnection;

    public PlaylistBrowserActivity() {
        serviceConnection = new PlaylistBrowserServiceConnection(this);
        quitReceiver = new PlaylistBrowserFinishReceiver(this);
    }
    
    @Override
    public final void updateActionBar(PlaybackListener playback, String query) {
        // Index 0 becomes the title and index 1 the subtitle, so the array needs at least two
        // entries.
        String[] names = playback.getPlaylistNames();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(names[0]);
        actionBar.setSubtitle(names[1]);

        // Keeps the search view in step with the fragment's filter: an open view with an empty
        // query is cleared and collapsed, and a collapsed view with a non-empty query shows that
        // text without submitting it and drops focus. Both conditions cannot hold at once, so at
        // most one branch runs.
        if (!searchView.isIconified() && TextUtils.isEmpty(query)) {
            searchView.setQuery(null, false);
            searchView.setIconified(true);
        }
        if (searchView.isIconified() && !TextUtils.isEmpty(query)) {
            searchView.setQuery(query, false);
            searchView.clearFocus();
        }
        // getFilterHint() is used as a string resource id for the hint.
        searchView.setQueryHint(getString(playback.getFilterHint()));
    }

    @Override
    public final void onPlayPaused(String title, long id) {
    }

    @Override
    public final void onPlayStarted(String title, long id) {
        // Only when launched for ACTION_CREATE_SHORTCUT does starting a playlist end the activity;
        // it returns to the caller a shortcut that opens MediaPlaybackActivity on that playlist.
        if (shortcutMode) {
            final Intent shortcut = new Intent(this, MediaPlaybackActivity.class);
            Intent intent = new Intent();
            // The extra keys "playlist" and "playlistname" are the same ones onCreate reads on a
            // normal launch.
            shortcut.putExtra("playlist", id);
            shortcut.putExtra("playlistname", title);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.app_music);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Log.e("PlaylistBrowserActivity", "onPlaylistClick: but no shortcut creation");
        }
    }

    @Override
    public final void onPlayStopped(String title, long id) {
    }

    @Override
    public final void onPlayChanged(String title, String album, long id) {
    }

    @Override
    public final void onFavoritesChanged() {
    }

    @Override
    public final SkinHelper getViewFactory() {
        return musicHelper;
    }

    @Override
    public void onBackPressed() {
        // The first back press only collapses an open search; while the fragment navigates up,
        // back is consumed and the activity stays.
        if (!searchView.isIconified()) {
            searchView.setQuery(null, false);
            searchView.setIconified(true);
        } else if (!contentFragment.navigateUp()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (savedInstanceState != null) {
            // A missing id in the bundle yields -1, while a missing intent extra below yields 0.
            playlistId = savedInstanceState.getLong("playlistid", -1);
            playlistName = savedInstanceState.getString("playlistname");
        } else {
            // A value of 0 means no long extra was given, which triggers the String fallback.
            playlistId = intent.getLongExtra("playlist", 0);
            if (playlistId == 0) {
                try {
                    // The id may also be passed as a String extra
                    playlistId = Long.valueOf(intent.getStringExtra("playlist"));
                } catch (Exception e) {
                    // No numeric id given; keep 0
                }
            }

            playlistName = intent.getStringExtra("playlistname");
        }
        if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
            shortcutMode = true;
        } else {
            normalLaunch = true;
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // The returned token is kept so onDestroy can unbind with it.
        serviceBinder = MusicUtils.bindToService(this, serviceConnection);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.tbig.lanbetor.quit");
        registerReceiver(quitReceiver, filter);

        final Context applicationContext = getApplicationContext();
        settings = PlayerSettings.create(applicationContext, true);
        musicHelper = new SkinHelper(applicationContext, settings);

        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            contentFragment = (PlaybackListener) fragmentManager.getFragment(savedInstanceState, "mContent");
            contentFragment.skipProgress();
        }
        // Creates and installs a fresh fragment when there is no saved state; shortcutMode tells
        // the fragment which mode it runs in.
        if (contentFragment == null) {
            contentFragment = PlaylistFragment.newInstance(shortcutMode);
            contentFragment.skipProgress();
            fragmentManager.beginTransaction().replace(R.id.browsing_content, (SherlockFragment) contentFragment).commit();
        }

        BrowsingIds browsingIds = musicHelper.setupBrowsingLayoutPlain(this);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(musicHelper.getPlaylistBrowseIcon());
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        // Both tasks are started on every creation, including recreation after a configuration
        // change.
        new PlaylistLoadTask(this).execute();
        new PlaylistUpdateTask(this).execute();

        activityHelper = PlaylistManager.getInstance(this);

        if (settings.isMusicFolderActivation()) {
            startupPlaylistName = settings.getMusicFolder();
        }

        // Any value other than the two lock settings leaves the orientation as it is.
        final String lockOrientation = settings.getLockOrientation();
        if ("lock_portrait".equals(lockOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("lock_landscape".equals(lockOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        showUpdateDialog = settings.upgradeVersion();
        showSdCardDialog = settings.consumeSdcardWarning();
        showSkinWarning = !musicHelper.isSkinVersionValid();

        // searchView is first assigned here, so updateActionBar and onBackPressed dereference it
        // only after onCreate has run.
        searchView = (SearchView) getSupportActionBar().getCustomView().findViewById(R.id.actionbar_search);

        searchView.setGravity(Gravity.RIGHT);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getString(contentFragment.getFilterHint()));
        searchView.setOnQueryTextListener(new PlaylistSearchListener(this));

        // The feedback view is hidden only if the layout set up above contains it.
        final View feedbackView = findViewById(browsingIds.feedbackViewId);
        if (feedbackView != null) {
            feedbackView.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item id 44 is the one onOptionsItemSelected treats as quit; group 3 and order 308 set
        // where it sits in the menu.
        menu.add(3, 44, 308, R.string.quit).setIcon(musicHelper.getQuitIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public void onDestroy() {
        MusicUtils.unbindFromService(serviceBinder);
        // A null receiver means the quit menu item has already unregistered it.
        if (quitReceiver != null) {
            unregisterReceiver(quitReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 44:
                // Unregistering and nulling here, before finish, keeps onDestroy from
                // unregistering the same receiver twice.
                unregisterReceiver(quitReceiver);
                quitReceiver = null;
                MusicUtils.quit(this);
                finish();
            break;
            
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads back, and the fragment is saved under
        // "mContent" for getFragment.
        outState.putLong("playlistid", playlistId);
        outState.putString("playlistname", playlistName);
        fragmentManager.putFragment(outState, "mContent", (SherlockFragment) contentFragment);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The else-if chain shows at most one dialog per start, and the others stay pending. For
        // example, if both the update and SD card flags are set, the first onStart shows the
        // update notice and the next onStart shows the SD card warning.
        if (showUpdateDialog) {
            showUpdateDialog = false;
            final UpdateNoticeDialog dialog = UpdateNoticeDialog.newUpdateInstance(musicHelper);
            dialog.show(fragmentManager, "PPOUpdateFragment");
        } else if (showSdCardDialog) {
            showSdCardDialog = false;
            final SdCardWarningDialog dialog = SdCardWarningDialog.newSdCardInstance(musicHelper);
            dialog.show(fragmentManager, "PPOSDCardFragment");
        } else if (showSkinWarning) {
            showSkinWarning = false;
            final SkinWarningDialog dialog = SkinWarningDialog.newSkinWarningInstance(musicHelper);
            dialog.show(fragmentManager, "PPOSkinWarningFragment");
        }
    }
}
