/*
 * Builds and rebinds rows for selectable list items. createView inflates a row once and caches its
 * child views and both background selectors in a RowHolder kept as the view tag. On each call it
 * then refreshes the background, icon, title and visibility from the item's current state, plus
 * the count outside search mode. Subclasses supply the content through the four abstract hooks:
 * bindIcon, loadCount, getTitle, and getIcon, which is used only when hideArrow is set outside
 * search.
 */
package com.lanbetor.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetor.music.rows.LayoutConfig;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

/**
 * Base implementation for ListItem
 *
 */
abstract class BaseItem implements ListItem {
    protected final int itemId;
    protected final int browserId;
    protected final String title;

    /**
     * These flags can change after construction. selected drives the background and title state in
     * createView. large is not read here, but BrowserItem picks its edit icon from it.
     */
    protected boolean selected;
    protected boolean large;

    public BaseItem(int itemId, int browserId, String title, boolean selected, boolean large) {
        this.itemId = itemId;
        this.browserId = browserId;
        this.title = title;
        this.selected = selected;
        this.large = large;
    }

    @Override
    public final View createView(Context context, PlayerSettings settings, SkinHelper skinHelper, ViewGroup parent,
            View recycle, LayoutConfig layoutConfig, Bitmap bitmap, boolean hideArrow, boolean isInSearchSliding) {
        RowHolder holder;
        // A fresh row gets its child views looked up once, and later binds reuse them from the
        // tag. A recycled view must carry a RowHolder tag, or the cast below throws
        // ClassCastException.
        if (recycle == null) {
            recycle = skinHelper.inflateSlidingMenuRow(parent);
            TextView title = (TextView) recycle.findViewById(layoutConfig.titleId);
            ImageView icon = (ImageView) recycle.findViewById(layoutConfig.iconId);
            ImageView editIcon = (ImageView) recycle.findViewById(layoutConfig.editIconId);
            TextView titleNumText = (TextView) recycle.findViewById(layoutConfig.titleNumTextId);
            TextView headText = (TextView) recycle.findViewById(layoutConfig.headTextId);
            Drawable rowBg = skinHelper.getRowBgSelector();
            Drawable rowBgSelected = skinHelper.getRowBgSelectedSelector();
            holder = new RowHolder(title, icon, editIcon, titleNumText, headText, rowBg, rowBgSelected);

            recycle.setTag(holder);

            // The listener calls setHotspot on the background, which exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recycle.setOnTouchListener(new RippleTouchListener(this));
            }
        } else {
            holder = (RowHolder) recycle.getTag();
        }

        // Both branches set a value so a reused row drops the state of the item it showed before.
        // The same holds for strike-through and title selection below.
        if (!selected) {
            recycle.setBackgroundDrawable(holder.rowBg);
        } else {
            recycle.setBackgroundDrawable(holder.rowBgSelected);
        }

        bindIcon(context, holder, bitmap);

        if (!isInSearchSliding) {
            int cnt = loadCount(context, settings, holder);
            // A negative count means not known yet: 12 shows as "12", while -1 shows as two dashes
            // until something rewrites the text.
            if (cnt >= 0) {
                holder.titleNumText.setText(String.valueOf(cnt));
            } else {
                holder.titleNumText.setText("--");
            }
        }

        holder.title.setText(getTitle(context));

        // for strikethrough
        if (isInSearchSliding) {
            holder.title.getPaint().setStrikeThruText(true);
        } else {
            holder.title.getPaint().setStrikeThruText(false);
        }

        if (selected) {
            holder.title.setSelected(true);
        } else {
            holder.title.setSelected(false);
        }

        // Outside search, hideArrow swaps the count for the edit icon; in search mode only the
        // head text shows.
        if (!isInSearchSliding) {
            holder.headText.setVisibility(View.GONE);
            if (hideArrow) {
                holder.editIcon.setImageDrawable(getIcon(skinHelper));
                holder.editIcon.setVisibility(View.VISIBLE);
                holder.titleNumText.setVisibility(View.GONE);
            } else {
                holder.editIcon.setVisibility(View.GONE);
                holder.titleNumText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.titleNumText.setVisibility(View.GONE);
            holder.editIcon.setVisibility(View.GONE);
            holder.headText.setVisibility(View.VISIBLE);
        }

        return recycle;
    }

    protected abstract int loadCount(Context context, PlayerSettings settings, RowHolder holder);

    protected abstract Drawable getIcon(SkinHelper skinHelper);

    protected abstract String getTitle(Context context);

    protected abstract void bindIcon(Context context, RowHolder holder, Bitmap bitmap);

    @Override
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final void setLarge(boolean large) {
        this.large = large;
    }

    @Override
    public final boolean isSelected() {
        return selected;
    }

    @Override
    public final int getItemId() {
        return itemId;
    }

    @Override
    public final int getBrowserId() {
        return browserId;
    }

    @Override
    public final boolean isLarge() {
        return large;
    }
}
