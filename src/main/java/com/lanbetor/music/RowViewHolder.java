/*
 * Plain holder for one list row's text, image and progress views plus a selected flag; it has no
 * behavior of its own.
 */
package com.lanbetor.music;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RowViewHolder {

	public TextView title;
    public TextView subtitle;
    public TextView info;
    public ImageView icon;
    public ImageView iconSecondary;
    public ImageView overlay;
    public ProgressBar progress;
    public ImageView badge;
    public boolean selected;
}
