package com.lanbetor.music.browse;

import android.graphics.drawable.Drawable;

import com.lanbetor.music.RowViewHolder;

/**
 * Holds the row's views and drawables so they aren't looked up
 * on every bind.
 */
final class ViewHolder extends RowViewHolder {
    Drawable selectedFolderBackground;
    Drawable selectedAudioBackground;
    Drawable normalBackground;
    public Drawable checkBoxBackground;
    
    public ContextMenuClickListener state; // Row state handed to the context menu
    
    /**
     * -1 unless the bound row is an album folder.
     */
    public long albumId;
}
