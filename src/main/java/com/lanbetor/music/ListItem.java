/*
 * Defines the contract each list row implements. createView builds a view or rebinds a possibly
 * recycled one, and the other methods report the row's type, ids, and selected and large flags.
 */
package com.lanbetor.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.lanbetor.music.rows.LayoutConfig;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

/**
 * Interface that represents list items.
 *
 */
public interface ListItem {
    public View createView(Context context, PlayerSettings settings, SkinHelper skinHelper, ViewGroup parent,
            View recycle, LayoutConfig layoutConfig, Bitmap bitmap, boolean hideArrow, boolean isInSearchSliding);

    public ItemType getType();

    public void setSelected(boolean selected);

    public void setLarge(boolean large);

    public boolean isSelected();

    public int getItemId();

    public int getBrowserId();

    public boolean isLarge();
}
