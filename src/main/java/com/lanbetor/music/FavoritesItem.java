/*
 * Renders a favorite as a large row with rounded artwork, a formatted title and a count. The count
 * comes from PlayerSettings by target id, or from a FavoriteCountTask when no count is cached. The
 * artwork comes from ArtworkCache, or from an IconLoadTask on a miss, with the caller's bitmap
 * filling in meanwhile. Both tasks are tied to the row's views through fresh identity tags, so
 * late results skip rows reused for other items.
 */
package com.lanbetor.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.cache.FavoriteEntry;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.widgets.RoundedArtDrawable;

/**
 * ListItem implementation that represents a favorites item.
 *
 */
final class FavoritesItem extends BaseItem {
    private final FavoriteEntry source;

    /**
     * Favorites are always built large, with -1 as their browser id.
     */
    public FavoritesItem(int itemId, FavoriteEntry source, boolean selected) {
        super(itemId, -1, source.getTitle(), selected, true);

        this.source = source;
    }

    @Override
    public final int loadCount(Context context, PlayerSettings settings, RowHolder holder) {
        int kind = source.getKind();
        // Kinds -4 and -6 always report a count of 1 without any lookup.
        int count = kind == -4 || kind == -6
                ? 1 : settings.getNumFavorite(source.getTargetId());

        if (count < 0) {
            if (holder.countTask != null) holder.countTask.cancel(false);
            String musicFolder = null;
            if (settings.isMusicFolderActivation()) musicFolder = settings.getMusicFolder();
            Object tag = new Object();
            holder.titleNumText.setTag(tag);
            // The music folder, or null, is passed as the task's query.
            holder.countTask = new FavoriteCountTask(context, settings, musicFolder, source, holder.titleNumText, tag);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    holder.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    holder.countTask.execute();
                }
            } catch (Exception e) {
                Log.e("SMAdapter", "Failed to execute GetNumFavoriteTask: ", e);
            }
        }

        return count;
    }

    @Override
    protected final Drawable getIcon(SkinHelper skinHelper) {
        return skinHelper.getEditDeleteIcon();
    }

    @Override
    public final ItemType getType() {
        return ItemType.FAVORITES_ITEM;
    }

    @Override
    protected final String getTitle(Context context) {
        // Kind -1 goes through formatAlbumName and kind -2 through formatArtistName; any other
        // kind shows the stored title unchanged.
        return source.getKind() == -1
                ? MusicUtils.formatAlbumName(context, title)
                : source.getKind() == -2
                ? MusicUtils.formatArtistName(context, title)
                : title;
    }

    @Override
    protected final void bindIcon(Context context, RowHolder holder, Bitmap bitmap) {
        ArtworkCache.getInstance(context);

        // On a cache miss, a load is started and the caller's bitmap is used meanwhile.
        Bitmap temp = ArtworkCache.getCachedBitmap(source);
        if (temp == null) {
            if (holder.iconTask != null) holder.iconTask.cancel(false);
            Object tag = new Object();
            holder.icon.setTag(tag);
            holder.iconTask = new IconLoadTask(context, source, holder.icon, tag);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    holder.iconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    holder.iconTask.execute();
                }
            } catch (Exception e) {
                Log.e("SMAdapter", "Failed to execute LoadIconTask: ", e);
            }
            temp = bitmap;
        }

        // emptyBitmap from the cache means there is no artwork, so the caller's bitmap is kept. A
        // real cached image wins; otherwise the passed bitmap is used.
        if (temp != ArtworkHelper2.emptyBitmap) {
            bitmap = temp;
        }

        // With no bitmap at all, the ImageView keeps the drawable it already had.
        if (bitmap != null) {
            RoundedArtDrawable drawable = new RoundedArtDrawable(bitmap);
            drawable.applyDefaults();
            drawable.applyStyle();
            drawable.setCornerRadius(10.0f);
            holder.icon.setImageDrawable(drawable);
        }
    }

    public final FavoriteEntry getSource() {
        return source;
    }
}
