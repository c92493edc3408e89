/*
 * Starts the app: runs startup initializers, creates storage folders and loads settings. It then
 * either reattaches a task kept across a configuration change or, on a fresh start, migrates
 * settings by stored version. It finishes by running `UpgradeTask` behind a progress dialog
 * (versions 1–107) or by loading artwork asynchronously. `onRetainNonConfigurationInstance` hands
 * the running task to the next instance, which rebinds it through `setActivity`. `onDestroy`
 * unbinds the service and dismisses the dialog.
 */
package com.lanbetor.music;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.music.player.Start;
import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.settings.PlayerSettings;
import com.xfb.core.Initializer;

import java.util.List;

public class MusicBrowserActivity extends Activity {
	/**
	 * Callback for the async artwork load; it is preferred over `progressTask` when retaining
	 * state.
	 */
	private ActivityCallback artworkTask;
	private UpgradeProgressListener progressTask;
	
	/**
	 * Null while no upgrade dialog is shown; `setUpgradeProgress` and `onDestroy` check it before
	 * use.
	 */
	ProgressDialog progressDialog;
	String progressFormat;
	
	ServiceConnection serviceConnection = new StartupServiceConnection(this);
	
	
	/**
	 * Set only by `bindToService`; `onDestroy` unbinds only when it is non-null.
	 */
	ContextHolder playerBinding;
	
	PlayerSettings settings;

	final void loadArtwork() {		
		String musicFolder = null;
		 
		// A music folder is passed only when folder activation is on; otherwise the loader gets
		// null.
		if (settings.isMusicFolderActivation()) {
			musicFolder = settings.getMusicFolder();
		}
 
		// Assigned before the load starts, so a configuration change during loading retains this
		// callback.
		artworkTask = new ActivityCallback(this);
		
		ArtworkHelper2.loadArtworkAsync(getApplicationContext(), musicFolder, artworkTask);
	}

	void setUpgradeProgress(Integer progress) {
		if (progressDialog != null) {
			// Progress 42 becomes "42%" in the format's single placeholder.
			progressDialog.setMessage(String.format(progressFormat, progress + "%"));
		}
	}

	void bindToService() {
		playerBinding = MusicUtils.bindToService(this, serviceConnection);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Player_Model_Start
		Start.run(this, "music_player_pro");
		//Player_Model_End

		Initializer.init(this);
		
		StorageFolderSetup.createFolders();
		
		settings = PlayerSettings.create(this);
		
		// `FLAG_EXTERNAL_STORAGE` exists from API 8. The warning is marked done only when the app
		// is installed on external storage, so other installs repeat the check on each start.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && !settings.isSdcardWarningDone()) {
			try {
				if ((getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
					// only check once
					settings.markSdcardWarning();
					settings.commit();
                }
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// Null on a fresh start; after a configuration change it is whatever the previous instance
		// returned from `onRetainNonConfigurationInstance`.
		Object lastTask = getLastNonConfigurationInstance();
		if (lastTask instanceof UpgradeProgressListener) {
			progressTask = (UpgradeProgressListener) lastTask;
			progressTask.setActivity(this);

			progressFormat = getString(R.string.dialog_upgrade_version);
			// If showing the dialog throws, the error is swallowed and `progressDialog` stays
			// null, so progress updates are skipped.
			try {
				progressDialog = ProgressDialog.show(this, "", String
						.format(progressFormat, progressTask.getProgress() + "%"), true,
						false);
			} catch (Exception e) {
			}
		} else if (lastTask instanceof ActivityCallback) {
			artworkTask = (ActivityCallback) lastTask;
			artworkTask.setActivity(this);
		} else {
			int oldVersion = settings.getVersion();
			
			// Versions 1–109 migrate the lockscreen setting. "none" becomes the plus widget, with
			// the Android lockscreen on only from API 18. "native" becomes plus with the Android
			// lockscreen on. Any other value turns `LockscreenLanbeTor` on.
			if (oldVersion > 0 && oldVersion < 110) {
				String lockscreen = settings.getLockscreenWidget();
				if ("none".equals(lockscreen)) {
					//upgrade
					settings.setLockscreenWidget("plus");
					settings.setLockscreenLanbeTor(false);
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						settings.setLockscreenAndroid(true);						
					} else {
						settings.setLockscreenAndroid(false);
					}
					
				} else if ("native".equals(lockscreen)) {
					//upgrade bis
					settings.setLockscreenWidget("plus");
					settings.setLockscreenLanbeTor(false);
					settings.setLockscreenAndroid(true);
				} else {
					//from regular
					settings.setLockscreenLanbeTor(true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						settings.setLockscreenAndroid(true);						
					} else {
						settings.setLockscreenAndroid(false);
					}
				}
				settings.commit();
			}
			// Also runs with version 0. It seeds the cache with up to three MediaStore playlists,
			// or with three default smart lists using ids -1, -2 and -4 when there are none.
			if (oldVersion < 300) {
				ArtworkCache cache = ArtworkCache.getInstance(this);
				
				Cursor crs = getContentResolver().query(android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
						new String[] {
							MediaStore.Audio.Playlists._ID,
							MediaStore.Audio.Playlists.NAME
						}, null, null, null);
				
				if (crs != null && crs.getCount() > 0) {
					int count = 0;
					while (crs.moveToNext()) {
							long id = crs.getLong(0);
							String name = crs.getString(1);
							cache.addItem(-7, name, id, name, -1, -1);
							count++;
							// Caps the seeded playlists at three.
							if (count == 3) {
								break;
							}
					}
				} else {
					// add default smart lists;
					
					// Recently added
					String name = getString(R.string.recentlyadded);
					cache.addItem(-7, name, -1, name, -1, -1);
					
					// Top rated
					name = getString(R.string.toprated);					
					cache.addItem(-7, name, -2, name, -1, -1);
					
					
					// Most played
					name = getString(R.string.mostplayed);					
					cache.addItem(-7, name, -4, name, -1, -1);			
				}
				
				
				// The cursor is null when the query fails, so it is closed only if present.
				if (crs != null) {
					crs.close();
				}
				
				
					
				// Only on upgrades does the search tab go to the front of the tab list.
				if (oldVersion > 0) {
					List<Integer> tabs = settings.getTabs();
					tabs.add(0, R.id.searchtab);
					
					settings.setTabs(tabs);
					settings.commit();
				}				
				
			}
			// Versions 1–313 insert the composer tab after the artist tab, else after album, else
			// after search, else at the end. Example: [search, album, artist] gives index 2, so
			// composer lands at 3. An empty list gives -1, so it is inserted at 0.
			if (oldVersion > 0 && oldVersion < 314) {
				List<Integer> tabs = settings.getTabs();
				
				Integer newKey = R.id.composertab;
				
				if (!tabs.contains(newKey)) {
					// add new tab key
					int i = tabs.indexOf(R.id.artisttab);
					if (i == -1) {
						i = tabs.indexOf(R.id.albumtab);
						
						if (i == -1) {
							i = tabs.indexOf(R.id.searchtab);
							
							if (i == -1) {
								i = tabs.size() - 1;
							}
						}
					}
					tabs.add(i + 1, newKey);
					
					settings.setTabs(tabs);
					settings.clearTabsAll();
					
					settings.commit();
				}
			}
			// `progressTask` is created before the task runs, so it can be retained if the
			// activity is recreated mid-upgrade.
			if ((oldVersion > 0) && (oldVersion < 108)) {
				progressFormat = getString(R.string.dialog_upgrade_version);
				try {
					progressDialog = ProgressDialog.show(this, "", String
							.format(progressFormat, "0%"), true,
							false);
				} catch (Exception e) {
				}					
				

				progressTask = new UpgradeProgressListener(this);
				
				new UpgradeTask(this, oldVersion, progressTask).execute();
				
			} else {
				
				loadArtwork();
			}
		}

	}

	@Override
	public void onDestroy() {
		if (playerBinding != null) {
			MusicUtils.unbindFromService(playerBinding);
		}
		// Nulled after dismissal so a retained task's later progress updates skip it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		super.onDestroy();
	}
	
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns the artwork callback if set, else the upgrade listener, else null.
        return artworkTask != null ? artworkTask : progressTask;
    }	

}
