/*
 * Builds the app's folder tree on external storage: the app folder, a marker file, .nomedia, five
 * subfolders and a cache folder. The method is static and synchronized. Each step that fails sets
 * the result false but the rest still run. Only a pass with no failures sets foldersReady, after
 * which calls return true without touching storage. A failed or unmounted pass leaves it false, so
 * the next call tries every step again.
 */
package com.lanbetor.music;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Helper class to set up the folder structure on the SD card
 */
public final class StorageFolderSetup {

	/**
	 * Set true only after a pass where every step succeeded, and never reset.
	 */
	private static boolean foldersReady;

	/**
	 * Tries to create the folder structure
	 * 
	 * @return true if the folder structure was set up now or before
	 */
	public static synchronized boolean createFolders() {
		boolean ok = true;
		if (!foldersReady) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File root = Environment.getExternalStorageDirectory();
				File appFolder = new File(root, "/LanbeTor/");
				// An existing folder counts as success; mkdirs is tried only when it is missing.
				if (!appFolder.exists() && !appFolder.mkdirs()) {
					ok = false;
				}

				File proFile = new File(appFolder, "lanbetor.pro");
				OutputStreamWriter writer = null;
				try {
					// FileOutputStream overwrites the marker on every pass that reaches it.
					writer = new OutputStreamWriter(new FileOutputStream(
							proFile));
					writer.write("117");
				} catch (Exception e) {
					Log.e("Folders", "Failed to create ppo file: ", e);
					ok = false;
				} finally {
					if (writer != null) {
						try {
							writer.close();
						} catch (Exception e) {
							// closing failures are ignored
						}
					}
				}

				File noMedia = new File(appFolder, ".nomedia");
				if (!noMedia.exists()) {
					try {
						// The boolean result is ignored; only an IOException counts as failure.
						noMedia.createNewFile();
					} catch (IOException e) {
						Log.e("Folders", "Failed to create .nomedia file: ", e);
						ok = false;
					}
				}

				File statsFolder = new File(root, "/LanbeTor/Stats");
				if (!statsFolder.exists() && !statsFolder.mkdirs()) {
					ok = false;
				}
				File playlistsFolder = new File(root, "/LanbeTor/Playlists");
				if (!playlistsFolder.exists() && !playlistsFolder.mkdirs()) {
					ok = false;
				}
				File albumsFolder = new File(root, "/LanbeTor/Albums");
				if (!albumsFolder.exists() && !albumsFolder.mkdirs()) {
					ok = false;
				}
				File artistsFolder = new File(root, "/LanbeTor/Artists");
				if (!artistsFolder.exists() && !artistsFolder.mkdirs()) {
					ok = false;
				}
				File genresFolder = new File(root, "/LanbeTor/Genres");
				if (!genresFolder.exists() && !genresFolder.mkdirs()) {
					ok = false;
				}
				File cacheFolder = new File(root,
						"/Android/data/com.example.lanbetor/cache/");
				if (!cacheFolder.exists() && !cacheFolder.mkdirs()) {
					ok = false;
				}

				foldersReady = ok;
			} else {
				// Unmounted storage fails without trying any step and leaves foldersReady false.
				ok = false;
			}
		}
		return ok;
	}
}
