package com.lanbetor.music;

import android.widget.TextView;

/**
 * Container holder to cache views for an item label.
 *
 *
 */
final class LabelHolder {
    public final TextView text;

    /**
     * Item id of the header last bound to this view.
     */
    public int index;

    public LabelHolder(TextView text) {
        this.text = text;
    }
}
