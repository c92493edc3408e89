/*
 * Row holder subclass that adds a genre id, an ArtMenuItemListener and an artLoaded flag.
 */
package com.lanbetor.music.genre;

import com.lanbetor.music.RowViewHolder;

final class GenreRowTag extends RowViewHolder
{
	public long genreId;
	public ArtMenuItemListener holder;
	public boolean artLoaded;
}
