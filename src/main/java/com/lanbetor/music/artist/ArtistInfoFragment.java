/*
 * Retained fragment that fetches an artist's artwork summary and bitmaps for ArtistGetInfoActivity
 * and reports them through onArtistInfoLoaded. onActivityCreated starts ArtistInfoTask once, and
 * its result arrives in accept. updateArt then starts AlbumArtTask for the large image URL, or
 * falls back to ArtworkHelper's artist bitmap when there is no URL or no summary. artMissing is
 * set once the bitmaps are final, whichever path ran, and triggers delivery. Because the instance
 * is retained, its flags survive activity recreation.
 */
package com.lanbetor.music.artist;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.artwork.AlbumArtTask;
import com.lanbetor.music.artwork.ArtistInfoTask;
import com.lanbetor.music.artwork.ArtworkHelper;
import com.lanbetor.music.artwork.model.ArtworkImage;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.artwork.model.ArtworkSummary;

public final class ArtistInfoFragment extends SherlockFragment implements ResultCallback {

    ArtistGetInfoActivity activity;
    Context context;
    ArtworkSummary artData;
    Bitmap mainBitmap;
    Bitmap altBitmap;
    boolean artMissing;
    private long artistId;
    private String artistName;
    private ProgressDialog progressDialog;
    private boolean artLoaded;
    private boolean artRequested;
    private boolean loadStarted;
    private AlbumArtTask loadTask;

    public ArtistInfoFragment() {
    }

    /**
     * Fetches the artist bitmap at the requested pixel size through ArtworkHelper. Any exception
     * is logged and becomes a null return, so callers must handle a null bitmap.
     */
    Bitmap loadBitmap(int width, int height) {
        Bitmap bitmap;
        try {
            bitmap = ArtworkHelper.getArtistBitmap(Long.valueOf(this.artistId), this.artistName, ArtworkSize.LARGE, width, height);
        } catch (Exception e) {
            Log.e("ArtistGetInfoActivity", "Failed to retrieve artist art: ", e);
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * The id and name are stored in the arguments Bundle under "artistid" and "artist", and
     * onCreate reads them back from there.
     */
    public static ArtistInfoFragment newInstance(long artistId, String artistName) {
        ArtistInfoFragment fragment = new ArtistInfoFragment();
        Bundle args = new Bundle();
        args.putLong("artistid", artistId);
        args.putString("artist", artistName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Can be called repeatedly. loadStarted makes the download start only once, and a repeat call
     * during the download only shows the progress dialog. Once artMissing is true, every call
     * hands the current summary and bitmaps to the activity.
     */
    void updateArt() {
        if(this.artData != null) {
            if(!this.loadStarted) {
                this.loadStarted = true;
                ArtworkImage image = this.artData.findImage(ArtworkSize.LARGE);
                int dimen = this.context.getResources().getDimensionPixelSize(R.dimen.get_info_image_main);
                // The URL must be non-null and non-empty. Otherwise the local artist bitmap is
                // loaded synchronously at the main image size, and it is delivered right away by
                // the check below.
                if(image != null && image.getUrl() != null && image.getUrl().length() > 0) {
                    this.loadTask = new AlbumArtTask(image.getUrl(), image.getWidth(), image.getHeight(), dimen, dimen, false, new ArtistInfoLoadCallback(this));
                    this.loadTask.execute(new Void[0]);
                } else {
                    this.artMissing = true;
                    this.mainBitmap = this.loadBitmap(dimen, dimen);
                }
            } else if(!this.artMissing) {
                this.showProgress();
            }
        } else {
            // A null summary is still reported to the activity, with null data and whatever
            // bitmaps are set.
            this.artMissing = true;
        }

        if(this.artMissing) {
            this.hideProgress();
            this.activity.onArtistInfoLoaded(this.artData, this.mainBitmap, this.altBitmap);
        }

    }

    /**
     * Only one dialog is kept, so a call while a dialog is already shown does nothing.
     */
    void showProgress() {
        if(this.progressDialog == null) {
            ArtistGetInfoActivity activity = this.activity;
            String downloading = this.getString(R.string.dialog_downloading);
            boolean indeterminate = true;
            this.progressDialog = ProgressDialog.show(activity, "", downloading, indeterminate);
        }

    }

    final void hideProgress() {
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

    /**
     * Receives the ArtistInfoTask result. artLoaded is set even while detached, so the next
     * onActivityCreated calls updateArt instead of showing progress again.
     */
    @Override
    public final void accept(Object result) {
        this.artData = (ArtworkSummary)result;
        this.artLoaded = true;
        if(this.activity != null) {
            this.updateArt();
        }

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        this.activity = (ArtistGetInfoActivity)this.getActivity();
        this.context = this.activity.getApplicationContext();
        // While the summary is pending, the progress dialog is shown again on each attach, but
        // artRequested keeps the task from being started twice across recreations.
        if(!this.artLoaded) {
            this.showProgress();
            if(!this.artRequested) {
                ArtistInfoTask task = new ArtistInfoTask(this.artistName, this);
                task.execute(new Void[0]);

                this.artRequested = true;
            }
        } else {
            this.updateArt();
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        this.artistId = args.getLong("artistid");
        this.artistName = args.getString("artist");
        // With the instance retained, onCreate is not repeated on configuration changes, so the
        // flags, task and bitmaps stay with this object.
        this.setRetainInstance(true);
    }

    @Override
    public final void onDestroy() {
        this.artLoaded = true;
        this.hideProgress();
        // The bitmaps are recycled below, so nothing may use mainBitmap or altBitmap after
        // onDestroy.
        if(this.loadTask != null) {
            this.loadTask.cancel(false);
        }

        if(this.mainBitmap != null) {
            this.mainBitmap.recycle();
        }

        if(this.altBitmap != null) {
            this.altBitmap.recycle();
        }

        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        // Clearing activity makes accept skip updateArt and ArtistInfoLoadCallback skip delivery
        // until onActivityCreated assigns the new activity.
        this.hideProgress();
        this.activity = null;
        super.onDetach();
    }
}
