/*
 * Row holder for the genre list. newView fills the backgrounds once per view, and bindView
 * refreshes genreId and the menu callback on every bind.
 */
package com.lanbetor.music.genre;

import android.graphics.drawable.Drawable;

import com.lanbetor.music.RowViewHolder;

final class GenreRowViewHolder extends RowViewHolder
{
	public long genreId;
	public GenreContextMenuItem menuHandler;
	Drawable selectedBackground;
	Drawable normalBackground;
	public Drawable iconBackground;
}
