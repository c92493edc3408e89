package com.lanbetor.music;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Container holder to cache views of a sliding menu row, with the row's background drawables and
 * the tasks still filling its count and icon.
 */
final class RowHolder {
    public final TextView title;
    public final ImageView icon;
    public final ImageView editIcon;
    public final TextView titleNumText;
    public final TextView headText;
    public final Drawable rowBg;
    public final Drawable rowBgSelected;

    /**
     * The count task last started for this row, cancelled when the row is bound again.
     */
    public AsyncTask countTask;
    /**
     * The icon task last started for this row, cancelled when the row is bound again.
     */
    public AsyncTask iconTask;

    public RowHolder(TextView title, ImageView icon, ImageView editIcon, TextView titleNumText,
            TextView headText, Drawable rowBg, Drawable rowBgSelected) {
        this.title = title;
        this.icon = icon;
        this.editIcon = editIcon;
        this.titleNumText = titleNumText;
        this.headText = headText;
        this.rowBg = rowBg;
        this.rowBgSelected = rowBgSelected;
    }
}
