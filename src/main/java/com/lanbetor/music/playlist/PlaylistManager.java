/*
 * Holds the user's smart playlists in one process-wide instance, persisted in settings as a single
 * string of serialized playlists joined by '~'. The first getInstance call builds the instance; it
 * parses that string, or seeds six default playlists when settings hold none. Each mutating method
 * updates the name-keyed TreeMap and then rewrites the whole string through savePlaylists. Every
 * instance method is synchronized on the instance.
 */
package com.lanbetor.music.playlist;

import android.content.Context;
import android.content.res.Resources;

import com.lanbetor.music.R;
import com.lanbetor.music.settings.PlayerSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

public final class PlaylistManager {
    /**
     * Created lazily in getInstance and never cleared, so the first caller's context and settings
     * serve for the rest of the process lifetime.
     */
    private static PlaylistManager instance;

    private final PlayerSettings settings;

    // smart playlists keyed by name
    private final TreeMap playlists;

    /**
     * The class lock prevents two instances from being built concurrently. Once the instance
     * exists, the context argument is ignored.
     */
    public static synchronized PlaylistManager getInstance(Context context) {
        if (instance == null) {
            PlayerSettings settings = PlayerSettings.create(context, true);
            instance = new PlaylistManager(context, settings);
        }
        return instance;
    }

    private PlaylistManager(Context context, PlayerSettings settings) {
        this.settings = settings;
        this.playlists = new TreeMap();
        // Only null means nothing was ever saved. An empty string is kept as is, and loadPlaylists
        // reads it as zero playlists.
        String serializedList = settings.getSplList();
        if (serializedList == null) {
            // no existing playlists, create some default ones
            Resources res = context.getResources();
            // Entries use '^' between fields and '~' between playlists, the same layout
            // savePlaylists writes. The sort fields use PlaylistSortOrder constant names. The
            // recently added window is weeks times 604800 seconds, so 2 weeks gives 1209600. Id -6
            // is not seeded; PlaylistBrowserServiceConnection treats it as search results.
            serializedList =
                    "SPL{-1^" + res.getString(R.string.recentlyadded) + "^and"
                        + "^mostrecentlyadded^mostrecentlyadded^1000"
                        + "^Rule{dateadded^2isinthelast^" + (settings.getNumWeeks() * 604800) + "}}"
                    + "~SPL{-2^" + res.getString(R.string.toprated) + "^and"
                        + "^highestrating^highestrating^" + settings.getSplNumTopRated()
                        + "^Rule{rating^1isgreater^153}}"
                    + "~SPL{-3^" + res.getString(R.string.recentlyplayed) + "^and"
                        + "^mostrecentlyplayed^mostrecentlyplayed^"
                        + settings.getSplNumRecentlyPlayed()
                        + "^Rule{playcount^1isgreater^0}}"
                    + "~SPL{-4^" + res.getString(R.string.mostplayed) + "^and"
                        + "^mostoftenplayed^mostoftenplayed^" + settings.getSplNumMostPlayed()
                        + "^Rule{playcount^1isgreater^0}}"
                    + "~SPL{-5^" + res.getString(R.string.leastplayed) + "^and"
                        + "^leastoftenplayed^leastoftenplayed^"
                        + settings.getSplNumLeastPlayed() + "}"
                    + "~SPL{-7^" + res.getString(R.string.podcasts_listitem) + "^and"
                        + "^title^title^1000^Rule{ispodcast^1is^1}}";

            // Storing the defaults at once means they are built only when no list was saved
            // before.
            settings.setSplList(serializedList);
        }
        loadPlaylists(serializedList);
    }

    /**
     * Writes the playlists in TreeMap key order, that is, sorted by name. A '~' follows each entry
     * and the trailing one is removed. With no playlists the result is an empty string.
     */
    private void savePlaylists() {
        StringBuilder builder = new StringBuilder();
        for (SmartPlaylist spl : (Collection<SmartPlaylist>) playlists.values()) {
            builder.append(spl.serialize());
            builder.append("~");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        String str = builder.toString();
        settings.setSplList(str);
    }

    /**
     * Splits on '~' by hand: each piece before a separator is parsed, then the rest after the last
     * separator. For "A~B" it parses "A", then "B". A later entry with the same name replaces an
     * earlier one. Serialized playlists must not contain '~', since it is the separator.
     */
    private void loadPlaylists(String serializedList) {
        if (serializedList != null && serializedList.length() > 0) {
            int start = 0;
            for (int end = serializedList.indexOf("~", start); end != -1;
                end = serializedList.indexOf("~", start))
            {
                String serializedSpl = serializedList.substring(start, end);
                SmartPlaylist spl = SmartPlaylist.parse(serializedSpl);
                playlists.put(spl.getName(), spl);
                start = end + 1;
            }
            SmartPlaylist spl = SmartPlaylist.parse(serializedList.substring(start));
            playlists.put(spl.getName(), spl);
        }
    }

    public final synchronized SmartPlaylist getPlaylist(String name) {
        return (SmartPlaylist) playlists.get(name);
    }

    /**
     * Falls back to lookup by type when name is null or unknown. Because values() iterates in key
     * order, "first of type" means the alphabetically first name with that id. Returns null when
     * neither lookup matches.
     */
    public final synchronized SmartPlaylist getPlaylistOrFirstOfType(String name, int id) {
        SmartPlaylist playlist = null;
        if (name != null)
            playlist = getPlaylist(name);
        if (playlist == null) {
            SmartPlaylist playlistsOfType[] = getPlaylistsOfType(id);
            if (playlistsOfType.length > 0)
                playlist = playlistsOfType[0];
        }
        return playlist;
    }

    /**
     * A playlist with the same name as an existing one replaces it.
     */
    public final synchronized void addPlaylist(SmartPlaylist playlist) {
        playlists.put(playlist.getName(), playlist);
        savePlaylists();
    }

    /**
     * The playlist is rebuilt under the new name, copying its id, match mode, sort key, sort
     * order, limit and rules. An unknown oldName does nothing, and an existing entry under newName
     * is overwritten.
     */
    public final synchronized void renamePlaylist(String oldName, String newName) {
        SmartPlaylist playlist = (SmartPlaylist) playlists.remove(oldName);
        if (playlist != null) {
            SmartPlaylist newPlaylist =
                    new SmartPlaylist(newName, playlist.getId(), playlist.getMatchMode(),
                        playlist.getSortKey(), playlist.getSortOrder(), playlist.getLimit());
            newPlaylist.addRules(playlist.getRules());
            playlists.put(newName, newPlaylist);
            savePlaylists();
        }
    }

    /**
     * Returns a new array on each call, ordered by name, and an empty array when no playlist has
     * that id.
     */
    public final synchronized SmartPlaylist[] getPlaylistsOfType(int id) {
        ArrayList matches = new ArrayList();
        for (SmartPlaylist playlist : (Collection<SmartPlaylist>) playlists.values()) {
            if (playlist.getId() == id)
                matches.add(playlist);
        }
        SmartPlaylist playlists[] = new SmartPlaylist[matches.size()];
        matches.toArray(playlists);
        return playlists;
    }

    public final synchronized boolean hasPlaylist(String name) {
        return playlists.containsKey(name);
    }

    /**
     * Saves even when the name was not present.
     */
    public final synchronized void removePlaylist(String name) {
        playlists.remove(name);
        savePlaylists();
    }
}
