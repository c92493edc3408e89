/*
 * Row holder extended with the cell's menu listener and album id.
 */
package com.lanbetor.music.album;

import com.lanbetor.music.RowViewHolder;

final class AlbumViewHolder extends RowViewHolder {
    public AlbumMenuItemListener itemInfo;

    public long albumId;

    AlbumViewHolder() {
    }
}
