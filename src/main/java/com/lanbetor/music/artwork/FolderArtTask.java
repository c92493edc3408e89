/*
 * Collects the .jpg and .png files found directly in one folder on a background thread. It hands
 * them to the callback as a FolderArtPager already positioned on its first page. The callback
 * receives null when folderPath is null, the path is not an existing directory, no matching files
 * are found, or an exception occurs.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FolderArtTask extends AsyncTask<Object, Object, Object> {
    private Context context;
    private String folderPath;
    private ResultCallback callback;
    
    public FolderArtTask(final Context context, final String folderPath,
            final ResultCallback callback) {
        this.context = context;
        this.folderPath = folderPath;
        this.callback = callback;
    }
    
    private AlbumInfoResult search() {
        AlbumInfoResult result = null;
        try {
            if (folderPath != null) {
                FolderArtPager folderInfo = null;
                File folder = new File(folderPath);
                if (folder.exists() && folder.isDirectory()) {
                    // listFiles does not recurse, so images in subfolders are not included. A null
                    // return is treated the same as an empty folder.
                    File[] files = folder.listFiles();
                    if (files != null && files.length > 0) {
                        List artPaths = new ArrayList();
                        for (int i = 0; i < files.length; i++) {
                            // Lower-casing makes the extension check case-insensitive, so
                            // "Cover.JPG" matches.
                            String name = files[i].getName().toLowerCase();
                            if (name.endsWith(".jpg") || name.endsWith(".png")) { //$NON-NLS-1$ //$NON-NLS-2$
                                artPaths.add(files[i].getAbsolutePath());
                            }
                        }
                        if (artPaths.size() > 0) {
                            folderInfo = new FolderArtPager(this, artPaths);
                            // Moving to page 1 here lets the callback call getResults straight
                            // away; on a pager still at page 0, getResults throws.
                            if (folderInfo.getPageCount() > 0) {
                                folderInfo.moveToFirst();
                            }
                        }
                    }
                }
                result = folderInfo;
            }
        } catch (Exception e) {
            // The error is logged, and the result stays null unless it was already assigned.
            Log.e("ArtGetAllFromAlbumFolderTask", //$NON-NLS-1$
                    "Error while fetching for album folder artwork: ", e); //$NON-NLS-1$
        }
        return result;
    }
    
    @Override
    protected final Object doInBackground(final Object... params) {
        return search();
    }
    
    @Override
    public final void onPostExecute(final Object result) {
        AlbumInfoResult info = (AlbumInfoResult) result;
        callback.accept(info);
        super.onPostExecute(result);
    }
}
