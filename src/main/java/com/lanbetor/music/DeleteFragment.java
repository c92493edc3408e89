/*
 * Deletes a set of ids through DeleteItemsTask behind a progress dialog, then shows a toast with
 * the count, removes the ids from the artwork cache and broadcasts when the cache changed. The
 * instance is retained, so the task, its Boolean result and the flags survive activity
 * re-creation. accept reports the result at once only while an activity is attached; otherwise
 * onActivityCreated reports it after the next attach.
 */
package com.lanbetor.music;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbetor.music.artwork.DeleteItemsTask;
import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.dialogs.RefreshCallback;

public final class DeleteFragment extends SherlockFragment implements ResultCallback {
    private final static String TAG_TYPE = "type";
    private final static String TAG_IDS = "ids";

    private SherlockFragmentActivity activity;
    private String type;
    private long[] ids;
    private Boolean result;
    private boolean loaderStarted;
    private ProgressDialog progressDialog;

    /**
     * The type is fixed to "track", and onCreate reads the type and ids back from these arguments.
     */
    public static DeleteFragment newInstance(long[] ids) {
        DeleteFragment instance = new DeleteFragment();
        Bundle args = new Bundle();
        args.putString(TAG_TYPE, "track");
        args.putLongArray(TAG_IDS, ids);
        instance.setArguments(args);
        return instance;
    }

    private void notifyDeleted() {
        // Only a true result shows the toast and touches the cache; a false or null result just
        // marks the fragment finished.
        if (result != null && result) {
            if ("video".equals(type)) {
                // ids.length is both the plural quantity and the format argument, so 3 ids print 3
                // with the plural form for 3.
                String quantity = activity.getResources().getQuantityString(R.plurals.NNNvideosdeleted, ids.length, ids.length);
                Toast.makeText(activity, quantity, Toast.LENGTH_SHORT).show();
                Fragment target = getTargetFragment();
                if (target instanceof RefreshCallback) {
                    ((RefreshCallback) target).perform();
                }
                boolean sendBroadcast = false;
                ArtworkCache cache = ArtworkCache.getInstance(activity);
                for (int i = 0; i < ids.length; i++) {
                    if (sendBroadcast || cache.removeTrackItem(ids[i])) {
                        sendBroadcast = true;
                    }
                }
                if (sendBroadcast) {
                    activity.sendBroadcast(new Intent("com.tbig.lanbetor.favoriteschanged"));
                }
            } else if ("track".equals(type)) {
                String quantity = activity.getResources().getQuantityString(R.plurals.NNNtracksdeleted, ids.length, ids.length);
                Toast.makeText(activity, quantity, Toast.LENGTH_SHORT).show();
                getTargetFragment();
                boolean sendBroadcast = false;
                ArtworkCache cache = ArtworkCache.getInstance(activity);
                for (int i = 0; i < ids.length; i++) {
                    // removeAlbumItem is evaluated first, so it runs for every id, and one true
                    // return is enough for the broadcast.
                    if (cache.removeAlbumItem(ids[i]) || sendBroadcast) {
                        sendBroadcast = true;
                    }
                }
                if (sendBroadcast) {
                    activity.sendBroadcast(new Intent("com.tbig.lanbetor.favoriteschanged"));
                }
            }
        }
        // This is set whatever the result, so a later onActivityCreated neither reports again nor
        // starts another task.
        finished = true;
    }

    private boolean finished;

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void accept(Object result) {
        // With no activity attached there is no context for the dialog or the toast, so the result
        // is only stored.
        if (activity != null) {
            dismissProgress();
            this.result = (Boolean) result;
            notifyDeleted();
        } else {
            this.result = (Boolean) result;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (!finished) {
            activity = (SherlockFragmentActivity) getActivity();
            // With no result yet, the dialog is shown unless one exists; a result stored while
            // detached is reported now.
            if (result == null) {
                if (progressDialog == null) {
                    int id = "video".equals(type) ? R.string.deleting_videos : R.string.deleting_items;
                    progressDialog = ProgressDialog.show(activity, "", activity.getString(id), true);
                }
            } else {
                notifyDeleted();
            }
            // loaderStarted survives re-creation along with the retained instance, so the deletion
            // runs once.
            if (!loaderStarted) {
                new DeleteItemsTask(activity.getApplicationContext(), type, ids, this).execute();
                loaderStarted = true;
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        type = args.getString(TAG_TYPE);
        ids = args.getLongArray(TAG_IDS);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        finished = true;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The dialog belongs to the detaching activity, so it is dismissed and the reference
        // dropped before accept can use it.
        dismissProgress();
        activity = null;
        super.onDetach();
    }
}
