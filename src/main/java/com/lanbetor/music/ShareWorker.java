package com.lanbetor.music;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Retained fragment that shares a song: it resolves the attachment (artist art, album art or the
 * audio file) in the background with ShareImageTask, then opens the system share chooser with the
 * song's title and artist as text, and removes itself. An id of -1 means no such attachment; with
 * none at all only the text is shared.
 */
public final class ShareWorker extends Fragment implements ResultCallback {

    public static ShareWorker forArtist(String trackName, long artistId, String artistName) {
        return create(trackName, artistName, -1L, -1L, null, artistId, "image/*");
    }

    public static ShareWorker forAlbum(String trackName, long albumId, String albumName, String artistName) {
        return create(trackName, artistName, -1L, albumId, albumName, -1L, "image/*");
    }

    public static ShareWorker forTrack(long audioId, String trackName, String artistName) {
        return create(trackName, artistName, audioId, -1L, null, -1L, "audio/*");
    }

    public static ShareWorker forTitle(String trackName, String artistName) {
        return create(trackName, artistName, -1L, -1L, null, -1L, "text/plain");
    }

    private static ShareWorker create(String trackName, String artistName, long songId, long albumId,
            String albumName, long artistId, String mimeType) {
        ShareWorker worker = new ShareWorker();
        Bundle args = new Bundle();
        args.putString("track", trackName);
        args.putString("artist", artistName);
        args.putLong("songid", songId);
        args.putLong("albumid", albumId);
        args.putString("album", albumName);
        args.putLong("artistid", artistId);
        args.putString("mimetype", mimeType);
        worker.setArguments(args);
        return worker;
    }

    private boolean started;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the task's result still finds this fragment after a rotation.
        setRetainInstance(true);
        if (!started) {
            started = true;
            Bundle args = getArguments();
            new ShareImageTask(getActivity().getApplicationContext(), args.getLong("songid"),
                    args.getLong("albumid"), args.getString("album"), args.getLong("artistid"),
                    args.getString("artist"), this).execute();
        }
    }

    /**
     * Uri.EMPTY means nothing was to be attached; null means the attachment could not be found, so
     * the text is shared alone.
     */
    @Override
    public final void accept(Object result) {
        if (getActivity() == null) {
            return;
        }
        Bundle args = getArguments();
        Uri uri = (Uri) result;
        String track = args.getString("track");
        String artist = args.getString("artist");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, track);
        send.putExtra(Intent.EXTRA_TEXT, artist != null ? track + " - " + artist : track);
        if (uri != null && !Uri.EMPTY.equals(uri)) {
            send.setType(args.getString("mimetype"));
            send.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            send.setType("text/plain");
        }
        getActivity().startActivity(Intent.createChooser(send, getString(R.string.share_music)));
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
