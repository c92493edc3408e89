/*
 * Row view holder carrying an artist name and an ArtistMenuItemListener.
 */
package com.lanbetor.music.artist2;

import com.lanbetor.music.RowViewHolder;

final class ArtistTask extends RowViewHolder {
    public String artistName;
    public ArtistMenuItemListener loader;
}
