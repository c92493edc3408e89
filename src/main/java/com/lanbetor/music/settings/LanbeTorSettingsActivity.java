/*
 * Builds the settings screen from an XML preference resource and, in onCreate, wires each entry to
 * a listener, removes or disables entries by API level, device support and stored values, and
 * ticks the tab checkboxes from the stored tab list. Dialogs are built on demand by numeric id in
 * onCreateDialog. Clicked nested screens get the fullscreen flag and a home-button handler that
 * dismisses their dialog. On finish the tab list is rebuilt from the checkbox states in stored
 * order and saved only if it differs from the list captured in onCreate, and the result intent
 * carries a "change_tabs" flag in that case, so onCreate must have run before finish.
 */
package com.lanbetor.music.settings;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lyrics.api.LyricsSource;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.equalizer.DeviceCheck;
import com.lanbetor.music.equalizer.DolbySrsEffects;
import com.lanbetor.music.equalizer.EffectsManager;
import com.lanbetor.music.music.RatingsManager;
import com.lanbetor.music.playlist.Playlist;
import com.lanbetor.music.rows.SkinHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LanbeTorSettingsActivity extends SherlockPreferenceActivity {

    /**
     * Settings handle created in onCreate with PlayerSettings.create(this, true); it is read by
     * the setup code, the nighttime time pickers in onCreateDialog and the tab logic in finish.
     */
    PlayerSettings prefs;
    /**
     * Passed to every custom dialog built in onCreateDialog and exposed through getThemeHelper.
     */
    private SkinHelper themeHelper;

    /**
     * Copied from the launching intent's "fullscreen" extra; it is applied to the activity window
     * in onCreate and to each nested screen's dialog in onPreferenceTreeClick.
     */
    private boolean fullscreen;

    /**
     * Size of the stored tab list when the screen opened; it bounds the loop that ticks the tab
     * checkboxes.
     */
    int initialTabCount;
    /**
     * Tab list as stored when the screen opened. finish compares it with the rebuilt list using
     * List.equals, which checks element by element in order, so a change in order alone also
     * counts as a change.
     */
    private List initialTabs;

    /**
     * One checkbox per browser tab, looked up in onCreate and read in finish. They are assigned
     * only in onCreate, so finish needs onCreate to have reached the tab section first.
     */
    private CheckBoxPreference searchTabPref;
    private CheckBoxPreference albumTabPref;
    private CheckBoxPreference artistTabPref;
    private CheckBoxPreference composerTabPref;
    private CheckBoxPreference songTabPref;
    private CheckBoxPreference playlistTabPref;
    private CheckBoxPreference genreTabPref;
    private CheckBoxPreference folderTabPref;
    private CheckBoxPreference videoTabPref;

    // Fills the skin names and values: built-in skins first, then installed skin packages
    static void loadSkinEntries(LanbeTorSettingsActivity activity, List entries, List entryValues) {
        // Built-in names and values go into the two lists in step, so index i of entries labels
        // index i of entryValues; this holds only while both resource arrays have the same length.
        Resources res = activity.getResources();
        CharSequence[] skins = res.getTextArray(R.array.skins);
        for (int i = 0; i < skins.length; i++) {
            entries.add(skins[i]);
        }
        CharSequence[] skinValues = res.getTextArray(R.array.skins_values);
        for (int i = 0; i < skinValues.length; i++) {
            entryValues.add(skinValues[i]);
        }
        PackageManager pm = activity.getPackageManager();
        // Flag 0 asks for the plain list of installed applications. Each one is scanned by
        // package-name prefix, and the package name itself becomes the stored skin value.
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo info = apps.get(i);
            if (info.packageName.startsWith("com.tbig.lanbetor.skins")
                    || info.packageName.startsWith("com.tbig.lanbetor.pposkins")) {
                try {
                    Resources skinRes = pm.getResourcesForApplication(info.packageName);
                    // getIdentifier returns 0 when the skin package defines no such integer. The
                    // version is then taken as 0, so the skin gets the suffix. Example: a version
                    // of 3 gives an empty suffix; a missing value or 2 gives the suffix.
                    int versionId = skinRes.getIdentifier("skin_version_code", "integer", info.packageName);
                    // skins with a version code of 2 or lower are marked as incompatible
                    String suffix = (versionId != 0 ? skinRes.getInteger(versionId) : 0) > 2 ? ""
                            : "\n(Not compatible)";
                    // The label comes from the skin package's own resources via labelRes. The
                    // entry and its value are added only after both lookups succeed, so a failure
                    // leaves the two lists aligned.
                    entries.add(skinRes.getString(info.labelRes) + suffix);
                    entryValues.add(info.packageName);
                } catch (Exception e) {
                    // A failure for one package is logged and that package skipped; the scan goes
                    // on with the rest.
                    Log.e("LanbeTorSettingsActivity", "Failed to get skin name: ", e);
                }
            }
        }
    }

    /**
     * Returns the installed package's versionCode, or -1 when the package is not found.
     */
    public final int getVersionCode(String packageName) {
        int versionCode = -1;

        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }

        return versionCode;
    }

    public final SkinHelper getThemeHelper() {
        return themeHelper;
    }

    @Override
    public void finish() {
        // The result intent is sent whether or not the tabs changed; only the extra tells the
        // caller that they did.
        Intent data = new Intent();

        // Iterates the full tab list rather than the checkboxes, so the saved list keeps its
        // stored order. Example: all tabs [album, artist, song] with artist unchecked gives
        // [album, song].
        List tabsList = prefs.getTabsAll();
        List tabsNew = new ArrayList();

        final int count = tabsList.size();
        for ( int i = 0; i < count; i++ ) {
            // Each element is unboxed as an Integer id; an id that matches no case is left out of
            // the new list.
            switch( (Integer) tabsList.get(i) ) {
                case R.id.searchtab:
                    if ( searchTabPref.isChecked() )
                        tabsNew.add(R.id.searchtab);
                    break;
                case R.id.albumtab:
                    if ( albumTabPref.isChecked() )
                        tabsNew.add(R.id.albumtab);
                    break;
                case R.id.artisttab:
                    if ( artistTabPref.isChecked() )
                        tabsNew.add(R.id.artisttab);
                    break;
                case R.id.composertab:
                    if ( composerTabPref.isChecked() )
                        tabsNew.add(R.id.composertab);
                    break;
                case R.id.songtab:
                    if ( songTabPref.isChecked() )
                        tabsNew.add(R.id.songtab);
                    break;
                case R.id.playlisttab:
                    if ( playlistTabPref.isChecked() )
                        tabsNew.add(R.id.playlisttab);
                    break;
                case R.id.genretab:
                    if ( genreTabPref.isChecked() )
                        tabsNew.add(R.id.genretab);
                    break;
                case R.id.foldertab:
                    if ( folderTabPref.isChecked() )
                        tabsNew.add(R.id.foldertab);
                    break;
                case R.id.videotab:
                    if ( videoTabPref.isChecked() )
                        tabsNew.add(R.id.videotab);
                    break;
            }
        }

        // Writes only when the list differs. Example: the screen opened with [album, song], and
        // the same two boxes are still ticked, so the result is [album, song], equal to the
        // initial list; nothing is written and no extra is added.
        if (!initialTabs.equals(tabsNew))  {
            prefs.setTabs(tabsNew);

            // Signal caller that tabs have changed
            data.putExtra("change_tabs", true);
        }
        // RESULT_OK is set on every path, so callers must look at the "change_tabs" extra, not the
        // result code, to learn of a change.
        setResult(RESULT_OK, data);

        // super.finish runs last so the result set above is delivered with the closing activity.
        super.finish();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) // For persistable Uri permissions
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 42 is handled here; other codes are left to the superclass call above.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 42:
                if (resultCode == RESULT_OK) {
                    // The returned tree Uri is read only on RESULT_OK, so a cancelled request
                    // takes no permission.
                    Uri treeUri = data.getData();

                    // This Uri can be stored and will remain accessible across runs
                    getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The success toast follows the permission call, so it shows only if
                    // takePersistableUriPermission did not throw.
                    Log.i("LanbeTorSettingsActivity", "Added root folder to persistable Uri permissions: " + treeUri.toString());
                    Toast.makeText(this, getString(R.string.edittrack_error_notify_success), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bumps a shared counter in PlayerSettings every time this screen is created, before any
        // settings are read.
        PlayerSettings.incrementChangeCount();

        final Resources res = getResources();
        // The fullscreen flag is set on the window before the preference content is added. The
        // same flag is reused later for nested screens.
        fullscreen = getIntent().getBooleanExtra("fullscreen", false);
        if ( fullscreen ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }

        MusicUtils.init(this);

        // Get LanbeTor Music handle to application preferences and theme helper
        prefs = PlayerSettings.create(this, true);
        // The helper is built from the freshly created settings, so it must follow
        // PlayerSettings.create.
        themeHelper = new SkinHelper(this, prefs, "ppo");

        // Every findPreference call below depends on this resource having been inflated first;
        // before this call they find nothing.
        addPreferencesFromResource(R.xml.lanbetor_settings);

        // API level checks are computed once and reused by the sections below.
        boolean iceCream = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;           //14
        boolean jellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;                  //16
        boolean jellyBean18 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;            //18
        boolean gingerbread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;               //9
        boolean kitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;                         //19
        boolean lollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;                     //21
        
        // -------------------------------------------------
        // Release Notes
        // -------------------------------------------------
        Preference prefReleaseNotes = findPreference("release_notes");
        Preference prefRateApp = findPreference("rate_lanbetor");
        Preference prefSendReport = findPreference("send_report");
        PreferenceGroup groupEffects = (PreferenceGroup)findPreference("effects_settings");

        // The click listeners receive the activity itself, which lets them reach its dialogs and
        // settings.
        prefReleaseNotes.setOnPreferenceClickListener( new ReleaseNotesClickListener(this) );

        // -------------------------------------------------
        // Rate LanbeTor/Send Error Report Preference List
        // -------------------------------------------------
        prefRateApp.setOnPreferenceClickListener( new RateAppClickListener(this) );
        prefSendReport.setOnPreferenceClickListener( new SendReportClickListener(this) );
        
        // -------------------------------------------------
        // LanbeTor Version Preference
        // -------------------------------------------------
        Preference prefAbout = findPreference("ppo_version");
        prefAbout.setSummary( "3.4" );
        
        // -------------------------------------------------
        // Open Source Licenses Select Listener
        // -------------------------------------------------
        findPreference("ppo_licenses").setOnPreferenceClickListener( new LicensesClickListener(this) );
        
        // -------------------------------------------------
        // Get Other Skins Click Listener
        // -------------------------------------------------
        findPreference("get_other_skins").setOnPreferenceClickListener( new GetOtherSkinsClickListener(this) );
        
        // -------------------------------------------------
        // Fix MediaStore Click Listener
        // -------------------------------------------------
        final Preference prefMediaStore = findPreference("trigger_refresh_mediastore");
        // KitKat and later open dialog 10 through onCreateDialog; older releases get a direct
        // fallback listener instead.
        if ( kitkat )
            // KitKat and later
            prefMediaStore.setOnPreferenceClickListener( new ShowDialog10ClickListener(this) );
        else
            // set a fallback listener on non-KitKat devices
            prefMediaStore.setOnPreferenceClickListener( new RefreshMediaStoreFallbackClickListener(this) );
        
        // -------------------------------------------------
        // Grant Write Permission Click Listener 
        // -------------------------------------------------
        Preference prefRequestWritePermission = findPreference("grant_write_permission");
        // On Lollipop and later the click opens dialog 11; otherwise the entry is removed from its
        // group, not just disabled.
        if ( lollipop )
            prefRequestWritePermission.setOnPreferenceClickListener( new ShowDialog11ClickListener(this) );
        else
            // remove preference on pre-Lollipop devices
            ((PreferenceGroup)findPreference("music_library_general")).removePreference(prefRequestWritePermission);
        
        // -------------------------------------------------
        // Skin Select Preference List
        // -------------------------------------------------
        ListPreference prefSkin = (ListPreference)findPreference("prefskin");
        ListPreference prefNightSkin = (ListPreference)findPreference("prefnightskin");
        // Filling both skin lists is handed to LoadSkinOptionsTask together with the two list
        // preferences, so the lists are not populated at this point in onCreate.
        new LoadSkinOptionsTask(this, prefSkin, res, prefNightSkin).execute();
        
        // -------------------------------------------------
        // Nighttime Skin Settings
        // -------------------------------------------------
        final Preference prefNightStart = findPreference("nighttime_skin_start");
        // The start and end entries open the time-picker dialogs with ids 12 and 13 in
        // onCreateDialog.
        prefNightStart.setOnPreferenceClickListener( new ShowDialog12Listener(this) );
        final Preference prefNightEnd = findPreference("nighttime_skin_end");
        prefNightEnd.setOnPreferenceClickListener( new ShowDialog13Listener(this) );
        // Disable nighttime timer preferences if no night mode skin is set
        if (!"none".equals( prefs.getNightSkin() )) {
            prefNightStart.setEnabled(true);
            prefNightEnd.setEnabled(true);
        } else {
            prefNightStart.setEnabled(false);
            prefNightEnd.setEnabled(false);
        }
        // Toggle nighttime timer preferences based on night mode skin list change
        prefNightSkin.setOnPreferenceChangeListener( new DependentPrefsListener(this, prefNightStart, prefNightEnd) );

        // -------------------------------------------------
        // Ratings Settings
        // -------------------------------------------------
        if ( !MusicUtils.isRatingSupported(this) )
            // remove visible ratings option from player layout when not supported
            ((PreferenceGroup)findPreference("look_and_feel_player"))
                .removePreference( (CheckBoxPreference)findPreference("player_visible_ratings") );
        
        // set the available ratings systems
        ComponentName isyncrComponent = RatingsManager.findIsyncrComponent(this);
        // The stored ratings system is read once into a local. Both checks below test that
        // original value even after a write.
        ListPreference prefRatingsSystem = (ListPreference)findPreference("ratings_system");
        String ratingsSystem = prefs.getRatingsSystem();
        // With no matching component found, only the partial list of systems is offered. Example:
        // the stored "isyncr" is replaced by "mpp"; the local still holds "isyncr", so the
        // "mfiles" check that follows does not fire.
        if ( isyncrComponent == null ) {
            prefRatingsSystem.setEntries( R.array.ratings_systems_partial );
            prefRatingsSystem.setEntryValues( R.array.ratings_systems_partial_values );
            // fall back to "mpp" when iSyncR is not available
            if ( "isyncr".equals(ratingsSystem) )
                prefs.setRatingsSystem("mpp");
        }
        if ( "mfiles".equals(ratingsSystem) ) {
            // replace "mfiles" with "wnp"
            prefs.setRatingsSystem("wnp");
        }

        // -------------------------------------------------
        // Restore Playlists Settings
        // -------------------------------------------------
        MultiChoiceListPreference prefPlaylistsRestore = (MultiChoiceListPreference)findPreference("restore_playlists");
        // Null and an empty array are both treated as "nothing to restore", and the entry is then
        // disabled with no listener attached.
        final String[] restoreNames = Playlist.listPlaylistNames();
        if (restoreNames != null && restoreNames.length > 0) {
            prefPlaylistsRestore.setEntries(restoreNames);
            prefPlaylistsRestore.setEntryValues(restoreNames);
            // Every found playlist is preselected, with names serving as both labels and values.
            prefPlaylistsRestore.checkAll();

            prefPlaylistsRestore.setOnPreferenceChangeListener( new PlaylistImportListener(this) );

        } else {
            // At this time, none were found, disable this option.
            prefPlaylistsRestore.setEnabled(false);
        }

        // -------------------------------------------------
        // Lockscreen Settings
        // -------------------------------------------------
        if (!iceCream) {
            // no Android lockscreen support pre-Ice Cream Sandwich
            ((PreferenceScreen)findPreference("lockscreen_settings"))
                .removePreference( (PreferenceGroup)findPreference("lockscreen_android_settings") );
        } else {
            CheckBoxPreference prefLockscreenAndroid = (CheckBoxPreference)findPreference("lockscreen_android");
            // The listener is told whether the device is at API 18 or later.
            prefLockscreenAndroid.setOnPreferenceChangeListener( new ServiceToggleListener(this, jellyBean18) );
        }
        
        CheckBoxPreference prefLockscreenDirectUnlock = (CheckBoxPreference)findPreference("lockscreen_auto_unlock");
        CheckBoxPreference prefKeepLockscreenOverKeyguard = (CheckBoxPreference)findPreference("lockscreen_enable_keyguard");
        // Toggling the keyguard option drives the enabled state of the auto-unlock box through
        // this listener.
        prefKeepLockscreenOverKeyguard.setOnPreferenceChangeListener( new CheckBoxEnableListener(this, prefLockscreenDirectUnlock) );
        // Auto-unlock is only enabled with LanbeTor's lockscreen kept over the keyguard
        if ( prefs.isLockscreenLanbeTor() && prefKeepLockscreenOverKeyguard.isChecked() )
            prefLockscreenDirectUnlock.setEnabled(true);
        else
            prefLockscreenDirectUnlock.setEnabled(false);
        CheckBoxPreference prefLockscreenLanbeTor = (CheckBoxPreference)findPreference("lockscreen_lanbetor");
        // The listener gets both dependent checkboxes so it can update them when this box changes.
        prefLockscreenLanbeTor.setOnPreferenceChangeListener( new LockscreenToggleListener(this, prefKeepLockscreenOverKeyguard, prefLockscreenDirectUnlock) );

        final ListPreference prefLockscreenAudio = (ListPreference)findPreference("lockscreen_audio_mode");
        final ListPreference prefLockscreenExitMode = (ListPreference)findPreference("lockscreen_exit_mode");
        prefLockscreenExitMode.setOnPreferenceChangeListener( new LockscreenExitModeChangeListener(this, prefLockscreenAudio) );
        // The stored exit mode sets the audio-mode entry's enabled state once here; the listener
        // attached above keeps it in step afterwards.
        if ( "slider".equals(prefLockscreenExitMode.getValue()) )
            // enabled if slider exit mode selected
            prefLockscreenAudio.setEnabled(true);
        else
            // disabled if slider exit mode not selected
            prefLockscreenAudio.setEnabled(false);

        // -------------------------------------------------
        // Browsers Art Download Click Listeners
        // -------------------------------------------------
        findPreference("album_browser_art_download_now").setOnPreferenceClickListener( new AlbumArtDownloadClickListener(this, res) );
        findPreference("artist_browser_art_download_now").setOnPreferenceClickListener( new ArtistArtDownloadClickListener(this, res) );
        findPreference("composer_browser_art_download_now").setOnPreferenceClickListener( new ComposerArtDownloadClickListener(this, res) );

        // -------------------------------------------------
        // Headset Override Long Press Settings
        // -------------------------------------------------
        final CheckBoxPreference prefHeadsetLongPressOverride = (CheckBoxPreference)findPreference("headset_use_db_press");
        final ListPreference prefHeadsetLongPressNew = (ListPreference)findPreference("headset_long_press");
        // The listener gets the long-press list so it can flip that list's enabled state when the
        // override box changes.
        prefHeadsetLongPressOverride.setOnPreferenceChangeListener( new HeadsetLongPressChangeListener(this, prefHeadsetLongPressNew) );
        // disable new long press setting when device setting is used
        if ( prefHeadsetLongPressOverride.isChecked() )
            prefHeadsetLongPressNew.setEnabled(false);
        else
            prefHeadsetLongPressNew.setEnabled(true);

        // -------------------------------------------------
        // Headset Playback Settings
        // -------------------------------------------------
        CheckBoxPreference prefUseWiredHeadsetControls = (CheckBoxPreference)findPreference("use_headset");
        prefUseWiredHeadsetControls.setOnPreferenceChangeListener( new PlaybackToggleListener(this) );

        // -------------------------------------------------
        // Shake Settings
        // -------------------------------------------------
        CheckBoxPreference prefUseShakeToSkip = (CheckBoxPreference)findPreference("use_shake");
        prefUseShakeToSkip.setOnPreferenceChangeListener( new ReplayGainToggleListener(this) );
        CheckBoxPreference prefPutFaceUpDownPause = (CheckBoxPreference)findPreference("shake_pause_upsidedown");
        prefPutFaceUpDownPause.setOnPreferenceChangeListener( new CrossfadeToggleListener(this) );

        // -------------------------------------------------
        // DSP Pack and EQ Reset Preference Click Listeners
        // -------------------------------------------------
        final CheckBoxPreference prefUseDspPreset = (CheckBoxPreference)findPreference("use_dsp_pack");
        prefUseDspPreset.setOnPreferenceClickListener( new ShowDialog2ClickListener(this) );

        // Only status 1 enables the DSP checkbox. Any other status also clears its checked state,
        // and the same value decides below whether the download entry stays.
        int spStatus = EffectsManager.getSoundPackStatus( this );
        if ( spStatus == 1 )
            prefUseDspPreset.setEnabled( true );
        else {
            prefUseDspPreset.setChecked( false );
            prefUseDspPreset.setEnabled( false );
        }

        final Preference prefDownloadDspPack = findPreference("download_dsp_pack");
        // The download entry gets a listener only while the pack is not in use; with status 1 it
        // is removed from its group.
        if ( spStatus != 1 )
            prefDownloadDspPack.setOnPreferenceClickListener( new DownloadDspPackClickListener(this));
        else
            ((PreferenceGroup)findPreference("sound_settings_general")).removePreference(prefDownloadDspPack);

        final Preference prefResetEq = findPreference("reset_eq_presets");
        // Because the DSP box was already unchecked for any status other than 1, here it counts
        // only when the pack status is 1.
        if ( EffectsManager.isSupported() || prefUseDspPreset.isChecked() )
            prefResetEq.setOnPreferenceClickListener( new ShowDialog3ClickListener(this) );
        else
            prefResetEq.setEnabled(false);

        // -------------------------------------------------
        // Set Crossfade preference change and select listeners
        // -------------------------------------------------
        CheckBoxPreference prefExactTrackCrossfade = (CheckBoxPreference)findPreference("manual_cfade");
        // These crossfade, gapless and limiter entries are null-checked before use, so a resource
        // without them still loads. The DSP buffer and priority entries below are used without a
        // check.
        if (prefExactTrackCrossfade!=null) {
            prefExactTrackCrossfade.setOnPreferenceChangeListener( new VolumeLimitChangeListener(this) );
        }
        
        CrossFadeTimePreference prefExactTrackCrossfadeDuration = (CrossFadeTimePreference)findPreference("manual_cfade_time");
        if (prefExactTrackCrossfadeDuration!=null) {
            prefExactTrackCrossfadeDuration.setOnPreferenceChangeListener( new VolumeLimitSelectListener(this) );
        }
        
        CheckBoxPreference prefTrackEndCrossfade = (CheckBoxPreference)findPreference("auto_cfade");
        if (prefTrackEndCrossfade!=null) {
            prefTrackEndCrossfade.setOnPreferenceChangeListener( new FadeOptionChangeListener(this) );
        }

        CrossFadeTimePreference prefTrackEndCrossfadeDuration = (CrossFadeTimePreference)findPreference("auto_cfade_time");
        if (prefTrackEndCrossfadeDuration!=null) {
            prefTrackEndCrossfadeDuration.setOnPreferenceChangeListener( new FadeValueChangeListener(this) );
        }

        CheckBoxPreference prefTrackEndCrossfadeShuffleOnly = (CheckBoxPreference)findPreference("auto_cfade_shuffle");
        if (prefTrackEndCrossfadeShuffleOnly!=null) {
            prefTrackEndCrossfadeShuffleOnly.setOnPreferenceChangeListener( new FadeOnConditionListener(this) );
        }

        CheckBoxPreference prefAllowGapless = (CheckBoxPreference)findPreference("use_gapless");
        if (prefAllowGapless!=null) {
            prefAllowGapless.setOnPreferenceChangeListener( new OutputToggleListener(this) );
        }

        ListPreference prefDspBufferSize = (ListPreference)findPreference("dsp_pack_audio_buffer");
        prefDspBufferSize.setOnPreferenceChangeListener( new PresetNameChangeListener(this) );

        ListPreference prefDspAudioPriority = (ListPreference)findPreference("dsp_pack_audio_priority");
        prefDspAudioPriority.setOnPreferenceChangeListener( new SkinNameChangeListener(this) );

        // -------------------------------------------------
        //  Create Dolby Surround dialog click listener
        // -------------------------------------------------
        ListPreference prefDolby = (ListPreference)findPreference("dolby_srs");
        // The Dolby entry is removed from the effects group when not enabled, and otherwise given
        // a change listener.
        if ( !DolbySrsEffects.isEnabled() )
            groupEffects.removePreference(prefDolby);
        else
            prefDolby.setOnPreferenceChangeListener( new EqualizerPresetSelectListener(this) );

        // -------------------------------------------------
        //  HTC sound enhancer access
        // -------------------------------------------------
        Preference prefHtcSoundEnahncer = findPreference("htc_sound_enhancer");
        // The sound-enhancer entry is shown only when DeviceCheck reports support; otherwise it is
        // removed from the effects group.
        if (!DeviceCheck.hasSoundEnhancer(this))
            // hide sound enhancer option when not available
            groupEffects.removePreference(prefHtcSoundEnahncer);
        else
            prefHtcSoundEnahncer.setOnPreferenceClickListener( new HtcSoundEnhancerClickListener(this) );

        // -------------------------------------------------
        //  Set ReplayGain Limiter preference change listener
        // -------------------------------------------------
        CheckBoxPreference prefReplayGainLimiterEnabled = (CheckBoxPreference)findPreference("use_limiter");
        if (prefReplayGainLimiterEnabled!=null) {
            prefReplayGainLimiterEnabled.setOnPreferenceChangeListener( new FeatureToggleListener(this) );
        }
        
        // -------------------------------------------------
        //  Set our custom effect preset select listeners
        // -------------------------------------------------
        String[] bbEffects = EffectsManager.getBassBoostEffects();

        // The effect array is read as flat pairs: even index is the stored value, odd index the
        // label. Example: ["a","A","b","B"] gives entries [A, B] and values [a, b]; with an odd
        // length the last element is dropped by the integer division.
        if (bbEffects!=null)
        {
            ListPreference prefBassBoostEffect = (ListPreference)findPreference("effect_bb");

            CharSequence[] entries = new CharSequence[bbEffects.length/2];
            CharSequence[] entryValues = new CharSequence[bbEffects.length/2];

            for(int i=0;i<(bbEffects.length/2);i++) {
                entries[i]=bbEffects[(i*2)+1];
                entryValues[i]=bbEffects[(i*2)];
            }

            prefBassBoostEffect.setEntries(entries);
            prefBassBoostEffect.setEntryValues(entryValues);
            prefBassBoostEffect.setOnPreferenceChangeListener( new EqualizerLoadListener(this) );
        }

        // Same pair layout as the bass boost array. A null array leaves the entry as defined in
        // the resource, with no listener.
        String[] virtEffects = EffectsManager.getVirtualizerEffects();
        if (virtEffects!=null)
        {
            ListPreference prefVirtualizerEffect = (ListPreference)findPreference("effect_virtualizer");

            CharSequence[] entries = new CharSequence[virtEffects.length/2];
            CharSequence[] entryValues = new CharSequence[virtEffects.length/2];

            for(int i=0;i<(virtEffects.length/2);i++) {
                entries[i]=virtEffects[(i*2)+1];
                entryValues[i]=virtEffects[(i*2)];
            }

            prefVirtualizerEffect.setEntries(entries);
            prefVirtualizerEffect.setEntryValues(entryValues);
            prefVirtualizerEffect.setOnPreferenceChangeListener( new EqualizerSaveListener(this) );

        }


        // -------------------------------------------------
        // Set ReplayGain preference change listener
        // -------------------------------------------------
        final CheckBoxPreference prefReplayGainEnabled = (CheckBoxPreference)findPreference("rg");
        // Each ReplayGain entry is null-checked, then given its own listener.
        if (prefReplayGainEnabled!=null) {
            prefReplayGainEnabled.setOnPreferenceChangeListener( new EnableToggleListener(this) );
        }

        final ListPreference prefReplayGainSource = (ListPreference)findPreference("rg_source");
        if (prefReplayGainSource!=null) {
            prefReplayGainSource.setOnPreferenceChangeListener( new ValueParseChangeListener(this) );
        }

        final CheckBoxPreference prefReplayGainClippingPrevention = (CheckBoxPreference)findPreference("rg_clipping");
        if (prefReplayGainClippingPrevention!=null) {
            prefReplayGainClippingPrevention.setOnPreferenceChangeListener( new ToggleOptionListener(this) );
        }

        final RGGainPreference prefReplayGainPreamp = (RGGainPreference)findPreference("rg_preamp");
        if (prefReplayGainPreamp!=null) {
            prefReplayGainPreamp.setOnPreferenceChangeListener( new ScaleSelectListener(this) );
        }

        RGGainPreference prefReplayGainDefaultGain = (RGGainPreference)findPreference("rg_dg");
        if (prefReplayGainDefaultGain!=null) {
            prefReplayGainDefaultGain.setOnPreferenceChangeListener( new ReverbLevelListener(this) );
        }

        // -------------------------------------------------
        // Status bar related icon settings
        // -------------------------------------------------
        PreferenceGroup groupStatusbar = (PreferenceGroup)findPreference("statusbar");
        // Below Jelly Bean both large-notification entries are removed from the status bar group.
        if (!jellyBean) {
            Preference prefStatusBarLargeNotif = findPreference("statusbar_large_notif");
            groupStatusbar.removePreference(prefStatusBarLargeNotif);

            Preference prefLargeNotifRemoteView = findPreference("statusbar_large_notif_layout");
            groupStatusbar.removePreference(prefLargeNotifRemoteView);
        }

        // Remove options not available before Ice Cream Sandwich
        if (!iceCream) {
            Preference prefStatusBarStop = findPreference("statusbar_remove_pause");
            groupStatusbar.removePreference(prefStatusBarStop);

            Preference prefStatusBarUseStop = findPreference("statusbar_use_stop");
            groupStatusbar.removePreference(prefStatusBarUseStop);

            Preference prefStatusBarUsePrev = findPreference("statusbar_use_prev");
            groupStatusbar.removePreference(prefStatusBarUsePrev);

        }

        // Status bar text colour option
        ListPreference prefStatusbarTextColor = (ListPreference)findPreference("statusbar_text_color");
        // The stored colour is read before the list may be trimmed and written back afterwards, so
        // it is reapplied on every release.
        String statusbarTextColor = prefs.getStatusbarTextColor();
        // Below Gingerbread the list is cut to the resource's second and third items, which
        // requires at least three entries in the resource.
        if (!gingerbread)
        {
            // Before Gingerbread only the second and third options are offered
            CharSequence entries[] = prefStatusbarTextColor.getEntries();
            CharSequence entriesTweaked[] = {entries[1],entries[2]};
            CharSequence entryValues[] = prefStatusbarTextColor.getEntryValues();
            CharSequence entryValuesTweaked[] = {entryValues[1],entryValues[2]};

            prefStatusbarTextColor.setEntries(entriesTweaked);
            prefStatusbarTextColor.setEntryValues(entryValuesTweaked);

        }
        // Applies the stored value to the list, whether or not it was trimmed above.
        prefStatusbarTextColor.setValue(statusbarTextColor);

        // -------------------------------------------------
        // Show warning for AVRCP constraints
        // -------------------------------------------------
        CheckBoxPreference prefScrobblerReceiverEnable = (CheckBoxPreference)findPreference("avrcp_support");
        prefScrobblerReceiverEnable.setOnPreferenceChangeListener( new ScrobblerConflictListener(this) );

        // -------------------------------------------------
        // Lyrics Source
        // -------------------------------------------------
        ListPreference prefLyricsSource = (ListPreference)findPreference("lyrics_source");
        // A LyricsSource is created only to supply the default source and is released right after
        // the value is set.
        LyricsSource lyricsSource = new LyricsSource(this);
        prefLyricsSource.setValue(prefs.getLyricsSource(lyricsSource.getDefaultSource()));
        lyricsSource.release();

        // -------------------------------------------------
        // Visible Browsers
        // -------------------------------------------------
        List tabsList = prefs.getTabs();
        // The same list object is kept for the comparison in finish, which reads the list again
        // through getTabsAll.
        initialTabs = tabsList;
        initialTabCount = tabsList.size();

        searchTabPref = (CheckBoxPreference)findPreference("use_search_browser");
        albumTabPref = (CheckBoxPreference)findPreference("use_album_browser");
        artistTabPref = (CheckBoxPreference)findPreference("use_artist_browser");
        composerTabPref = (CheckBoxPreference)findPreference("use_composer_browser");
        genreTabPref = (CheckBoxPreference)findPreference("use_genre_browser");
        songTabPref = (CheckBoxPreference)findPreference("use_song_browser");
        playlistTabPref = (CheckBoxPreference)findPreference("use_playlist_browser");
        folderTabPref = (CheckBoxPreference)findPreference("use_folder_browser");
        videoTabPref = (CheckBoxPreference)findPreference("use_video_browser");

        // Only ticks boxes for tabs in the stored list. A box whose tab is absent keeps the state
        // it loaded with, and finish reads whatever state the box ends with.
        for ( int i = 0; i < initialTabCount; i++ ) {
            switch( (Integer) tabsList.get(i) ) {
                case R.id.searchtab:
                    searchTabPref.setChecked(true);
                    break;
                case R.id.albumtab:
                    albumTabPref.setChecked(true);
                    break;
                case R.id.artisttab:
                    artistTabPref.setChecked(true);
                    break;
                case R.id.composertab:
                    composerTabPref.setChecked(true);
                    break;
                case R.id.songtab:
                    songTabPref.setChecked(true);
                    break;
                case R.id.playlisttab:
                    playlistTabPref.setChecked(true);
                    break;
                case R.id.genretab:
                    genreTabPref.setChecked(true);
                    break;
                case R.id.foldertab:
                    folderTabPref.setChecked(true);
                    break;
                case R.id.videotab:
                    videoTabPref.setChecked(true);
                    break;
            }
        }

        // One listener instance is shared by all nine tab checkboxes.
        Preference.OnPreferenceChangeListener referenceCountListener = new ReferenceCountListener(this);
        searchTabPref.setOnPreferenceChangeListener(referenceCountListener);
        albumTabPref.setOnPreferenceChangeListener(referenceCountListener);
        artistTabPref.setOnPreferenceChangeListener(referenceCountListener);
        composerTabPref.setOnPreferenceChangeListener(referenceCountListener);
        genreTabPref.setOnPreferenceChangeListener(referenceCountListener);
        songTabPref.setOnPreferenceChangeListener(referenceCountListener);
        playlistTabPref.setOnPreferenceChangeListener(referenceCountListener);
        folderTabPref.setOnPreferenceChangeListener(referenceCountListener);
        videoTabPref.setOnPreferenceChangeListener(referenceCountListener);
        
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds dialogs for showDialog ids 0 to 13; any other id returns null.
        Dialog dialog = null;
        switch (id) {
            case 0: dialog = new MinBrowsersDialog(this, this, themeHelper); break;
            case 1: dialog = new KeyguardWarningDialog(this, this, themeHelper); break;
            case 2: dialog = new DspPackRestartDialog(this, this, themeHelper); break;
            case 3: dialog = new ResetEqPresetsDialog(this, this, themeHelper); break;
            case 4: dialog = new NativeEffectsWarningDialog(this, this, themeHelper); break;
            case 5: dialog = new NativeEffectsRestartDialog(this, this, themeHelper); break;
            case 6: dialog = new AvrcpSupportDialog(this, this, themeHelper); break;
            case 7: dialog = new HeadsetDefaultLsDialog(this, this, themeHelper); break;
            case 8: dialog = new HeadsetOverrideWarningDialog(this, this, themeHelper); break;
            case 9: dialog = new LockscreenWarningDialog(this, this, themeHelper); break;
            case 10: dialog = new MediaStoreRefreshDialog(this, themeHelper); break;
            case 11: dialog = new GrantWritePermissionDialog(this, themeHelper); break;
            case 12:  // Nighttime start timepicker
                int startHour = prefs.getNighttimeStartHour();
                int startMinutes = prefs.getNighttimeStartMinutes();
                // -1 in either field means unset, and then both fields take the current time.
                // Example: a stored hour of 22 with minutes -1 gives the current hour and minute,
                // not 22.
                if (startHour==-1 || startMinutes==-1) {
                    // if unset use current time
                    Calendar cal = Calendar.getInstance();
                    startHour = cal.get(Calendar.HOUR_OF_DAY);
                    startMinutes = cal.get(Calendar.MINUTE);
                }
                // The 24-hour choice follows the device's time format setting.
                dialog = new TimePickerDialog(this, new TimeSetListener(this),
                        startHour, startMinutes, DateFormat.is24HourFormat(this));
                dialog.setTitle(R.string.nightskin_start_time);

                break;
            case 13:  // Nighttime end timepicker
                // Same rule as the start picker, using the end-time settings and a separate
                // listener.
                int endHour = prefs.getNighttimeEndHour();
                int endMinutes = prefs.getNighttimeEndMinutes();
                if (endHour==-1 || endMinutes==-1) {
                    // if unset use current time
                    Calendar cal = Calendar.getInstance();
                    endHour = cal.get(Calendar.HOUR_OF_DAY);
                    endMinutes = cal.get(Calendar.MINUTE);
                }
                dialog = new TimePickerDialog(this, new TimeSetSecondListener(this),
                        endHour, endMinutes, DateFormat.is24HourFormat(this));
                dialog.setTitle(R.string.nightskin_end_time);
                break;
        }
        return dialog;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {
        // The home button goes through finish, so the tab comparison and result run for that exit
        // too.
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // The superclass runs first, so a clicked nested screen already has its dialog when
        // getDialog is called below.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        // Only nested PreferenceScreen clicks are adjusted; other preferences pass through with
        // only the superclass handling.
        if (preference instanceof PreferenceScreen) {
            PreferenceScreen ps = (PreferenceScreen) preference;
            // full screen all nested dialogs on open
            if ( fullscreen ) {
                // getDialog can be null and the dialog's window can be null, so each is checked
                // before flags are set.
                Dialog dialog = ps.getDialog();
                if ( dialog != null ) {
                    Window window = dialog.getWindow();
                    if ( window != null ) {
                        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            }
            // make home button close nested dialogs on open
            if ( Build.VERSION.SDK_INT >= 11 ) {
                Dialog dialog = ps.getDialog();
                if ( dialog != null ) {
                    // make home button an up button
                    ActionBar ab = dialog.getActionBar();
                    if ( ab != null )
                        ab.setDisplayHomeAsUpEnabled(true);
                    // set dialog to close on home button click
                    View v = dialog.findViewById(android.R.id.home);
                    if ( v != null ) {
                        // get click listener to close dialog
                        DismissDialogClickListener dismissDialogClickListener =
                                new DismissDialogClickListener( this, dialog );
                        // Attach listener to parent if its a frame layout
                        ViewParent vp = v.getParent();
                        if ( vp instanceof FrameLayout ) {
                            ViewParent vpp = vp.getParent();
                            if ( vpp instanceof LinearLayout )
                                ((ViewGroup) vpp).setOnClickListener( dismissDialogClickListener );
                            else
                                ((FrameLayout) vp).setOnClickListener( dismissDialogClickListener );
                        }
                        else
                            v.setOnClickListener( dismissDialogClickListener );
                    }
                }
            }
        }
        // Returns false even when the superclass handled the click.
        return false;
    }

}
