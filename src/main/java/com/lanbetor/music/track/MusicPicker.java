package com.lanbetor.music.track;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanbetor.music.R;

import java.io.IOException;

/**
 * The song picker that other apps open with GET_CONTENT or PICK for audio. A tap selects a song
 * and plays it as a preview; OK returns the selected song's uri with RESULT_OK, Cancel returns
 * nothing. The options menu sorts the list by title, album or artist.
 */
public final class MusicPicker extends ListActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener {
    /**
     * Sort modes, also the ids of the sort menu items. TrackCursorAdapter takes its fast-scroll
     * sections from the album column for 2, the artist column for 3 and the title otherwise.
     */
    static final int SORT_BY_TITLE = 1;
    static final int SORT_BY_ALBUM = 2;
    static final int SORT_BY_ARTIST = 3;

    private static final int QUERY_TOKEN = 42;

    private static final String[] PROJECTION = new String[] {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION
    };

    TrackCursorAdapter adapter;
    Cursor cursor;
    MusicPickerQueryHandler queryHandler;
    Parcelable listState;
    boolean listHasFocus;
    boolean listShown;
    View listContainer;
    View progressContainer;
    long playingId = -1;
    long selectedId = -1;
    int sortMode = SORT_BY_TITLE;

    private Uri baseUri;
    private Uri selectedUri;
    private View okButton;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PICK names the table in its data; GET_CONTENT only names the audio type.
        Uri data = getIntent().getData();
        if (Intent.ACTION_PICK.equals(getIntent().getAction()) && data != null) {
            baseUri = data;
        } else {
            baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("liststate");
            listHasFocus = savedInstanceState.getBoolean("focused");
            sortMode = savedInstanceState.getInt("sortmode", SORT_BY_TITLE);
            selectedId = savedInstanceState.getLong("selectedid", -1);
        }

        setContentView(R.layout.music_picker);

        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setTextFilterEnabled(true);
        listView.setFastScrollEnabled(true);

        adapter = new TrackCursorAdapter(this, this, listView, new String[0], new int[0], (byte) 0);
        setListAdapter(adapter);

        listContainer = findViewById(R.id.list_container);
        progressContainer = findViewById(R.id.progress_container);
        okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        if (selectedId != -1) {
            selectedUri = ContentUris.withAppendedId(baseUri, selectedId);
            okButton.setEnabled(true);
        }

        queryHandler = new MusicPickerQueryHandler(this, this);
        doQuery(false, null);
    }

    /**
     * Queries the songs in the current sort order. filter keeps the songs whose artist and title
     * keys hold every word of it. With sync the cursor is returned; otherwise the query runs on
     * the query handler, which hands the cursor to the adapter, and null is returned.
     */
    Cursor doQuery(boolean sync, String filter) {
        queryHandler.cancelOperation(QUERY_TOKEN);

        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media.TITLE + " != ''");
        String[] selectionArgs = null;
        if (filter != null && filter.trim().length() > 0) {
            String[] words = filter.trim().split(" ");
            selectionArgs = new String[words.length];
            for (int i = 0; i < words.length; i++) {
                // Backslash is escaped first, so the escapes added for % and _ are not doubled.
                String key = MediaStore.Audio.keyFor(words[i]).replace("\\", "\\\\")
                        .replace("%", "\\%").replace("_", "\\_");
                selectionArgs[i] = "%" + key + "%";
                selection.append(" AND ").append(MediaStore.Audio.Media.ARTIST_KEY).append("||")
                        .append(MediaStore.Audio.Media.TITLE_KEY).append(" LIKE ? ESCAPE '\\'");
            }
        }

        String sortOrder;
        switch (sortMode) {
            case SORT_BY_ALBUM:
                sortOrder = MediaStore.Audio.Media.ALBUM_KEY + ", " + MediaStore.Audio.Media.TRACK + ", "
                        + MediaStore.Audio.Media.TITLE_KEY;
                break;
            case SORT_BY_ARTIST:
                sortOrder = MediaStore.Audio.Media.ARTIST_KEY + ", " + MediaStore.Audio.Media.ALBUM_KEY + ", "
                        + MediaStore.Audio.Media.TRACK;
                break;
            default:
                sortOrder = MediaStore.Audio.Media.TITLE_KEY;
                break;
        }

        if (sync) {
            return getContentResolver().query(baseUri, PROJECTION, selection.toString(), selectionArgs,
                    sortOrder);
        }
        queryHandler.startQuery(QUERY_TOKEN, null, baseUri, PROJECTION, selection.toString(), selectionArgs,
                sortOrder);
        return null;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        selectedId = id;
        selectedUri = ContentUris.withAppendedId(baseUri, id);
        okButton.setEnabled(true);
        // A second tap on the song being previewed stops the preview.
        if (mediaPlayer != null && playingId == id) {
            stopMediaPlayer();
        } else {
            stopMediaPlayer();
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(this, selectedUri);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
                mediaPlayer.start();
                playingId = id;
            } catch (IOException e) {
                stopMediaPlayer();
            }
        }
        getListView().invalidateViews();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mediaPlayer == mp) {
            stopMediaPlayer();
            getListView().invalidateViews();
        }
    }

    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingId = -1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            setResult(RESULT_OK, new Intent().setData(selectedUri));
            finish();
        } else if (v.getId() == R.id.cancel) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, SORT_BY_TITLE, 0, R.string.sort_by_title);
        menu.add(0, SORT_BY_ALBUM, 0, R.string.sort_by_album);
        menu.add(0, SORT_BY_ARTIST, 0, R.string.sort_by_artist);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case SORT_BY_TITLE:
            case SORT_BY_ALBUM:
            case SORT_BY_ARTIST:
                if (item.getItemId() != sortMode) {
                    sortMode = item.getItemId();
                    doQuery(false, null);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopMediaPlayer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("liststate", getListView().onSaveInstanceState());
        outState.putBoolean("focused", getListView().hasFocus());
        outState.putInt("sortmode", sortMode);
        outState.putLong("selectedid", selectedId);
    }

    @Override
    protected void onDestroy() {
        queryHandler.cancelOperation(QUERY_TOKEN);
        // Closes the list's cursor.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
