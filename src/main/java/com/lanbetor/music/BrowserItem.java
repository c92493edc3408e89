/*
 * Represents a browser tab as a list row with a fixed icon and an entry count. loadCount first
 * reads a cached count for the tab from PlayerSettings. When that count is negative, it cancels
 * any count task the reused row still holds, tags the row's count TextView with a new Object, and
 * starts a background task whose updater gets the settings, the view and that tag. The negative
 * value is returned meanwhile, so the row shows dashes until the text is updated.
 */
package com.lanbetor.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

/**
 * ListItem that represents a browser tab.
 *
 */
final class BrowserItem extends BaseItem {
    /**
     * This drawable is shown as the row icon on every bind, and the bitmap passed to bindIcon is
     * ignored.
     */
    private final Drawable icon;

    public BrowserItem(int itemId, int browserId, String title, Drawable icon, boolean selected, boolean large) {
        super(itemId, browserId, title, selected, large);

        this.icon = icon;
    }

    @Override
    public final int loadCount(Context context, PlayerSettings settings, RowHolder holder) {
        // Any negative value returned makes BaseItem show two dashes. That includes the case where
        // a task was just started and is still counting.
        int count = -1;

        // browserId holds a tab view id. An id that matches no case leaves count at -1 and starts
        // nothing.
        switch (this.browserId) {
            // A negative cached value for this tab triggers a fresh count below.
            case R.id.songtab: {
                count = settings.getNumSongs();
                if (count < 0) {
                    // Cancels the task an earlier bind left on this holder, so a reused row has
                    // only one count task in flight. cancel(false) lets a running doInBackground
                    // finish, but onPostExecute is then not called.
                    if (holder.countTask != null) holder.countTask.cancel(false);
                    String musicFolder = null;
                    // The configured music folder is handed to the task only when folder
                    // activation is on; otherwise the task gets null.
                    if (settings.isMusicFolderActivation()) musicFolder = settings.getMusicFolder();
                    // A new identity tag is made for each bind. The view keeps it until the next
                    // bind replaces it, and the updater receives the same object.
                    Object tag = new Object();
                    holder.titleNumText.setTag(tag);
                    holder.countTask = new AudioCountTask(context, musicFolder, new IntSettingTextUpdater8(settings, holder.titleNumText, tag));
                    // executeOnExecutor exists only from Honeycomb, where execute() runs tasks one
                    // at a time. The thread pool lets several rows count at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        holder.countTask.execute();
                    }
                }

                break;
            }

            // Same steps as the song tab, using the artist count and the task and updater built
            // here.
            case R.id.artisttab: {
                count = settings.getNumArtists();
                if (count < 0) {
                    if (holder.countTask != null) holder.countTask.cancel(false);
                    String musicFolder = null;
                    if (settings.isMusicFolderActivation()) musicFolder = settings.getMusicFolder();
                    Object tag = new Object();
                    holder.titleNumText.setTag(tag);
                    holder.countTask = new FolderSongCountTask(context, settings, musicFolder, new IntSettingTextUpdater2(settings, holder.titleNumText, tag));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        holder.countTask.execute();
                    }
                }

                break;
            }

            // Same steps, using the album count.
            case R.id.albumtab: {
                count = settings.getNumAlbums();
                if (count < 0) {
                    if (holder.countTask != null) holder.countTask.cancel(false);
                    String musicFolder = null;
                    if (settings.isMusicFolderActivation()) musicFolder = settings.getMusicFolder();
                    Object tag = new Object();
                    holder.titleNumText.setTag(tag);
                    holder.countTask = new ArtistSongCountTask(context, settings, musicFolder, new IntSettingTextUpdater1(settings, holder.titleNumText, tag));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        holder.countTask.execute();
                    }
                }

                break;
            }

            // Same steps, using the composer count.
            case R.id.composertab: {
                count = settings.getNumComposers();
                if (count < 0) {
                    if (holder.countTask != null) holder.countTask.cancel(false);
                    String musicFolder = null;
                    if (settings.isMusicFolderActivation()) musicFolder = settings.getMusicFolder();
                    Object tag = new Object();
                    holder.titleNumText.setTag(tag);
                    holder.countTask = new PlaylistSongCountTask(context, settings, musicFolder, new IntSettingTextUpdater3(settings, holder.titleNumText, tag));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        holder.countTask.execute();
                    }
                }

                break;
            }

            // Same steps, using the genre count.
            case R.id.genretab: {
                count = settings.getNumGenres();
                if (count < 0) {
                    if (holder.countTask != null) holder.countTask.cancel(false);
                    String musicFolder = null;
                    if (settings.isMusicFolderActivation()) musicFolder = settings.getMusicFolder();
                    Object tag = new Object();
                    holder.titleNumText.setTag(tag);
                    holder.countTask = new SongCountTask(context, settings, musicFolder, new IntSettingTextUpdater5(settings, holder.titleNumText, tag));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        holder.countTask.execute();
                    }
                }

                break;
            }

            // Same steps, using the video count.
            case R.id.videotab: {
                count = settings.getNumVideos();
                if (count < 0) {
                    if (holder.countTask != null) holder.countTask.cancel(false);
                    String musicFolder = null;
                    if (settings.isMusicFolderActivation()) musicFolder = settings.getMusicFolder();
                    Object tag = new Object();
                    holder.titleNumText.setTag(tag);
                    holder.countTask = new VideoCountTask(context, musicFolder, new IntSettingTextUpdater9(settings, holder.titleNumText, tag));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        holder.countTask.execute();
                    }
                }

                break;
            }

            // Same steps but without a music folder: the task gets only the context and the
            // updater.
            case R.id.searchtab: {
                count = settings.getNumSearches();
                if (count < 0) {
                    if (holder.countTask != null) holder.countTask.cancel(false);
                    Object tag = new Object();
                    holder.titleNumText.setTag(tag);
                    holder.countTask = new FancySearchCountTask(context, new IntSettingTextUpdater7(settings, holder.titleNumText, tag));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        holder.countTask.execute();
                    }
                }

                break;
            }

            // Same steps, using the folder count.
            case R.id.foldertab: {
                count = settings.getNumFolders();
                if (count < 0) {
                    if (holder.countTask != null) holder.countTask.cancel(false);
                    String musicFolder = null;
                    if (settings.isMusicFolderActivation()) musicFolder = settings.getMusicFolder();
                    Object tag = new Object();
                    holder.titleNumText.setTag(tag);
                    holder.countTask = new FolderAlbumCountTask(context, musicFolder, new IntSettingTextUpdater4(settings, holder.titleNumText, tag));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        holder.countTask.execute();
                    }
                }

                break;
            }

            // Like the search tab, this reads no music folder; this task also receives the
            // settings.
            case R.id.playlisttab: {
                count = settings.getNumPlaylists();
                if (count < 0) {
                    if (holder.countTask != null) holder.countTask.cancel(false);
                    Object tag = new Object();
                    holder.titleNumText.setTag(tag);
                    holder.countTask = new TotalSongCountTask(context, settings, new IntSettingTextUpdater6(settings, holder.titleNumText, tag));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        holder.countTask.execute();
                    }
                }

                break;
            }
        }

        // This returns before any started task finishes, so it is the cached value and not the
        // task's result.
        return count;
    }

    @Override
    protected final Drawable getIcon(SkinHelper skinHelper) {
        // large selects which of the two edit icons shows when BaseItem displays the edit icon,
        // which happens only when hideArrow is set outside search.
        return large ? skinHelper.getEditHideTrueIcon() : skinHelper.getEditHideFalseIcon();
    }

    @Override
    public final ItemType getType() {
        return ItemType.BROWSER_ITEM;
    }

    @Override
    protected final String getTitle(Context context) {
        return title;
    }

    @Override
    protected final void bindIcon(Context context, RowHolder holder, Bitmap bitmap) {
        holder.icon.setImageDrawable(icon);
    }
}
