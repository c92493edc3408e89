/*
 * Saves an edited image as the art for an album, artist or genre on a background task, with a
 * progress dialog that cannot be cancelled covering the cropper activity meanwhile. The static
 * factories put an id, a name and a file path into the arguments. onCreate reads them back, using
 * -1 for absent ids, and retains the instance so its state survives activity recreation.
 * onActivityCreated starts the task once and shows the dialog again for each new activity while
 * the save is pending. The task reports back through accept, which marks completion, deletes the
 * image file, closes the dialog and hands the Boolean result to the activity if one is attached.
 */
package com.lanbetor.music.artwork;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;

import java.io.File;

/**
 * Retained fragment that saves album, artist or genre art and shows a progress dialog meanwhile.
 */
public final class ArtworkSaveFragment extends SherlockFragment implements ResultCallback {

    /**
     * Set in onActivityCreated and cleared in onDetach; null means there is currently no activity
     * to report to.
     */
    private ArtCropperActivity activity;

    /**
     * Null whenever no dialog is showing; onActivityCreated only creates a dialog while this is
     * null.
     */
    private ProgressDialog progressDialog;

    /**
     * Built from the "file" argument; its absolute path goes to the save task and the file is
     * deleted in accept.
     */
    private File imageFile;

    private long albumId;

    private String albumName;

    private String artistName;

    private long artistId;

    private String genreName;

    private long genreId;

    /**
     * Kept across activity recreation because the instance is retained, so a second save task is
     * never started.
     */
    private boolean taskStarted;

    /**
     * Set by accept or onDestroy; once true, onActivityCreated no longer shows a dialog.
     */
    private boolean finished;

    /**
     * The argument keys must match those read in onCreate; only the album id is stored, so the
     * artist and genre ids read back as -1 and the album branch is taken.
     */
    public static ArtworkSaveFragment newAlbumInstance(long albumId, String albumName, String file) {
        ArtworkSaveFragment albumArtSaveFragment = new ArtworkSaveFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("albumid", albumId);
        bundle.putString("album", albumName);
        bundle.putString("file", file);
        albumArtSaveFragment.setArguments(bundle);
        return albumArtSaveFragment;
    }

    /**
     * Can be called more than once; nulling the field lets the next activity get a fresh dialog.
     */
    private void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Stores no album id, so onCreate reads -1 for it and the artist branch is taken.
     */
    public static ArtworkSaveFragment newArtistInstance(long artistId, String artistName, String file) {
        ArtworkSaveFragment artistArtSaveFragment = new ArtworkSaveFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("artistid", artistId);
        bundle.putString("artist", artistName);
        bundle.putString("file", file);
        artistArtSaveFragment.setArguments(bundle);
        return artistArtSaveFragment;
    }

    /**
     * Stores no album or artist id, so both read back as -1 and the genre branch is taken.
     */
    public static ArtworkSaveFragment newGenreInstance(long genreId, String genreName, String file) {
        ArtworkSaveFragment genreArtSaveFragment = new ArtworkSaveFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("genreid", genreId);
        bundle.putString("genre", genreName);
        bundle.putString("file", file);
        genreArtSaveFragment.setArguments(bundle);
        return genreArtSaveFragment;
    }

    /**
     * Called by the save task with its result, which may arrive while no activity is attached.
     */
    @Override
    public final void accept(Object obj) {
        // The task's result must be a Boolean; any other type throws ClassCastException here.
        Boolean bool = (Boolean) obj;
        // Set first so that an onActivityCreated arriving later does not reopen the dialog.
        this.finished = true;
        if (this.imageFile != null) {
            this.imageFile.delete();
        }
        dismissProgress();
        // If the result arrives between activities, activity is null and the result is not
        // forwarded.
        if (this.activity != null) {
            this.activity.finishWithResult(bool);
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        // The host must be an ArtCropperActivity, or this cast throws ClassCastException.
        this.activity = (ArtCropperActivity) getActivity();
        // The fragment is retained, so the save task is started only once.
        if (!this.taskStarted) {
            this.taskStarted = true;
            // The kinds are checked album first, then artist, then genre, against the -1 marker
            // from onCreate; if all three are -1, no task runs. Each kind has its own task class,
            // and each gets this fragment as its callback.
            if (this.albumId != -1) {
                new AlbumArtSaveTask(this.activity, null, this.albumName, this.albumId, this.imageFile.getAbsolutePath(), this).execute(new Void[0]);
            } else if (this.artistId != -1) {
                new ArtSaveTask(this.activity, this.artistId, this.artistName, null, this.imageFile.getAbsolutePath(), this).execute(new Void[0]);
            } else if (this.genreId != -1) {
                new ArtworkSaveTask(this.activity, Long.valueOf(this.genreId), this.genreName, this.imageFile.getAbsolutePath(), this).execute(new Void[0]);
            }
        }
        // The previous activity's dialog was dismissed in onDetach, so a pending save gets a new
        // dialog here; the last two arguments make it indeterminate and not cancelable.
        if (!this.finished && this.progressDialog == null) {
            if (this.albumId != -1) {
                this.progressDialog = ProgressDialog.show(this.activity, "", getString(R.string.dialog_saving_album_art), true, false);
            } else if (this.artistId != -1) {
                this.progressDialog = ProgressDialog.show(this.activity, "", getString(R.string.dialog_saving_pic), true, false);
            } else if (this.genreId != -1) {
                this.progressDialog = ProgressDialog.show(this.activity, "", getString(R.string.dialog_saving_genre_art), true, false);
            }
        }
        super.onActivityCreated(bundle);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        // -1 marks a kind that was not supplied, so a real id of -1 would be read as absent.
        this.albumId = arguments.getLong("albumid", -1);
        this.albumName = arguments.getString("album");
        this.artistId = arguments.getLong("artistid", -1);
        this.artistName = arguments.getString("artist");
        this.genreId = arguments.getLong("genreid", -1);
        this.genreName = arguments.getString("genre");
        // The "file" argument must be present, because new File(null) throws NullPointerException.
        this.imageFile = new File(arguments.getString("file"));
        // Keeps the fields, the flags and the running task's callback target across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public final void onDestroy() {
        // A retained fragment is destroyed only when it is really going away, so the dialog must
        // not come back.
        this.finished = true;
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        // The dialog belongs to the departing activity's window, so it is closed here before the
        // reference is dropped.
        dismissProgress();
        this.activity = null;
        super.onDetach();
    }
}
