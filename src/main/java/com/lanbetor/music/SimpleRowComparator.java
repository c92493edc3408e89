/*
 * Orders rows given as Object arrays: when the sort column is 2, its Comparable values decide
 * first, and any tie or any other column falls back to the MediaStore collation keys of the string
 * at index 1. Descending reverses the whole result.
 */
package com.lanbetor.music;

import android.provider.MediaStore;

import java.util.Comparator;

final class SimpleRowComparator implements Comparator
{
	/**
	 * Constructor
	 * 
	 * @param descending
	 */
	public SimpleRowComparator(final int sortColumn, final boolean descending)
	{
		this.sortColumn = sortColumn;
		this.descending = descending;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public final int compare(final Object first, final Object second)
	{
		final Object[] firstRow = (Object[]) first;
		final Object[] secondRow = (Object[]) second;
		int result = 0;
		
		// Any other sortColumn is ignored, so rows are ordered by name alone.
		if (sortColumn == 2) result = ((Comparable) firstRow[sortColumn])
			.compareTo(secondRow[sortColumn]);
		
		// ties are ordered by the name column
		if (result == 0)
		{
			result = MediaStore.Audio.keyFor((String) firstRow[1]).compareTo(
				MediaStore.Audio.keyFor((String) secondRow[1]));
		}
		
		// Negating the result reverses the name tie-break as well, e.g. -3 becomes 3.
		return descending ? - result : result;
	}
	
	private final int sortColumn;
	private final boolean descending;
}
