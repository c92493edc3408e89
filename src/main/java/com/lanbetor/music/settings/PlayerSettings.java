/*
 * Wraps the app's default SharedPreferences in typed getters and setters for player, library,
 * lockscreen, audio, widget and skin settings. Getters read straight from the flushed preferences.
 * Most setters stage values on one Editor per instance, which is flushed either at once
 * (autoApply) or when the caller later calls commit(). Some methods consume one-shot flags, fill
 * in a missing default, or repair an invalid folder or tab value; these use their own short-lived
 * editor and flush it immediately. Tab ids from R.id are mapped to and from stored names through
 * two static maps, and every flush goes through commitEdit, which prefers Editor.apply() and falls
 * back to commit().
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanbetor.music.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance holds its own editor, so values staged on one instance are not seen by reads on
 * any instance until that instance flushes them.
 */
public final class PlayerSettings {
    /**
     * Maps an Integer R.id tab id to its stored name, e.g. R.id.songtab to "songtab"; used when
     * writing tab lists and the home tab.
     */
    private static final Map tabNames = new HashMap();
    /**
     * Maps each stored tab name back to its R.id value; parsing the "tabs", "tabs_all" and
     * "home_tab" strings depends on it.
     */
    private static final Map tabIds;
    /**
     * Resolved once at class load; null when Editor has no public apply() method, which sends
     * every flush to commit().
     */
    private static final Method applyMethod = findApplyMethod();
    /**
     * Process-wide counter shared by all instances and never written to preferences, so it starts
     * again from 0 in each process.
     */
    private static volatile int changeCount;
    /**
     * All getters read here, so they only see values that have been flushed.
     */
    private final SharedPreferences prefs;
    /**
     * Created once in the constructor and reused by every setter, so edits pile up on it across
     * calls until commitEdit runs.
     */
    private final SharedPreferences.Editor editor;
    /**
     * When true, each setter flushes the shared editor straight away; when false, callers batch
     * edits and must call commit() to keep them.
     */
    private final boolean autoApply;
    /**
     * Smart playlist list written into the editor but not yet committed; null when none is pending.
     */
    private String pendingSmartPlaylists;

    static {
        // Both maps get the same nine id/name pairs, so each is the exact inverse of the other;
        // adding a tab means adding it to both and to the default tab strings in getTabs,
        // getTabsAll and hasFolderTab.
        tabNames.put(Integer.valueOf(R.id.searchtab), "searchtab");
        tabNames.put(Integer.valueOf(R.id.albumtab), "albumtab");
        tabNames.put(Integer.valueOf(R.id.artisttab), "artisttab");
        tabNames.put(Integer.valueOf(R.id.composertab), "composertab");
        tabNames.put(Integer.valueOf(R.id.foldertab), "foldertab");
        tabNames.put(Integer.valueOf(R.id.songtab), "songtab");
        tabNames.put(Integer.valueOf(R.id.playlisttab), "playlisttab");
        tabNames.put(Integer.valueOf(R.id.genretab), "genretab");
        tabNames.put(Integer.valueOf(R.id.videotab), "videotab");
        tabIds = new HashMap();
        tabIds.put("searchtab", Integer.valueOf(R.id.searchtab));
        tabIds.put("albumtab", Integer.valueOf(R.id.albumtab));
        tabIds.put("artisttab", Integer.valueOf(R.id.artisttab));
        tabIds.put("composertab", Integer.valueOf(R.id.composertab));
        tabIds.put("foldertab", Integer.valueOf(R.id.foldertab));
        tabIds.put("songtab", Integer.valueOf(R.id.songtab));
        tabIds.put("playlisttab", Integer.valueOf(R.id.playlisttab));
        tabIds.put("genretab", Integer.valueOf(R.id.genretab));
        tabIds.put("videotab", Integer.valueOf(R.id.videotab));
        changeCount = 0;
    }

    /**
     * The editor is taken once here so that all setters on this instance share one batch.
     */
    private PlayerSettings(Context context, boolean auto_apply) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        autoApply = auto_apply;
        editor = prefs.edit();
    }

    /**
     * Pre-increments, so the first call in a process returns 1 and getChangeCount then also
     * reports 1.
     */
    public static int incrementChangeCount() {
        return ++changeCount;
    }

    /**
     * Returns a batching instance: setter calls are only staged until commit() is called, and
     * dropping the instance without it discards them.
     */
    public static PlayerSettings create(Context context) {
        return new PlayerSettings(context, false);
    }

    /**
     * With auto_apply true, every setter on the returned instance flushes right away, one flush
     * per call.
     */
    public static PlayerSettings create(Context context, boolean auto_apply) {
        return new PlayerSettings(context, auto_apply);
    }

    /**
     * Returns null for an id that is not one of the nine mapped tabs.
     */
    public static String getTabName(int tab_id) {
        return (String)tabNames.get(Integer.valueOf(tab_id));
    }

    // Uses Editor.apply() when available, falls back to commit() otherwise.
    private static void commitEdit(SharedPreferences.Editor editor) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // while commit() writes synchronously; either way, later reads through prefs see the new
        // values.
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
        // Reached when apply() is missing or its reflective call threw, so the edit is still
        // flushed.
        editor.commit();
    }

    public static int getChangeCount() {
        return changeCount;
    }

    /**
     * Looks up the no-argument apply() by reflection, so the class also loads and runs where
     * Editor lacks that method.
     */
    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply", new Class[0]);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Maps the stored buffer-size name to a numeric level: small 1, normal 3, large 6, huge 9;
     * null or any other string gives 3, the same as normal.
     */
    public static int parseBufferSize(String buffer_size) {
        if ("small".equals(buffer_size)) {
            return 1;
        }
        if ("normal".equals(buffer_size)) {
            return 3;
        }
        if ("large".equals(buffer_size)) {
            return 6;
        }
        if ("huge".equals(buffer_size)) {
            return 9;
        }
        return 3;
    }

    /**
     * Maps "album" to 1 and "track" to 0; any other value, null included, falls back to 1, the
     * album value.
     */
    public static int parseGainSource(String source) {
        if ("album".equals(source)) {
            return 1;
        }
        if ("track".equals(source)) {
            return 0;
        }
        return 1;
    }

    /**
     * Maps "norm" to 5 and "max" to 10; anything else, null included, gives 5.
     */
    public static int parseAudioPriority(String priority) {
        if ("norm".equals(priority)) {
            return 5;
        }
        if ("max".equals(priority)) {
            return 10;
        }
        return 5;
    }

    /**
     * Removes a two-letter code and one neighbouring comma from the comma-separated smart playlist
     * list. It starts from the pending string when an earlier removal on this instance is still
     * unflushed, so several removals in one batch build on each other instead of each starting
     * again from the stored value.
     */
    private void removeSmartPlaylist(String code) {
        String codes = pendingSmartPlaylists != null ? pendingSmartPlaylists
                : prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd");
        // The match is a substring search on the raw stored or pending string.
        int idx = codes.indexOf(code);
        // When the code is not found, nothing is staged and the pending string is left unchanged.
        if (idx != -1) {
            StringBuilder remaining = new StringBuilder(codes);
            // If a character follows the code, the code and the comma after it are cut: removing
            // "tr" from "ra,tr,mp,rp,lp,pd" deletes indices 3 to 5 and leaves "ra,mp,rp,lp,pd".
            if (idx + 2 < remaining.length()) {
                remaining.delete(idx, idx + 3);
            } else if (idx > 0) {
                remaining.delete(idx-1, idx+2);
            } else {
                remaining.delete(idx, idx + 2);
            }
            editor.putString("smart_playlists", remaining.toString());
            // In auto mode the flush has already put the new list into prefs, which the next
            // removal reads; only in batching mode does the string need to be remembered here.
            if (autoApply) {
                commitEdit(editor);
            } else {
                pendingSmartPlaylists = remaining.toString();
            }
        }
    }

    public final String getAlbumLayout() {
        return prefs.getString("album_layout", "albumgrid");
    }

    /**
     * Per-widget keys are the prefix followed by the decimal widget id, so widget 42 reads
     * "appwidget_pref_prefer_artist_art_42"; setPreferArtistArt writes the same key and the
     * default here is false.
     */
    public final boolean isPreferArtistArt(int app_widget_id) {
        return prefs.getBoolean(new StringBuilder("appwidget_pref_prefer_artist_art_").append(app_widget_id).toString(), false);
    }

    /**
     * Defaults to 255 for a widget with no stored value; setSkinBgAlpha writes this key.
     */
    public final int getBgAlpha(int app_widget_id) {
        return prefs.getInt(new StringBuilder("appwidget_pref_bg_alpha_").append(app_widget_id).toString(), 255);
    }

    public final String getComposerLayout() {
        return prefs.getString("composer_layout", "composergrid");
    }

    /**
     * The "artistalbum" layout is kept only while the artist click action is "browse_albums"; with
     * any other action, e.g. "browse_tracks", it is reported as "artistlist". Nothing is written
     * back, so the stored layout returns if the action is switched back.
     */
    public final String getArtistLayout() {
        String layout = prefs.getString("artist_layout", "artistgrid");
        if ("artistalbum".equals(layout)) {
            String clickaction = getArtistClickAction();
            if (!"browse_albums".equals(clickaction)) {
                layout = "artistlist";
            }
        }
        return layout;
    }

    /**
     * Staged on the shared editor; getNumAlbums only sees the new count after a flush.
     */
    public final void setNumAlbums(int num_albums) {
        editor.putInt("num_albums", num_albums);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Rewrites "genreartist" according to the genre click action: kept for "browse_artists",
     * turned into "genrealbum" for "browse_albums", and into "genrelist" for any other action.
     * Because "browse_albums" is also the default action, a stored "genreartist" with no stored
     * action comes back as "genrealbum". Other layouts pass through unchanged and nothing is
     * written back.
     */
    public final String getGenreLayout() {
        String layout = prefs.getString("genre_layout", "genregrid");
        if ("genreartist".equals(layout)) {
            String clickaction = getGenreClickAction();
            if ("browse_artists".equals(clickaction) || "browse_albums".equals(clickaction)) {
                if ("browse_albums".equals(clickaction)) {
                    layout = "genrealbum";
                }
            } else {
                layout = "genrelist";
            }
        }
        return layout;
    }

    public final void setNumSearches(int num_searches) {
        editor.putInt("num_searches", num_searches);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setNumComposers(int num_composers) {
        editor.putInt("num_composers", num_composers);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Uses its own key, separate from "sdcard_warning"; markSdcardWarningDone sets it and no
     * method here clears it.
     */
    public final boolean isSdcardWarningDone() {
        return prefs.getBoolean("sdcard_warning_done", false);
    }

    public final void markSdcardWarningDone() {
        editor.putBoolean("sdcard_warning_done", true);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setNumArtists(int num_artists) {
        editor.putInt("num_artists", num_artists);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setNumGenres(int num_genres) {
        editor.putInt("num_genres", num_genres);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Reads and clears a one-shot flag: the first call after a flushed markSdcardWarning returns
     * true, and later calls return false until the flag is set again. It flushes through a fresh
     * editor, so edits staged on the shared editor are neither flushed nor discarded here.
     */
    public final boolean consumeSdcardWarning() {
        boolean sdcard_fail = prefs.getBoolean("sdcard_warning", false);
        if (sdcard_fail) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("sdcard_warning", false);
            commitEdit(edit);
        }
        return sdcard_fail;
    }

    /**
     * Staged like other setters, so in batching mode consumeSdcardWarning sees nothing until
     * commit() runs.
     */
    public final void markSdcardWarning() {
        editor.putBoolean("sdcard_warning", true);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * The key is "num_plists", the same string getNumPlaylists reads; the two must change
     * together.
     */
    public final void setNumPlaylists(int num_playlists) {
        editor.putInt("num_plists", num_playlists);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Gives -1 when no version has ever been written.
     */
    public final int getVersion() {
        return prefs.getInt("version", -1);
    }

    public final void setNumFolders(int num_folders) {
        editor.putInt("num_folders", num_folders);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setNumSongs(int num_songs) {
        editor.putInt("num_songs", num_songs);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Returns true once per version change: any stored value other than 314, including -1 when
     * none is stored, is replaced by 314, and the "upgrade" flag is set to false in the same
     * immediate flush, so the next call returns false.
     */
    public final boolean upgradeVersion() {
        boolean upgrade = false;
        if (prefs.getInt("version", -1) != 314) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("version", 314);
            edit.putBoolean("upgrade", false);
            commitEdit(edit);
            upgrade = true;
        }
        return upgrade;
    }

    /**
     * Flushes everything staged on the shared editor. The pending smart playlist string is dropped
     * because prefs now holds that value, and later removals must read it from there.
     */
    public final void commit() {
        commitEdit(editor);
        pendingSmartPlaylists = null;
    }

    public final void setNumVideos(int num_videos) {
        editor.putInt("num_videos", num_videos);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final int getVideoScalingMode() {
        return prefs.getInt("video_scaling_mode", 0);
    }

    /**
     * Per-widget count read from "num_favorite_" plus the widget id; -1 when nothing has been
     * flushed for that widget.
     */
    public final int getNumFavorite(int widgetId) {
        return prefs.getInt(new StringBuilder("num_favorite_").append(widgetId).toString(), -1);
    }

    public final boolean isLockscreenLanbeTor() {
        return prefs.getBoolean("lockscreen_lanbetor", false);
    }

    /**
     * Below API level 14 the result is false whatever is stored; from 14 on, an unset key counts
     * as true.
     */
    public final boolean isLockscreenAndroid() {
        if (Build.VERSION.SDK_INT >= 14) {
            return prefs.getBoolean("lockscreen_android", true);
        }
        return false;
    }

    public final boolean isLockscreenAndroidArtwork() {
        return prefs.getBoolean("lockscreen_android_artwork", true);
    }

    public final boolean isLockscreenArtworkPreferArtist() {
        return prefs.getBoolean("lockscreen_android_artwork_prefer_artist", false);
    }

    /**
     * Compared case-insensitively, so "Plus" or "PLUS" also match; the default "none" matches
     * neither this nor isLockscreenWidgetLarge.
     */
    public final boolean isLockscreenWidgetPlus() {
        return "plus".equalsIgnoreCase(prefs.getString("lockscreen_widget", "none"));
    }

    public final boolean isLockscreenWidgetLarge() {
        return "large".equalsIgnoreCase(prefs.getString("lockscreen_widget", "none"));
    }

    public final boolean isOverrideVolumeControls() {
        return prefs.getBoolean("lockscreen_override_volume_controls", false);
    }

    public final boolean isOverrideVolumeControlsReverse() {
        return prefs.getBoolean("lockscreen_override_volume_controls_reverse", false);
    }

    public final boolean isEnableKeyguard() {
        return prefs.getBoolean("lockscreen_enable_keyguard", false);
    }

    public final boolean isAutoUnlock() {
        return prefs.getBoolean("lockscreen_auto_unlock", false);
    }

    public final boolean isMinimalTimeout() {
        return prefs.getBoolean("lockscreen_minimal_timeout", false);
    }

    public final String getLockscreenWidget() {
        return prefs.getString("lockscreen_widget", "none");
    }

    public final String getLockscreenAudioMode() {
        return prefs.getString("lockscreen_audio_mode", "music");
    }

    public final String getLockscreenExitMode() {
        return prefs.getString("lockscreen_exit_mode", "button");
    }

    /**
     * Picks one of three keys, and showartists takes precedence over inGenre, so (true, true)
     * reads "sorting_artist_albums". setAlbumSorting, setAlbumSortingReverse and
     * isAlbumSortingReverse use the same precedence and must stay in step.
     */
    public final String getAlbumSorting(boolean showartists, boolean inGenre) {
        if (showartists) {
            return prefs.getString("sorting_artist_albums", "sorting_title");
        }
        if (inGenre) {
            return prefs.getString("sorting_genre_albums", "sorting_title");
        }
        return prefs.getString("sorting_albums", "sorting_title");
    }

    /**
     * Selects one of ten keys from the flags. The first four branches cover every case with
     * fetch_genre set. Without it, data_pref plus use_compilation reads
     * "sorting_artist_album_songs", data_pref alone "sorting_artist_songs", and use_compilation
     * alone "sorting_album_songs". Only with all three false do file_browser and then plist
     * matter, file_browser winning when both are set. Defaults differ by key: title, album or
     * track number.
     */
    public final String getSongSorting(boolean data_pref, boolean use_compilation, boolean fetch_genre, boolean file_browser, boolean plist) {
        if (fetch_genre && data_pref && use_compilation) {
            return prefs.getString("sorting_genre_artist_album_songs", "sorting_tracknum");
        } else if (fetch_genre && data_pref && !use_compilation) {
            return prefs.getString("sorting_genre_artist_songs", "sorting_album");
        } else if (fetch_genre && !data_pref && use_compilation) {
            return prefs.getString("sorting_genre_album_songs", "sorting_tracknum");
        } else if (fetch_genre && !data_pref && !use_compilation) {
            return prefs.getString("sorting_genre_songs", "sorting_title");
        } else if (fetch_genre || !data_pref || !use_compilation) {
            return (!fetch_genre && data_pref && !use_compilation) ? prefs.getString("sorting_artist_songs", "sorting_album")
                    : (!fetch_genre && !data_pref && use_compilation) ? prefs.getString("sorting_album_songs", "sorting_tracknum")
                    : file_browser ? prefs.getString("sorting_folder_songs", "sorting_tracknum")
                    : plist ? prefs.getString("sorting_playlist_songs", "sorting_title")
                    : prefs.getString("sorting_songs", "sorting_title");
        } else {
            // Only reached with fetch_genre false and both data_pref and use_compilation true.
            return prefs.getString("sorting_artist_album_songs", "sorting_tracknum");
        }
    }

    /**
     * Read back by getBalanceLeft, which gives 1.0f when nothing has been flushed.
     */
    public final void setBalanceLeft(float left_gain) {
        editor.putFloat("audio_balance_left", left_gain);
        if (this.autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * For widget 7 the key is "appwidget_pref_skin_version_7"; removeSkinPrefs deletes it and
     * getSkinVersion defaults to 0.
     */
    public final void setSkinVersion(int skinVersion, int widgetId) {
        editor.putInt(new StringBuilder("appwidget_pref_skin_version_").append(widgetId).toString(),
                skinVersion);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setSeekPos(long seekTime) {
        editor.putLong("seekpos", seekTime);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setLastSelectedFolder(String directory) {
        editor.putString("last_selected_folder", directory);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setSkin(String skinName, int widgetId) {
        editor.putString(new StringBuilder("appwidget_pref_skin_").append(widgetId).toString(),
                skinName);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Turns R.id tab ids into a comma-separated name list in list order, silently skipping ids not
     * in tabNames; [R.id.albumtab, R.id.songtab] stores "albumtab,songtab". At least one id must
     * be known, because removing the trailing comma needs a non-empty builder and throws
     * StringIndexOutOfBoundsException otherwise.
     */
    public final void setTabs(List tabs) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) {
            String name = (String)tabNames.get(tabs.get(i));
            if (name != null) {
                names.append(name);
                names.append(',');
            }
        }
        // Drops the comma appended after the last name.
        names.deleteCharAt(names.length() - 1);
        editor.putString("tabs", names.toString());
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setLockscreenLanbeTor(boolean enabled) {
        editor.putBoolean("lockscreen_lanbetor", enabled);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setXlargeArt(boolean xlarge, int widgetId) {
        editor.putBoolean(new StringBuilder("appwidget_pref_xlarge_art_").append(widgetId)
                .toString(), xlarge);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * inGenre picks the genre or the plain artist key, matching getArtistSorting and
     * isArtistSortingReverse.
     */
    public final void setArtistSorting(boolean inGenre, String sorting) {
        String key = inGenre ? "sorting_genre_artists" : "sorting_artists";
        editor.putString(key, sorting);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setAlbumSorting(boolean showartists, boolean inGenre, String sorting) {
        String key;
        if (showartists) {
            key = "sorting_artist_albums";
        } else if (inGenre) {
            key = "sorting_genre_albums";
        } else {
            key = "sorting_albums";
        }
        editor.putString(key, sorting);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Uses the same three-way precedence as setAlbumSorting, with "_r" added to each key.
     */
    public final void setAlbumSortingReverse(boolean showartists, boolean inGenre,
            boolean reverse_sorting) {
        String key;
        if (showartists) {
            key = "sorting_artist_albums_r";
        } else if (inGenre) {
            key = "sorting_genre_albums_r";
        } else {
            key = "sorting_albums_r";
        }
        editor.putBoolean(key, reverse_sorting);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Chooses the key with the same mapping as getSongSorting, written as one chained conditional:
     * genre cases first, then non-genre ones, with file_browser before plist only when the first
     * three flags are false. For example, (false, false, false, true, true) writes
     * "sorting_folder_songs".
     */
    public final void setSongSorting(boolean data_pref, boolean use_compilation, boolean fetch_genre,
            boolean file_browser, boolean plist, String sorting) {
        String k = fetch_genre && data_pref && use_compilation ?
                "sorting_genre_artist_album_songs"
                        : (fetch_genre && data_pref && !use_compilation) ?
                        "sorting_genre_artist_songs"
                        : (fetch_genre && !data_pref && use_compilation) ?
                        "sorting_genre_album_songs"
                        : (fetch_genre && !data_pref && !use_compilation) ?
                        "sorting_genre_songs"
                        : (!fetch_genre && data_pref && use_compilation) ?
                        "sorting_artist_album_songs"
                        : (!fetch_genre && data_pref && !use_compilation) ?
                        "sorting_artist_songs"
                        : (!fetch_genre && !data_pref && use_compilation) ?
                        "sorting_album_songs"
                        : file_browser ? "sorting_folder_songs"
                        : plist ? "sorting_playlist_songs"
                        : "sorting_songs";
        editor.putString(k, sorting);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Mirrors setSongSorting key by key with an "_r" suffix; isSongSortingReverse reads the same
     * keys.
     */
    public final void setSongSortingReverse(boolean data_pref, boolean use_compilation, boolean fetch_genre, boolean file_browser,
             boolean plist, boolean reverse_sorting) {
        String k = fetch_genre && data_pref && use_compilation ? "sorting_genre_artist_album_songs_r"
                : (fetch_genre && data_pref && !use_compilation) ? "sorting_genre_artist_songs_r"
                : (fetch_genre && !data_pref && use_compilation) ? "sorting_genre_album_songs_r"
                : (fetch_genre && !data_pref && !use_compilation) ? "sorting_genre_songs_r"
                : (!fetch_genre && data_pref && use_compilation) ? "sorting_artist_album_songs_r"
                : (!fetch_genre && data_pref && !use_compilation) ? "sorting_artist_songs_r"
                : (!fetch_genre && !data_pref && use_compilation) ? "sorting_album_songs_r"
                : file_browser ? "sorting_folder_songs_r"
                : plist ? "sorting_playlist_songs_r"
                : "sorting_songs_r";
        editor.putBoolean(k, reverse_sorting);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isAvrcpSupport() {
        return prefs.getBoolean("avrcp_support", false);
    }

    public final boolean isUseHeadset() {
        return prefs.getBoolean("use_headset", true);
    }

    /**
     * The licence check. No licence service answers on this host, so it never passes.
     */
    public final boolean isLicensed() {
        return false;
    }

    public final boolean isHeadsetOverrideLenient() {
        return prefs.getBoolean("headset_override_lenient", false);
    }

    public final boolean isHeadsetAutoStart() {
        return prefs.getBoolean("headset_auto_start", false);
    }

    public final boolean isHeadsetBtAutoStart() {
        return prefs.getBoolean("headset_bt_auto_start", false);
    }

    public final boolean isHeadsetBtAutoStop() {
        return prefs.getBoolean("headset_bt_auto_stop", false);
    }

    public final String getHeadsetLongPress() {
        return prefs.getString("headset_long_press", "none");
    }

    public final boolean isHeadsetUseDbPress() {
        return prefs.getBoolean("headset_use_db_press", false);
    }

    /**
     * Checks the stored folder on every call. If the path does not exist, is not a directory,
     * cannot be listed (list() returns null) or is empty, the key is removed and null is returned.
     * Otherwise trailing slashes are stripped, so "/storage/Music//" comes back as
     * "/storage/Music".
     */
    public final String getMusicFolder() {
        String folder = prefs.getString("music_folder", null);
        if (folder != null) {
            File f = new File(folder);
            if (!f.exists() || !f.isDirectory()) {
                SharedPreferences.Editor edit = prefs.edit();
                // putString with null removes the key, so later calls read null and skip the file
                // checks; the removal is flushed at once through a separate editor, apart from the
                // shared batch.
                edit.putString("music_folder", null);
                commitEdit(edit);
            } else {
                String[] list = f.list();
                if (list == null || list.length <= 0) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("music_folder", null);
                    commitEdit(edit);
                } else {
                    while (folder.endsWith("/")) {
                        folder = folder.substring(0, folder.length() - 1);
                    }
                    return folder;
                }
            }
        }
        return null;
    }

    public final boolean isMusicFolderActivation() {
        return prefs.getBoolean("music_folder_activation", false);
    }

    public final boolean isPlayerFullScreen() {
        return prefs.getBoolean("player_full_screen", true);
    }

    public final boolean isPlayerKeepScreenOn() {
        return prefs.getBoolean("player_keep_screen_on", false);
    }

    public final boolean isLockscreenFullScreen() {
        return prefs.getBoolean("lockscreen_full_screen", false);
    }

    public final String getPlayerArt() {
        return prefs.getString("player_art", "player_art_normal");
    }

    public final String getPlayerGesture() {
        return prefs.getString("player_gesture", "player_gesture_none");
    }

    public final String getPlayerSwipeEffect() {
        return prefs.getString("player_swipe_effect", "player_swipe_stack");
    }

    public final String getStartupScreen() {
        return prefs.getString("startup_screen", "startup_library");
    }

    public final String getStartupScreenLast() {
        return prefs.getString("startup_screen_last", "startup_screen_last_library");
    }

    public final boolean isPlayerQuickActions() {
        return prefs.getBoolean("player_quick_actions", false);
    }

    public final boolean isPreferEmbedded() {
        return prefs.getBoolean("prefer_embedded", false);
    }

    public final int getSleepTimer() {
        return prefs.getInt("sleep_timer", 10);
    }

    public final boolean isSleepTimerActive() {
        return prefs.getBoolean("sleep_timer_active", false);
    }

    public final boolean isSleepFadeout() {
        return prefs.getBoolean("sleep_fadeout", true);
    }

    public final boolean isSleepAfterEnd() {
        return prefs.getBoolean("sleep_after_end", false);
    }

    public final String getRatingsSystem() {
        return prefs.getString("ratings_system", "mpp");
    }

    public final int getSplNumTopRated() {
        return prefs.getInt("spl_num_top_rated", 25);
    }

    public final boolean isLockscreenEnableSwipe() {
        return prefs.getBoolean("lockscreen_enable_swipe", true);
    }

    public final boolean isScreenOn() {
        return prefs.getBoolean("SCREEN_ON", false);
    }

    public final boolean isSlideGuard() {
        return prefs.getBoolean("SLIDE_GUARD", false);
    }

    public final boolean isLockscreenShowClock() {
        return prefs.getBoolean("lockscreen_show_clock", true);
    }

    public final int getLockscreenWidgetBgTransparency() {
        return prefs.getInt("lockscreen_widget_bg_transparency", 255);
    }

    public final String getLockscreenBg() {
        return prefs.getString("lockscreen_bg", "artist");
    }

    public final boolean isLockscreenBgGreyscale() {
        return prefs.getBoolean("lockscreen_bg_greyscale", false);
    }

    public final boolean isLockscreenHidePcontrols() {
        return prefs.getBoolean("lockscreen_hide_pcontrols", false);
    }

    public final boolean isLockscreenHideRatings() {
        return prefs.getBoolean("lockscreen_hide_ratings", false);
    }

    public final boolean isLockscreenHideShufflerepeat() {
        return prefs.getBoolean("lockscreen_hide_shufflerepeat", false);
    }

    /**
     * Returns an empty string, not null, when nothing is stored; getHistory, getShuffleList and
     * getShuffleHistory share that default.
     */
    public final String getQueue() {
        return prefs.getString("queue", "");
    }

    public final boolean isPlayerVisibleRatings() {
        return prefs.getBoolean("player_visible_ratings", true);
    }

    /**
     * Checks presence only, so a stored id of any value counts; getCardId returns its argument
     * when the key is absent.
     */
    public final boolean hasCardId() {
        return prefs.contains("cardid");
    }

    public final String getHistory() {
        return prefs.getString("history", "");
    }

    public final boolean isPauseBetweenSongs() {
        return prefs.getBoolean("pause_between_songs", false);
    }

    public final String getShuffleList() {
        return prefs.getString("shufflelist", "");
    }

    public final String getShuffleHistory() {
        return prefs.getString("shufflehistory", "");
    }

    public final int getShufflePos() {
        return prefs.getInt("shufflepos", 0);
    }

    public final int getCurPos() {
        return prefs.getInt("curpos", 0);
    }

    public final long getSeekPos() {
        return prefs.getLong("seekpos", 0L);
    }

    public final int getRepeatMode() {
        return prefs.getInt("repeatmode", 0);
    }

    public final int getShuffleMode() {
        return prefs.getInt("shufflemode", 0);
    }

    public final int getNumWeeks() {
        return prefs.getInt("numweeks", 2);
    }

    public final String getScrobbler() {
        return prefs.getString("scrobbler", "none");
    }

    public final String getLockOrientation() {
        return prefs.getString("lock_orientation", "lock_none");
    }

    public final boolean isShowAlbumArtist() {
        return prefs.getBoolean("show_album_artist", false);
    }

    public final void setBalanceRight(float right_gain) {
        editor.putFloat("audio_balance_right", right_gain);
        if (this.autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * An id not in tabNames yields null, and putString with null removes "home_tab", so
     * getHomeTabId then falls back to the album tab.
     */
    public final void setHomeTab(int tab_id) {
        editor.putString("home_tab", (String)tabNames.get(Integer.valueOf(tab_id)));
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setSkinColor(int skinColor, int widgetId) {
        editor.putInt(new StringBuilder("appwidget_pref_skin_color_").append(widgetId).toString(),
                skinColor);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setLastAdded(long numseconds) {
        editor.putLong("last_added", numseconds);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setLastSelectedVideoFolder(String directory) {
        editor.putString("last_selected_video_folder", directory);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Builds names the same way as setTabs but writes "tabs_all"; the same requirement of at least
     * one known id applies.
     */
    public final void setTabsAll(List tabs) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) {
            String name = (String)tabNames.get(tabs.get(i));
            if (name != null) {
                names.append(name);
                names.append(',');
            }
        }
        names.deleteCharAt(names.length() - 1);
        editor.putString("tabs_all", names.toString());
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setLockscreenAndroid(boolean enabled) {
        editor.putBoolean("lockscreen_android", enabled);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setShuffleRepeat(boolean special, int widgetId) {
        editor.putBoolean(new StringBuilder("appwidget_pref_shuffle_repeat_").append(widgetId)
                .toString(), special);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isAlbumSortingReverse(boolean showartists, boolean inGenre) {
        if (showartists) {
            return prefs.getBoolean("sorting_artist_albums_r", false);
        }
        if (inGenre) {
            return prefs.getBoolean("sorting_genre_albums_r", false);
        }
        return prefs.getBoolean("sorting_albums_r", false);
    }

    /**
     * Reads the "_r" key chosen by the same flag logic as getSongSorting; every key defaults to
     * false.
     */
    public final boolean isSongSortingReverse(boolean data_pref, boolean use_compilation, boolean fetch_genre,
            boolean file_browser, boolean plist) {
        if (fetch_genre && data_pref && use_compilation) {
            return prefs.getBoolean("sorting_genre_artist_album_songs_r", false);
        } else if (fetch_genre && data_pref && !use_compilation) {
            return prefs.getBoolean("sorting_genre_artist_songs_r", false);
        } else if (fetch_genre && !data_pref && use_compilation) {
            return prefs.getBoolean("sorting_genre_album_songs_r", false);
        } else if (fetch_genre && !data_pref && !use_compilation) {
            return prefs.getBoolean("sorting_genre_songs_r", false);
        } else if (fetch_genre || !data_pref || !use_compilation) {
            return (!fetch_genre && data_pref && !use_compilation) ? prefs.getBoolean("sorting_artist_songs_r", false)
                    : (!fetch_genre && !data_pref && use_compilation) ? prefs.getBoolean("sorting_album_songs_r", false)
                    : file_browser ? prefs.getBoolean("sorting_folder_songs_r", false)
                    : plist ? prefs.getBoolean("sorting_playlist_songs_r", false)
                    : prefs.getBoolean("sorting_songs_r", false);
        } else {
            return prefs.getBoolean("sorting_artist_album_songs_r", false);
        }
    }

    public final boolean isUseLimiter() {
        return prefs.getBoolean("use_limiter", true);
    }

    public final boolean isReplayGain() {
        return prefs.getBoolean("rg", false);
    }

    public final String getRgSource() {
        return prefs.getString("rg_source", "album");
    }

    /**
     * Goes through parseGainSource, so an unset key gives the album value 1.
     */
    public final int getRgSourceType() {
        return parseGainSource(prefs.getString("rg_source", "album"));
    }

    /**
     * Stored as an int in tenths: 35 gives 3.5f and -20 gives -2.0f; unset gives 0.0f.
     */
    public final float getRgPreamp() {
        return ((float)prefs.getInt("rg_preamp", 0)) / 10.0f;
    }

    /**
     * Same tenths scaling as getRgPreamp: a stored 15 yields 1.5f.
     */
    public final float getRgDg() {
        return ((float)prefs.getInt("rg_dg", 0)) / 10.0f;
    }

    public final boolean isRgClipping() {
        return prefs.getBoolean("rg_clipping", true);
    }

    public final boolean isAutoCfade() {
        return prefs.getBoolean("auto_cfade", true);
    }

    public final int getAutoCfadeTime() {
        return prefs.getInt("auto_cfade_time", 5000);
    }

    public final boolean isManualCfade() {
        return prefs.getBoolean("manual_cfade", true);
    }

    public final int getManualCfadeTime() {
        return prefs.getInt("manual_cfade_time", 1000);
    }

    public final boolean isUseGapless() {
        return prefs.getBoolean("use_gapless", true);
    }

    public final boolean isAutoCfadeShuffle() {
        return prefs.getBoolean("auto_cfade_shuffle", true);
    }

    /**
     * An unset key reads "norm" and maps to 5 through parseAudioPriority.
     */
    public final int getDspAudioPriority() {
        return parseAudioPriority(prefs.getString("dsp_pack_audio_priority", "norm"));
    }

    public final float getBalanceLeft() {
        return prefs.getFloat("audio_balance_left", 1.0f);
    }

    public final float getBalanceRight() {
        return prefs.getFloat("audio_balance_right", 1.0f);
    }

    public final boolean isStatusbarIconEnable() {
        return prefs.getBoolean("statusbar_icon_enable", true);
    }

    /**
     * Fills in a missing value on first read and flushes it at once. From API level 9 the default
     * is "default"; below that it comes from the "statusbar_text_inverse" flag. Once written,
     * later calls return the stored value whatever the API level or that flag.
     */
    public final String getStatusbarTextColor() {
        String color = prefs.getString("statusbar_text_color", null);
        if (color == null) {
            if (Build.VERSION.SDK_INT >= 9) {
                color = "default";
            } else {
                color = prefs.getBoolean("statusbar_text_inverse", false) ? "textdefaultinverse" : "textdefault";
            }
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("statusbar_text_color", color);
            commitEdit(edit);
        }
        return color;
    }

    public final boolean isStatusbarRemovePause() {
        return prefs.getBoolean("statusbar_remove_pause", false);
    }

    public final boolean isStatusbarUseStop() {
        return prefs.getBoolean("statusbar_use_stop", true);
    }

    public final boolean isStatusbarUsePrev() {
        return prefs.getBoolean("statusbar_use_prev", true);
    }

    public final boolean isStatusbarLargeNotif() {
        return prefs.getBoolean("statusbar_large_notif", true);
    }

    public final boolean isStatusbarUseTicker() {
        return prefs.getBoolean("statusbar_use_ticker", false);
    }

    public final String getStatusbarLargeNotifLayout() {
        return prefs.getString("statusbar_large_notif_layout", "statusbar_large_notif_layout_mix");
    }

    public final String getAlbumClickAction() {
        return prefs.getString("album_click_action", "browse_tracks");
    }

    /**
     * The default "browse_albums" is the only action that keeps an "artistalbum" layout in
     * getArtistLayout.
     */
    public final String getArtistClickAction() {
        return prefs.getString("artist_click_action", "browse_albums");
    }

    public final int getSplNumMostPlayed() {
        return prefs.getInt("spl_num_most_played", 25);
    }

    public final int getSplNumLeastPlayed() {
        return prefs.getInt("spl_num_least_played", 25);
    }

    public final int getSplNumRecentlyPlayed() {
        return prefs.getInt("spl_num_recently_played", 25);
    }

    /**
     * Substring test on the flushed list, so a removal staged in batching mode is not seen yet;
     * also false whenever the ratings system is "isyncr", whatever the list holds.
     */
    public final boolean isSmartPlaylistTopRated() {
        return prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd").indexOf("tr") != -1 && !"isyncr".equals(getRatingsSystem());
    }

    /**
     * Goes through removeSmartPlaylist; in batching mode isSmartPlaylistTopRated still reports
     * true until commit().
     */
    public final void removeSmartPlaylistTopRated() {
        removeSmartPlaylist("tr");
    }

    /**
     * With no stored list every smart playlist test is true, since the default list holds all six
     * codes.
     */
    public final boolean isSmartPlaylistRecentlyAdded() {
        return prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd").indexOf("ra") != -1;
    }

    public final void removeSmartPlaylistRecentlyAdded() {
        removeSmartPlaylist("ra");
    }

    public final boolean isSmartPlaylistRecentlyPlayed() {
        return prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd").indexOf("rp") != -1;
    }

    public final void removeSmartPlaylistRecentlyPlayed() {
        removeSmartPlaylist("rp");
    }

    public final boolean isSmartPlaylistMostPlayed() {
        return prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd").indexOf("mp") != -1;
    }

    public final void removeSmartPlaylistMostPlayed() {
        removeSmartPlaylist("mp");
    }

    public final boolean isSmartPlaylistLeastPlayed() {
        return prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd").indexOf("lp") != -1;
    }

    public final void removeSmartPlaylistLeastPlayed() {
        removeSmartPlaylist("lp");
    }

    public final boolean isSmartPlaylistPd() {
        return prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd").indexOf("pd") != -1;
    }

    public final void removeSmartPlaylistPd() {
        removeSmartPlaylist("pd");
    }

    /**
     * Returns null when unset, unlike most string getters here; getAeVirtualizer, getAeBassBoost,
     * getAeEqualizer and getAeSpEqualizer do the same.
     */
    public final String getAeReverb() {
        return prefs.getString("ae_reverb", null);
    }

    public final String getAeVirtualizer() {
        return prefs.getString("ae_virtualizer", null);
    }

    public final String getAeBassBoost() {
        return prefs.getString("ae_bass_boost", null);
    }

    public final String getAeEqualizer() {
        return prefs.getString("ae_equalizer", null);
    }

    public final String getAeSpEqualizer() {
        return prefs.getString("ae_sp_equalizer", null);
    }

    public final boolean isUseDspPack() {
        return prefs.getBoolean("use_dsp_pack", false);
    }

    /**
     * Stages false on the shared editor; isUseDspPack only reports it after a flush.
     */
    public final void disableDspPack() {
        editor.putBoolean("use_dsp_pack", false);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final String getEffectBb() {
        return prefs.getString("effect_bb", "default");
    }

    public final String getEffectVirtualizer() {
        return prefs.getString("effect_virtualizer", "default");
    }

    /**
     * An unset key reads "normal" and maps to 3; getDspAudioBuffer returns the raw name from the
     * same key.
     */
    public final int getDspBufferSize() {
        return parseBufferSize(prefs.getString("dsp_pack_audio_buffer", "normal"));
    }

    public final String getDspAudioBuffer() {
        return prefs.getString("dsp_pack_audio_buffer", "normal");
    }

    /**
     * getLyricsTextScalePercent reads this factor back as a whole percent.
     */
    public final void setLyricsTextScale(float scale) {
        editor.putFloat("lyrics_text_scale", scale);
        if (this.autoApply) {
            commitEdit(editor);
        }
    }

    public final void setHomeFavorite(int playlist_id) {
        editor.putInt("home_favorite", playlist_id);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setSkinBgAlpha(int bgalpha, int widgetId) {
        editor.putInt(new StringBuilder("appwidget_pref_bg_alpha_").append(widgetId).toString(),
                bgalpha);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setPrefSkin(String current_skin) {
        editor.putString("prefskin", current_skin);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setScreenOn(boolean value) {
        editor.putBoolean("SCREEN_ON", value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setNoRatings(boolean rating, int widgetId) {
        editor.putBoolean(new StringBuilder("appwidget_pref_noratings_").append(widgetId)
                .toString(), rating);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isAlbumAutoArtDownload() {
        return prefs.getBoolean("album_browser_automatic_art_download", false);
    }

    /**
     * True only for "sorting_title" without reverse; a stored "sorting_title" with the matching
     * "_r" flag true gives false.
     */
    public final boolean isTitleSortingDefault(boolean showartists, boolean inGenre) {
        return "sorting_title".equals(getAlbumSorting(showartists, inGenre)) && !isAlbumSortingReverse(showartists, inGenre);
    }

    /**
     * Gives -1 until setNumSearches has been flushed; the other getNum counters here share that
     * default.
     */
    public final int getNumSearches() {
        return prefs.getInt("num_searches", -1);
    }

    public final int getNumArtists() {
        return prefs.getInt("num_artists", -1);
    }

    public final int getNumComposers() {
        return prefs.getInt("num_composers", -1);
    }

    public final int getNumGenres() {
        return prefs.getInt("num_genres", -1);
    }

    public final int getNumPlaylists() {
        return prefs.getInt("num_plists", -1);
    }

    public final int getNumFolders() {
        return prefs.getInt("num_folders", -1);
    }

    public final int getNumSongs() {
        return prefs.getInt("num_songs", -1);
    }

    public final int getNumVideos() {
        return prefs.getInt("num_videos", -1);
    }

    public final String getComposerClickAction() {
        return prefs.getString("composer_click_action", "browse_tracks");
    }

    /**
     * The default "browse_albums" makes getGenreLayout report "genrealbum" for a stored
     * "genreartist".
     */
    public final String getGenreClickAction() {
        return prefs.getString("genre_click_action", "browse_albums");
    }

    public final String getSongClickAction() {
        return prefs.getString("song_click_action", "play_all");
    }

    public final String getFolderClickAction() {
        return prefs.getString("folder_click_action", "play_all");
    }

    public final boolean isDisplayTitleTag() {
        return prefs.getBoolean("display_title_tag", true);
    }

    public final boolean isDisplayTitleVidTag() {
        return prefs.getBoolean("display_title_vid_tag", true);
    }

    public final String getVideoOrientation() {
        return prefs.getString("video_orientation", "video_orientation_landscape");
    }

    public final boolean isPlayNextVideo() {
        return prefs.getBoolean("play_next_video", false);
    }

    public final String getDolbySrs() {
        return prefs.getString("dolby_srs", "UN");
    }

    public final boolean isUseShake() {
        return prefs.getBoolean("use_shake", false);
    }

    /**
     * The key "shake_sensitivty" is written identically by setShakeSensitivity, and the two
     * strings must match for the value to round-trip; the default is 9.
     */
    public final int getShakeSensitivity() {
        return prefs.getInt("shake_sensitivty", 9);
    }

    public final boolean isShakePauseUpsidedown() {
        return prefs.getBoolean("shake_pause_upsidedown", false);
    }

    public final void disableShakePauseUpsidedown() {
        editor.putBoolean("shake_pause_upsidedown", false);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * The float factor is scaled by 100 and truncated to int: 1.25f gives 125 and 1.5f gives 150;
     * an unset key gives 0.
     */
    public final int getLyricsTextScalePercent() {
        return (int)(100.0f * prefs.getFloat("lyrics_text_scale", 0.0f));
    }

    public final boolean isLyricsPreferId3() {
        return prefs.getBoolean("lyrics_prefer_id3", true);
    }

    public final boolean isLyricsAskSearch() {
        return prefs.getBoolean("lyrics_ask_search", true);
    }

    public final void disableLyricsAskSearch() {
        editor.putBoolean("lyrics_ask_search", false);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isLyricsAlwaysSearch() {
        return prefs.getBoolean("lyrics_always_search", true);
    }

    /**
     * Returns null when unset; getFavList behaves the same for "fav_list".
     */
    public final String getSplList() {
        return prefs.getString("spl_list", null);
    }

    public final String getFavList() {
        return prefs.getString("fav_list", null);
    }

    public final long getLastAdded() {
        return prefs.getLong("last_added", 0L);
    }

    /**
     * Reads the plain "sorting_songs" keys directly, which are the keys getSongSorting picks only
     * when all five flags are false.
     */
    public final boolean isSongTitleSortingDefault() {
        return "sorting_title".equals(prefs.getString("sorting_songs", "sorting_title")) && !prefs.getBoolean("sorting_songs_r", false);
    }

    public final String getComposerSorting() {
        return prefs.getString("sorting_composers", "sorting_title");
    }

    public final boolean isComposerSortingReverse() {
        return prefs.getBoolean("sorting_composers_r", false);
    }

    public final boolean isComposerTitleSortingDefault() {
        return "sorting_title".equals(getComposerSorting()) && !isComposerSortingReverse();
    }

    public final int getNumAlbums() {
        return prefs.getInt("num_albums", -1);
    }

    /**
     * Only staged; getActiveSkin reads flushed values, so in batching mode a new window applies
     * after commit().
     */
    public final void setNighttimeStartHour(int nighttime_skin_start_hour) {
        editor.putInt("nighttime_skin_start_hour", nighttime_skin_start_hour);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setNumFavorite(int widgetId, int num) {
        editor.putInt(new StringBuilder("num_favorite_").append(widgetId).toString(), num);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setLockscreenWidget(String widgetName) {
        editor.putString("lockscreen_widget", widgetName);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setMusicFolderActivation(boolean enabled) {
        editor.putBoolean("music_folder_activation", enabled);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setNoArt(boolean art, int widgetId) {
        editor.putBoolean(new StringBuilder("appwidget_pref_noart_").append(widgetId).toString(),
                art);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setArtistSortingReverse(boolean inGenre, boolean artist_sorting_r) {
        String key = inGenre ? "sorting_genre_artists_r" : "sorting_artists_r";
        editor.putBoolean(key, artist_sorting_r);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isArtistAutoArtDownload() {
        return prefs.getBoolean("artist_browser_automatic_art_download", false);
    }

    public final void setNighttimeStartMinutes(int nighttime_skin_start_minutes) {
        editor.putInt("nighttime_skin_start_minutes", nighttime_skin_start_minutes);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setQueue(String queue) {
        editor.putString("queue", queue);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setPlayerQuickActions(boolean boolean_value) {
        editor.putBoolean("player_quick_actions", boolean_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setTapArt(boolean tap, int widgetId) {
        editor.putBoolean(new StringBuilder("appwidget_pref_tapart_").append(widgetId).toString(),
                tap);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isComposerAutoArtDownload() {
        return prefs.getBoolean("composer_browser_automatic_art_download", false);
    }

    public final void setNighttimeEndHour(int nighttime_skin_end_hour) {
        editor.putInt("nighttime_skin_end_hour", nighttime_skin_end_hour);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setHistory(String history) {
        editor.putString("history", history);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setSleepTimerActive(boolean enabled) {
        editor.putBoolean("sleep_timer_active", enabled);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setTapTitle(boolean tap, int widgetId) {
        editor.putBoolean(new StringBuilder("appwidget_pref_taptitle_").append(widgetId)
                .toString(), tap);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isDisplayArtistArt() {
        return prefs.getBoolean("display_artist_art", true);
    }

    public final void setNighttimeEndMinutes(int nighttime_skin_end_minutes) {
        editor.putInt("nighttime_skin_end_minutes", nighttime_skin_end_minutes);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setShuffleList(String shuffle_list) {
        editor.putString("shufflelist", shuffle_list);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setSleepFadeout(boolean boolean_value) {
        editor.putBoolean("sleep_fadeout", boolean_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setPreferArtistArt(boolean prefer_artist_art, int widgetId) {
        editor.putBoolean(new StringBuilder("appwidget_pref_prefer_artist_art_").append(widgetId)
                .toString(), prefer_artist_art);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isDisplayComposerArt() {
        return prefs.getBoolean("display_composer_art", true);
    }

    public final void setVideoScalingMode(int scaling_mode) {
        editor.putInt("video_scaling_mode", scaling_mode);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setShuffleHistory(String shuffle_history) {
        editor.putString("shufflehistory", shuffle_history);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setSleepAfterEnd(boolean boolean_value) {
        editor.putBoolean("sleep_after_end", boolean_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isGenreAutoArtDownload() {
        return prefs.getBoolean("genre_browser_automatic_art_download", false);
    }

    /**
     * Picks a default once, from has_musixmatch, and flushes it at once; after that the stored
     * value is returned and has_musixmatch has no further effect.
     */
    public final String getLyricsSource(boolean has_musixmatch) {
        String mode = prefs.getString("lyrics_source", null);
        if (mode == null) {
            if (has_musixmatch) {
                mode = "musixmatch";
            } else {
                mode = "internetg";
            }
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("lyrics_source", mode);
            commitEdit(edit);
        }
        return mode;
    }

    /**
     * Parses the stored comma-separated names into R.id values in stored order. One unknown name
     * aborts parsing; the empty string from an empty stored value counts as unknown. The value is
     * then logged, reset to the default nine-tab order, flushed at once, and that order is
     * returned. The result is a new ArrayList, so callers such as getTabsAll may change it.
     */
    public final java.util.List getTabs() {
        boolean have_error = false;
        String tabs = prefs.getString("tabs", "searchtab,albumtab,artisttab,composertab,genretab,playlisttab,foldertab,songtab,videotab");
        String[] ids = tabs.split(",");
        List order = new ArrayList();
        for (int i = 0; i < ids.length; i++) {
            // Names must match exactly, so a stored "albumtab, songtab" with a space fails on "
            // songtab" and triggers the reset.
            Integer tab_id = (Integer)tabIds.get(ids[i].intern());
            if (tab_id == null) {
                have_error = true;
                break;
            }
            order.add(tab_id);
        }
        if (have_error) {
            Log.e("LanbeTorSettings", new StringBuilder("Unexpected value for tabs: ").append(
                    tabs).toString());
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("tabs", "searchtab,albumtab,artisttab,composertab,genretab,playlisttab,foldertab,songtab,videotab");
            commitEdit(edit);
            // Drops ids parsed before the bad name so the result is exactly the default order.
            order.clear();
            order.add(Integer.valueOf(R.id.searchtab));
            order.add(Integer.valueOf(R.id.albumtab));
            order.add(Integer.valueOf(R.id.artisttab));
            order.add(Integer.valueOf(R.id.composertab));
            order.add(Integer.valueOf(R.id.genretab));
            order.add(Integer.valueOf(R.id.playlisttab));
            order.add(Integer.valueOf(R.id.foldertab));
            order.add(Integer.valueOf(R.id.songtab));
            order.add(Integer.valueOf(R.id.videotab));
        }
        return order;
    }

    public final void setCardId(int id) {
        editor.putInt("cardid", id);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Stored as given; getMusicFolder checks it on read and removes it if the folder is missing or
     * empty.
     */
    public final void setMusicFolder(String folder) {
        editor.putString("music_folder", folder);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final int getCardId(int default_id) {
        return prefs.getInt("cardid", default_id);
    }

    /**
     * When "tabs_all" is stored, it is parsed and repaired as getTabs does for "tabs", but a reset
     * here rewrites "tabs_all". When it is absent, for example after a flushed clearTabsAll, the
     * list is built from getTabs, completed, and stored, so the next call takes the parse path.
     */
    public final List getTabsAll() {
        boolean have_error = false;
        String tabs = prefs.getString("tabs_all", null);
        if (tabs != null) {
            String[] ids = tabs.split(",");
            List order = new ArrayList();
            for (int i = 0; i < ids.length; i++) {
                Integer tab_id = (Integer)tabIds.get(ids[i].intern());
                if (tab_id == null) {
                    have_error = true;
                    break;
                }
                order.add(tab_id);
            }
            if (have_error) {
                Log.e("LanbeTorSettings", new StringBuilder("Unexpected value for tabs: ").append(tabs).toString());
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("tabs_all", "searchtab,albumtab,artisttab,composertab,genretab,playlisttab,foldertab,songtab,videotab");
                commitEdit(edit);
                order.clear();
                order.add(Integer.valueOf(R.id.searchtab));
                order.add(Integer.valueOf(R.id.albumtab));
                order.add(Integer.valueOf(R.id.artisttab));
                order.add(Integer.valueOf(R.id.composertab));
                order.add(Integer.valueOf(R.id.genretab));
                order.add(Integer.valueOf(R.id.playlisttab));
                order.add(Integer.valueOf(R.id.foldertab));
                order.add(Integer.valueOf(R.id.songtab));
                order.add(Integer.valueOf(R.id.videotab));
            }
            return order;
        }
        // Each missing tab is inserted right after its predecessor in the default order. That
        // predecessor is present by then, either stored or inserted by the step before, so indexOf
        // never returns -1. For example, tabs "songtab,albumtab" become search, song, video,
        // album, artist, composer, genre, playlist, folder.
        List order = getTabs();
        if (!order.contains(Integer.valueOf(R.id.searchtab))) {
            order.add(0, Integer.valueOf(R.id.searchtab));
        }
        if (!order.contains(Integer.valueOf(R.id.albumtab))) {
            order.add(order.indexOf(Integer.valueOf(R.id.searchtab)) + 1, Integer.valueOf(R.id.albumtab));
        }
        if (!order.contains(Integer.valueOf(R.id.artisttab))) {
            order.add(order.indexOf(Integer.valueOf(R.id.albumtab)) + 1, Integer.valueOf(R.id.artisttab));
        }
        if (!order.contains(Integer.valueOf(R.id.composertab))) {
            order.add(order.indexOf(Integer.valueOf(R.id.artisttab)) + 1, Integer.valueOf(R.id.composertab));
        }
        if (!order.contains(Integer.valueOf(R.id.genretab))) {
            order.add(order.indexOf(Integer.valueOf(R.id.composertab)) + 1, Integer.valueOf(R.id.genretab));
        }
        if (!order.contains(Integer.valueOf(R.id.playlisttab))) {
            order.add(order.indexOf(Integer.valueOf(R.id.genretab)) + 1, Integer.valueOf(R.id.playlisttab));
        }
        if (!order.contains(Integer.valueOf(R.id.foldertab))) {
            order.add(order.indexOf(Integer.valueOf(R.id.playlisttab)) + 1, Integer.valueOf(R.id.foldertab));
        }
        if (!order.contains(Integer.valueOf(R.id.songtab))) {
            order.add(order.indexOf(Integer.valueOf(R.id.foldertab)) + 1, Integer.valueOf(R.id.songtab));
        }
        if (!order.contains(Integer.valueOf(R.id.videotab))) {
            order.add(order.indexOf(Integer.valueOf(R.id.songtab)) + 1, Integer.valueOf(R.id.videotab));
        }
        // Every id in the list comes from tabIds or the constants above, so each tabNames lookup
        // yields a name; the result is flushed at once, outside the shared batch.
        SharedPreferences.Editor edit = prefs.edit();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < order.size(); i++) {
            names.append((String)tabNames.get(order.get(i)));
            names.append(',');
        }
        names.deleteCharAt(names.length() - 1);
        edit.putString("tabs_all", names.toString());
        commitEdit(edit);
        return order;
    }

    public final void setStartupScreenLast(String startup_screen_last) {
        editor.putString("startup_screen_last", startup_screen_last);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setLyricsAlwaysSearch(boolean boolean_value) {
        editor.putBoolean("lyrics_always_search", boolean_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final String getArtistSorting(boolean inGenre) {
        return inGenre ? prefs.getString("sorting_genre_artists", "sorting_title") : prefs.getString("sorting_artists", "sorting_title");
    }

    /**
     * putString with null removes "tabs_all"; once flushed, the next getTabsAll rebuilds it from
     * "tabs".
     */
    public final void clearTabsAll() {
        editor.putString("tabs_all", null);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setShufflePos(int shuffle_pos) {
        editor.putInt("shufflepos", shuffle_pos);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * A flushed value of "isyncr" makes isSmartPlaylistTopRated return false.
     */
    public final void setRatingsSystem(String string_value) {
        editor.putString("ratings_system", string_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Gives null when no folder has been stored; getLastSelectedVideoFolder does the same for its
     * key.
     */
    public final String getLastSelectedFolder() {
        return prefs.getString("last_selected_folder", null);
    }

    public final void setCurPos(int cur_pos) {
        editor.putInt("curpos", cur_pos);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setAeReverb(String string_value) {
        editor.putString("ae_reverb", string_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isArtistSortingReverse(boolean inGenre) {
        return inGenre ? prefs.getBoolean("sorting_genre_artists_r", false) : prefs.getBoolean("sorting_artists_r", false);
    }

    public final String getLastSelectedVideoFolder() {
        return prefs.getString("last_selected_video_folder", null);
    }

    public final void setRepeatMode(int repeat_mode) {
        editor.putInt("repeatmode", repeat_mode);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setAeVirtualizer(String string_value) {
        editor.putString("ae_virtualizer", string_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isArtistTitleSortingDefault(boolean inGenre) {
        return "sorting_title".equals(getArtistSorting(inGenre)) && !isArtistSortingReverse(inGenre);
    }

    public final void setShuffleMode(int shuffle_mode) {
        editor.putInt("shufflemode", shuffle_mode);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setAeBassBoost(String string_value) {
        editor.putString("ae_bass_boost", string_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setComposerSortingReverse(boolean boolean_value) {
        editor.putBoolean("sorting_composers_r", boolean_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Substring test on the raw stored "tabs" value; the default string contains "foldertab", so
     * an unset key gives true.
     */
    public final boolean hasFolderTab() {
        return prefs.getString("tabs", "searchtab,albumtab,artisttab,composertab,genretab,playlisttab,foldertab,songtab,videotab").indexOf("foldertab") != -1;
    }

    /**
     * An unset key reads "albumtab". The stored name must be one of the nine in tabIds; any other
     * value makes the lookup return null, and unboxing that to int throws NullPointerException.
     */
    public final int getHomeTabId() {
        return (Integer) tabIds.get(prefs.getString("home_tab", "albumtab").intern());
    }

    public final void setSleepTimer(int minutes) {
        editor.putInt("sleep_timer", minutes);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setAeEqualizer(String string_value) {
        editor.putString("ae_equalizer", string_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setPlistAlwaysRestore(boolean boolean_value) {
        editor.putBoolean("plist_always_restore", boolean_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final int getHomeFavorite() {
        return prefs.getInt("home_favorite", -1);
    }

    public final void setShakeSensitivity(int sensitivity) {
        editor.putInt("shake_sensitivty", sensitivity);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setAeSpEqualizer(String string_value) {
        editor.putString("ae_sp_equalizer", string_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * Stages removal of the ten per-widget appearance keys for the given id. The
     * "appwidget_pref_bg_alpha_" and "num_favorite_" keys for that widget stay as they are. In
     * batching mode the removals take effect on commit().
     */
    public final void removeSkinPrefs(int widgetId) {
        editor.remove(new StringBuilder("appwidget_pref_shuffle_repeat_").append(widgetId)
                .toString());
        editor.remove(new StringBuilder("appwidget_pref_noratings_").append(widgetId).toString());
        editor.remove(new StringBuilder("appwidget_pref_skin_color_").append(widgetId).toString());
        editor.remove(new StringBuilder("appwidget_pref_skin_").append(widgetId).toString());
        editor.remove(new StringBuilder("appwidget_pref_skin_version_").append(widgetId)
                .toString());
        editor.remove(new StringBuilder("appwidget_pref_noart_").append(widgetId).toString());
        editor.remove(new StringBuilder("appwidget_pref_tapart_").append(widgetId).toString());
        editor.remove(new StringBuilder("appwidget_pref_taptitle_").append(widgetId).toString());
        editor.remove(new StringBuilder("appwidget_pref_prefer_artist_art_").append(widgetId)
                .toString());
        editor.remove(new StringBuilder("appwidget_pref_xlarge_art_").append(widgetId).toString());
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isShowBrowsersFirst() {
        return prefs.getBoolean("show_browsers_first", false);
    }

    /**
     * Returns the night skin when one is chosen and the current time in the default time zone
     * falls inside the configured window; otherwise returns "prefskin", which defaults to "ppo".
     * Only the hours are checked for -1. An unset minute stays -1, so every minute counts as at or
     * after the start and none as before the end. The end minute is exclusive.
     */
    public final String getActiveSkin() {
        String night_skin = getNightSkin();
        if (!"none".equals(night_skin)) {
            int start_hour = getNighttimeStartHour();
            int end_hour = getNighttimeEndHour();
            if (start_hour != -1 && end_hour != -1) {
                int start_min = getNighttimeStartMinutes();
                int end_min = getNighttimeEndMinutes();
                // Same-day window: 9:00 to 17:30 covers hours 10 to 16 fully, hour 9 from minute
                // 0, and hour 17 up to 17:29.
                if (start_hour < end_hour) {
                    Calendar rightnow = Calendar.getInstance();
                    int hour = rightnow.get(Calendar.HOUR_OF_DAY);
                    int min = rightnow.get(Calendar.MINUTE);
                    if ((hour > start_hour && hour < end_hour) || ((hour == start_hour && min >= start_min) || (hour == end_hour && min < end_min))) {
                        return night_skin;
                    }
                } else if (start_hour > end_hour) {
                    Calendar rightnow = Calendar.getInstance();
                    int hour = rightnow.get(Calendar.HOUR_OF_DAY);
                    int min = rightnow.get(Calendar.MINUTE);
                    if (hour > start_hour || (hour == start_hour && min >= start_min) || hour < end_hour || (hour == end_hour && min < end_min)) {
                        return night_skin;
                    }
                } else if (start_min < end_min) {
                    Calendar rightnow = Calendar.getInstance();
                    int hour = rightnow.get(Calendar.HOUR_OF_DAY);
                    int min = rightnow.get(Calendar.MINUTE);
                    if (hour == start_hour && min >= start_min && min < end_min) {
                        return night_skin;
                    }
                }
            }
        }
        return prefs.getString("prefskin", "ppo");
    }

    /**
     * Defaults to true for a widget with no stored value, as isShuffleRepeat does; the other
     * per-widget boolean getters default to false.
     */
    public final boolean isXlargeArt(int widgetId) {
        return prefs.getBoolean(new StringBuilder("appwidget_pref_xlarge_art_").append(widgetId)
                .toString(), true);
    }

    /**
     * The default "none" turns off the time-based switch in getActiveSkin.
     */
    public final String getNightSkin() {
        return prefs.getString("prefnightskin", "none");
    }

    public final boolean isShuffleRepeat(int widgetId) {
        return prefs.getBoolean(new StringBuilder("appwidget_pref_shuffle_repeat_").append(
                widgetId).toString(), true);
    }

    /**
     * Gives -1 when unset, which getActiveSkin treats as no window; getNighttimeEndHour does the
     * same.
     */
    public final int getNighttimeStartHour() {
        return prefs.getInt("nighttime_skin_start_hour", -1);
    }

    public final void setVideoOrientation(String string_value) {
        editor.putString("video_orientation", string_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final boolean isNoRatings(int widgetId) {
        return prefs.getBoolean(new StringBuilder("appwidget_pref_noratings_").append(widgetId)
                .toString(), false);
    }

    public final int getNighttimeStartMinutes() {
        return prefs.getInt("nighttime_skin_start_minutes", -1);
    }

    /**
     * Per-widget skin, "ppo" when unset, the same default as the global "prefskin" in
     * getActiveSkin.
     */
    public final String getSkin(int widgetId) {
        return prefs.getString(new StringBuilder("appwidget_pref_skin_").append(widgetId)
                .toString(), "ppo");
    }

    public final void setDolbySrs(String string_value) {
        editor.putString("dolby_srs", string_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final int getNighttimeEndHour() {
        return prefs.getInt("nighttime_skin_end_hour", -1);
    }

    public final int getSkinVersion(int widgetId) {
        return prefs.getInt(new StringBuilder("appwidget_pref_skin_version_").append(widgetId)
                .toString(), 0);
    }

    public final void setSplList(String string_value) {
        editor.putString("spl_list", string_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final int getNighttimeEndMinutes() {
        return prefs.getInt("nighttime_skin_end_minutes", -1);
    }

    public final int getSkinColor(int widgetId) {
        return prefs.getInt(new StringBuilder("appwidget_pref_skin_color_").append(widgetId)
                .toString(), 0);
    }

    public final void setFavList(String string_value) {
        editor.putString("fav_list", string_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    public final void setComposerSorting(String string_value) {
        editor.putString("sorting_composers", string_value);
        if (autoApply) {
            commitEdit(editor);
        }
    }

    /**
     * One-shot flag that is true until first consumed. The same flush that clears it also stores
     * version 314, so an upgradeVersion call made afterwards returns false on a fresh install.
     */
    public final boolean consumeFirstAccess() {
        boolean first_access = prefs.getBoolean("FIRST_ACCESS", true);
        if (first_access) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("FIRST_ACCESS", false);
            edit.putInt("version", 314);
            commitEdit(edit);
        }
        return first_access;
    }

    public final boolean isNoArt(int widgetId) {
        return prefs.getBoolean(new StringBuilder("appwidget_pref_noart_").append(widgetId)
                .toString(), false);
    }

    /**
     * Independent one-shot flag under its own key; consuming it leaves "FIRST_ACCESS" and the
     * stored version untouched.
     */
    public final boolean consumeFirstAccessV3() {
        boolean first_access = prefs.getBoolean("FIRST_ACCESS_V3", true);
        if (first_access) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("FIRST_ACCESS_V3", false);
            commitEdit(edit);
        }
        return first_access;
    }

    public final boolean isTapArt(int widgetId) {
        return prefs.getBoolean(new StringBuilder("appwidget_pref_tapart_").append(widgetId)
                .toString(), false);
    }

    /**
     * Same one-shot pattern under its own key, flushed at once through a separate editor so the
     * shared batch is unaffected.
     */
    public final boolean consumeFirstPlayerAccessV3() {
        boolean first_access = prefs.getBoolean("FIRST_PLAYER_ACCESS_V3", true);
        if (first_access) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("FIRST_PLAYER_ACCESS_V3", false);
            commitEdit(edit);
        }
        return first_access;
    }

    public final boolean isTapTitle(int widgetId) {
        return prefs.getBoolean(new StringBuilder("appwidget_pref_taptitle_").append(widgetId)
                .toString(), false);
    }
}
