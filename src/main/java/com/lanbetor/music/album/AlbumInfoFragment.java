/*
 * A retained fragment that loads album information for one album with AlbumInfoTask, then
 * downloads the largest available image with AlbumArtTask, and hands both to
 * AlbumGetInfoActivity.showAlbumInfo. Because setRetainInstance keeps the fragment across activity
 * recreation, the flags dataLoaded, loadStarted, artRequested and artReady record progress. This
 * lets onActivityCreated avoid restarting the info task and lets refreshView redisplay what is
 * already loaded. A ProgressDialog covers each step, and mainArt and altArt are recycled in
 * onDestroy.
 */
package com.lanbetor.music.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.artwork.AlbumArtHelper;
import com.lanbetor.music.artwork.AlbumArtTask;
import com.lanbetor.music.artwork.AlbumInfoTask;
import com.lanbetor.music.artwork.model.ArtworkImage;
import com.lanbetor.music.artwork.model.ArtworkSet;
import com.lanbetor.music.artwork.model.ArtworkSize;

public final class AlbumInfoFragment extends SherlockFragment implements ResultCallback {

    private long albumId;
    private String albumName;
    private String artistName;
    AlbumGetInfoActivity activity;
    Context context;
    private boolean dataLoaded;
    private boolean loadStarted;
    private boolean artRequested;
    boolean artReady;
    ArtworkSet albumInfo;
    Bitmap mainArt;
    Bitmap altArt;
    private AlbumArtTask artTask;
    private ProgressDialog progressDialog;

    /**
     * Any failure is logged and turned into null, which leaves that bitmap slot empty.
     */
    final Bitmap loadArt(int size, int desiredSize) {
        try {
            return AlbumArtHelper.getAlbumArt(this.context, this.albumId, size, desiredSize);
        } catch (Exception ex) {
            Log.e("AlbumGetInfoActivity", "Failed to retrieve album art: ", ex);
            return null;
        }
    }

    public static AlbumInfoFragment newInstance(long albumId, String albumName, String artistName) {
        AlbumInfoFragment infoFragment = new AlbumInfoFragment();
        Bundle b = new Bundle();
        b.putLong("albumid", albumId);
        b.putString("album", albumName);
        b.putString("artist", artistName);
        infoFragment.setArguments(b);
        return infoFragment;
    }

    private void refreshView() {
        if (this.albumInfo != null) {
            if (!this.artRequested) {
                this.artRequested = true;
                // Size preference is LARGE, then MEDIUM, then SMALL.
                ArtworkImage artImage = this.albumInfo.findImage(ArtworkSize.LARGE);
                if (artImage == null) {
                    artImage = this.albumInfo.findImage(ArtworkSize.MEDIUM);
                    if (artImage == null) {
                        artImage = this.albumInfo.findImage(ArtworkSize.SMALL);
                    }
                }

                int desiredSize = this.context.getResources().getDimensionPixelSize(R.dimen.get_info_image_main);
                // Without a usable URL there is nothing to download, so the local art is loaded at
                // once at the main size.
                if ((artImage != null) && (artImage.getUrl() != null) && (artImage.getUrl().length() > 0)) {
                    showProgress();

                    this.artTask = new AlbumArtTask(artImage.getUrl(), artImage.getWidth(), artImage.getHeight(), desiredSize, desiredSize, false, new AlbumInfoArtCallback(this, (byte) 0));
                    this.artTask.execute(new Void[0]);
                } else {
                    this.artReady = true;
                    this.mainArt = loadArt(desiredSize, desiredSize);
                }
            } else if (!this.artReady) {
                showProgress();
            }
        } else {
            // With no album info, there is nothing to download, and the view is shown with
            // whatever bitmaps exist.
            this.artReady = true;
        }

        if (this.artReady) {
            hideProgress();
            this.activity.showAlbumInfo(this.albumInfo, this.mainArt, this.altArt);
        }

    }

    private void showProgress() {
        // At most one dialog exists at a time; hideProgress clears the field so a later call can
        // create a new one.
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialog.show(this.activity, "", getString(R.string.dialog_downloading), true);
        }
    }

    final void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public final void accept(Object result) {
        this.albumInfo = ((ArtworkSet) result);
        this.dataLoaded = true;
        // When no activity is attached, the result is kept. onActivityCreated later sees
        // dataLoaded and calls refreshView.
        if (this.activity != null) {
            refreshView();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        this.activity = ((AlbumGetInfoActivity) getActivity());
        this.context = this.activity.getApplicationContext();
        if (!dataLoaded) {
            showProgress();
            // loadStarted survives recreation of the retained fragment, so the info task is
            // started only once.
            if (!loadStarted) {
                AlbumInfoTask task = new AlbumInfoTask(this.albumName, this.artistName, this);
                task.execute(new Void[0]);
                loadStarted = true;
            }
        } else {
            refreshView();
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        this.albumId = args.getLong("albumid");
        this.albumName = args.getString("album");
        this.artistName = args.getString("artist");
        // Retaining the instance keeps the loaded data, bitmaps and running tasks across activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public final void onDestroy() {
        this.dataLoaded = true;

        hideProgress();

        if (this.artTask != null) {
            // cancel(false) requests cancellation without interrupting a running thread; the
            // bitmaps are recycled after it.
            this.artTask.cancel(false);
        }
        if (this.mainArt != null) {
            this.mainArt.recycle();
        }
        if (this.altArt != null) {
            this.altArt.recycle();
        }

        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        hideProgress();
        // Clearing the activity makes callbacks that arrive while detached store their results
        // without touching the departed activity.
        this.activity = null;
        super.onDetach();
    }
}
