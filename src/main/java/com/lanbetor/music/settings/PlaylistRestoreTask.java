/*
 * Restores named playlists in the background and reports how many were written. For each name it
 * loads the Playlist and resolves its media ids against the activity. An existing MediaStore
 * playlist with that name is cleared and refilled; otherwise a new one is inserted and filled.
 * onPostExecute shows the count in a toast on the UI thread.
 */
package com.lanbetor.music.settings;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.playlist.Playlist;

final class PlaylistRestoreTask extends AsyncTask
{
    final PlaylistImportListener parent;
    final String playlistNames[];

    PlaylistRestoreTask(PlaylistImportListener playlistImportListener, String names[])
    {
        super();
        parent = playlistImportListener;
        playlistNames = names;
    }

    protected final Object doInBackground(Object params[])
    {
        int restoredCount = 0;
        for(int index = 0; index < playlistNames.length; index++)
        {
            Playlist playlist = Playlist.loadNamed(playlistNames[index]);
            long mediaIds[] = playlist.resolveMediaIds(parent.activity);
            // Names whose entries resolve to no media ids are skipped and not counted.
            if(mediaIds.length > 0)
            {
                long playlistId = MusicUtils.getPlaylistId(parent.activity, playlistNames[index]);
                // A negative id from getPlaylistId is taken to mean there is no playlist with that
                // name.
                if(playlistId >= 0L)
                {
                    MusicUtils.clearPlaylist(parent.activity, playlistNames[index], playlistId);
                    MusicUtils.writePlaylistMembers(parent.activity, mediaIds, playlistNames[index], playlistId, true);
                } else
                {
                    ContentValues values = new ContentValues(1);
                    values.put("name", playlistNames[index]);
                    Uri uri = parent.activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                    // A failed insert writes nothing and is not counted.
                    if(uri != null)
                    {
                        // The new playlist's id is the last segment of the content URI that the
                        // insert returns.
                        long newPlaylistId = Long.parseLong(uri.getLastPathSegment());
                        MusicUtils.writePlaylistMembers(parent.activity, mediaIds, playlistNames[index], newPlaylistId, true);
                    } else
                    {
                        continue;
                    }
                }
                restoredCount++;
            }
        }

        // The count is boxed so onPostExecute can cast the Object result back to Integer.
        return Integer.valueOf(restoredCount);
    }

    protected final void onPostExecute(Object result)
    {
        Integer count = (Integer)result;
        // The count picks the plural form and is also the format argument, so 2 gives the plural
        // text formatted with 2.
        String message = parent.activity.getResources().getQuantityString(R.plurals.Nplaylistsrestored, count.intValue(), new Object[] {
            count
        });
        Toast.makeText(parent.activity, message, Toast.LENGTH_SHORT).show();
        super.onPostExecute(count);
    }
}
