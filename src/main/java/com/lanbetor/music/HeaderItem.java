/*
 * Shows a plain text header row that takes no part in counts or icons. createView inflates the
 * header layout once, caches its TextView in a LabelHolder tag, and rebinds the title and item id
 * on each call.
 */
package com.lanbetor.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetor.music.rows.LayoutConfig;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

/**
 * ListItem implementation that represents a piece of text instead of an actual item.
 */
final class HeaderItem implements ListItem {
    private final int itemId;
    private final String title;

    public HeaderItem(int itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    @Override
    public final View createView(Context context, PlayerSettings settings, SkinHelper skinHelper, ViewGroup parent,
            View recycle, LayoutConfig layoutConfig, Bitmap bitmap, boolean hideArrow, boolean isInSearchSliding) {
        LabelHolder holder;
        // A recycled view must carry a LabelHolder tag, or the cast below throws
        // ClassCastException. The settings, bitmap, hideArrow and search-mode arguments are
        // ignored.
        if (recycle == null) {
            recycle = skinHelper.inflateSlidingMenuRowHeader(parent);
            TextView text = (TextView) recycle.findViewById(layoutConfig.headerTextId);
            holder = new LabelHolder(text);
            recycle.setTag(holder);
        } else {
            holder = (LabelHolder) recycle.getTag();
        }

        holder.text.setText(title);
        // The id is stored in the holder on every bind, so it follows the reused view to whichever
        // header it currently shows.
        holder.index = itemId;

        return recycle;
    }

    @Override
    public final ItemType getType() {
        return ItemType.HEADER_ITEM;
    }

    /**
     * Headers have no selection, size or browser id. isSelected is always false, isLarge always
     * true, and getBrowserId always -1.
     */
    @Override
    public final void setSelected(boolean selected) {
        // Ignored
    }

    @Override
    public final void setLarge(boolean large) {
        // Ignored
    }

    @Override
    public final boolean isSelected() {
        return false;
    }

    @Override
    public final int getItemId() {
        return itemId;
    }

    @Override
    public final int getBrowserId() {
        return -1;
    }

    @Override
    public final boolean isLarge() {
        return true;
    }
}
