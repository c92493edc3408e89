/*
 * Maps between row positions of a cursor and one-letter sections for a fast-scroll list by
 * comparing MediaStore.Audio.keyFor collation keys of one column with the keys of each section
 * letter. getPositionForSection binary-searches the rows for the first match of a letter and
 * caches the result per letter. getSectionForPosition binary-searches the section keys when they
 * ascend and otherwise scans outwards from the last hit, caching results in a bounded LRU map.
 * Both methods restore the cursor position after reading it. Registered as the cursor's
 * DataSetObserver, the indexer clears both caches when the data changes, is invalidated or the
 * cursor is replaced.
 */
package com.lanbetor.music;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CursorSectionIndexer extends DataSetObserver implements SectionIndexer
{
	private final Map sectionCache = new LruSectionCache();
	private final Comparator keyComparator = new PrefixComparator();
	
	/**
	 * Treats two keys as equal when either non-empty key is a prefix of the other, so a row's full
	 * key matches the shorter key of its section letter; otherwise plain string order decides.
	 * This lets Arrays.binarySearch land on the section whose key starts the row key.
	 */
	private final class PrefixComparator implements Comparator
	{
		public final int compare(final Object first, final Object second)
		{
			final String firstString = ((String) first);
			final String secondString = ((String) second);
			return firstString.length() > 0 && secondString.startsWith(firstString)
				|| secondString.length() > 0 && firstString.startsWith(secondString) ? 0 :
				firstString.compareTo(secondString);
		}
		
		/**
		 * Sole constructor.
		 */
		private PrefixComparator()
		{
		}
	}
	
	/**
	 * Returns zero when the section key is non-empty and prefixes the row key, otherwise plain
	 * string order, so a negative value means the row sorts before the section. Unlike
	 * PrefixComparator the test is one-sided. The name must be one of the constructor's letters,
	 * because keyMap holds only those.
	 */
	private final int compareToSectionKey(final String key, final String sectionName)
	{
		final String sectionKey = (String) keyMap.get(sectionName);
		return sectionKey.length() > 0 && key.startsWith(sectionKey) ? 0 : key.compareTo(sectionKey);
	}
	
	/**
	 * Maps each section letter, as a one-character string, to its collation key; it is filled once
	 * in the constructor.
	 */
	private final Map keyMap;
	
	/**
	 * Constructor.
	 * 
	 * @param cursor the cursor containing the data set
	 * @param column the index of the column to be used to get the section
	 * @param sections the section names in the order they appear on screen.
	 */
	public CursorSectionIndexer(final Cursor cursor, final int column, final CharSequence sections)
	{
		this.cursor = cursor;
		columnIndex = column;
		alphabet = sections;
		alphabetLength = sections.length();
		sectionNames = new String[alphabetLength];
		sectionKeys = new String[alphabetLength];
		keyMap = new HashMap();
		// Records whether the section keys strictly ascend in alphabet order, which is what allows
		// binary search over them.
		boolean sorted = true;
		String sectionName;
		String sectionKey;
		for (int i = 0; i < alphabetLength; i++)
		{
			sectionName = Character.toString(alphabet.charAt(i));
			sectionKey = MediaStore.Audio.keyFor(sectionName);
			// A single equal or descending neighbour pair, such as a repeated letter, marks the
			// whole alphabet as unsorted.
			if (i > 0)
				sorted = sorted
					&& ((String) sectionKeys[i - 1]).compareTo(sectionKey) < 0;
			sectionNames[i] = sectionName;
			sectionKeys[i] = sectionKey;
			keyMap.put(sectionName, sectionKey);
		}
		
		sectionsSorted = sorted;
		// Keyed by the section character, valued by the found row; the capacity is only an initial
		// size.
		positionCache = new SparseIntArray(alphabetLength);
		if (cursor != null)
			cursor.registerDataSetObserver(this);
		// A value of -1 means no section has been found yet, so the outward scan starts at section
		// 0.
		lastSection = - 1;
	}
	
	/**
	 * Returns the first row whose key falls in the section, or the row where the section would
	 * begin if none does; section 0 and below, or a missing cursor, give 0.
	 */
	@Override
	public int getPositionForSection(final int section)
	{
		if (cursor == null || alphabet == null || section <= 0) return 0;
		int savedPosition;
		final SparseIntArray positionCache = this.positionCache;
		final Cursor cursor = this.cursor;
		final int limitPosition;
		int lowPosition;
		int highPosition;
		int midPosition;
		int cachedPosition;
		char sectionKey;
		final String sectionName;
		String sortKey;
		
		// Requests past the last letter are clamped to it, e.g. section 30 of a 27-letter alphabet
		// searches letter 26.
		final int sectionLimit = section >= alphabetLength ? alphabetLength - 1
			: section;
		savedPosition = cursor.getPosition();
		limitPosition = cursor.getCount();
		
		sectionKey = alphabet.charAt(sectionLimit);
		sectionName = sectionNames[sectionLimit];
		
		// Integer.MIN_VALUE marks a letter with no entry; a cached non-negative position is
		// returned at once, while a negative one is read as an upper bound for a new search.
		cachedPosition = positionCache.get(sectionKey, Integer.MIN_VALUE);
		if (Integer.MIN_VALUE != cachedPosition)
			if (cachedPosition < 0)
			{
				lowPosition = 0;
				highPosition = - cachedPosition;
				midPosition = - cachedPosition;
			} else
				return cachedPosition;
		else
		{
			lowPosition = 0;
			highPosition = limitPosition;
			midPosition = limitPosition;
		}
		// The previous letter's cached position, as an absolute value, becomes the lower bound,
		// since in an ascending list a later section cannot start earlier.
		if (sectionLimit > 0)
			if ((cachedPosition = positionCache.get(alphabet.charAt(sectionLimit - 1),
				Integer.MIN_VALUE)) != Integer.MIN_VALUE)
				lowPosition = Math.abs(cachedPosition);
		
		// Example: with 10 rows (A at 0-3, B at 4-6, C at 7-9) and section C, the search tries 5
		// (B, low becomes 6), 8 (match, high becomes 8), 7 (match, high becomes 7) and 6 (B, low
		// becomes 7), then stops and returns 7.
		midPosition = (lowPosition + highPosition) / 2;
		while (midPosition < highPosition)
		{
			cursor.moveToPosition(midPosition);
			sortKey = cursor.getString(columnIndex);
			if (sortKey != null)
			{
				sortKey = MediaStore.Audio.keyFor(sortKey);
				
				// A match pulls the upper bound down to look for an earlier match; the loop stops
				// once the match sits at the lower bound, which is then the section's first row.
				if (compareToSectionKey(sortKey, sectionName) == 0)
				{
					if (lowPosition == midPosition)
						break;
					highPosition = midPosition;
				} else if (compareToSectionKey(sortKey, sectionName) < 0)
				{
					lowPosition = midPosition + 1;
					// When the lower bound passes the last row, the section lies beyond all rows
					// and the row count itself is returned and cached.
					if (lowPosition >= limitPosition)
					{
						midPosition = limitPosition;
						break;
					}
				} else highPosition = midPosition;
			} else
			{
				// step back over rows without a sort key
				if (midPosition == 0) break;
				midPosition--;
				continue;
			}
			midPosition = (lowPosition + highPosition) / 2;
		}
		// The result is cached under the section character until the data changes or the cursor is
		// replaced.
		if (midPosition >= 0)
			positionCache.put(sectionKey, midPosition);
		
		// Restores the caller's row, because the search moved the cursor.
		cursor.moveToPosition(savedPosition);
		
		return midPosition;
	}
	
	@Override
	public int getSectionForPosition(final int position)
	{
		int section = 0;
		// Positions resolved before are answered from the LRU cache without touching the cursor.
		final Integer cachedSection = (Integer) sectionCache.get(Integer.valueOf(position));
		
		if (cachedSection != null) section = cachedSection.intValue();
		else
		{
			final int savedPosition = cursor.getPosition();
			final String sortKey;
			
			// A position outside the cursor yields section 0, and nothing is cached for it.
			if (cursor.moveToPosition(position))
			{
				final String key = cursor.getString(columnIndex);
				cursor.moveToPosition(savedPosition);
				
				// A null column value becomes an empty key, which matches no section whose key is
				// non-empty, leaving section 0.
				sortKey = key != null ? MediaStore.Audio.keyFor(key) : "";
				
				if (!sectionsSorted)
				{
					// search outwards from the last section found
					final String[] sectionNames = this.sectionNames;
					final int numSections = sectionNames.length;
					int i, j;
					// Here j is the distance from the start section: each round checks i+j and
					// then i-j, skipping the repeat at j=0, so with lastSection 5 the order is 5,
					// 6, 4, 7, 3 and so on until both ends run out. Starting at the last hit makes
					// nearby rows cheap to resolve.
					for (i = lastSection >= 0 ? lastSection : 0, j = 0; i + j < numSections || i - j >= 0; j++)
						if (i + j < numSections
							&& compareToSectionKey(sortKey, sectionNames[i + j]) == 0)
						{
							section = i + j;
							break;
						} else if (i - j >= 0 && j > 0
							&& compareToSectionKey(sortKey, sectionNames[i - j]) == 0)
						{
							section = i - j;
							break;
						}
				} else
				{
					// A miss returns a negative insertion point, which leaves the section at 0.
					final int foundSectionKey = Arrays.binarySearch(sectionKeys, sortKey,
						keyComparator);
					if (foundSectionKey >= 0)
						section = foundSectionKey;
				}
				// The result, including a fallback 0, is cached and becomes the start point for
				// the next unsorted scan.
				sectionCache.put(position, section);
				lastSection = section;
			}
		}
		
		return section;
	}
	
	/**
	 * Caps the position-to-section cache: once a put makes it hold 101 entries, the eldest entry
	 * is dropped.
	 */
	private final class LruSectionCache extends LinkedHashMap
	{
		@Override
		protected final boolean removeEldestEntry(final Map.Entry entry)
		{
			return size() > 100;
		}
		
		/**
		 * Access-ordered, so the least recently used entry is evicted first.
		 */
		private LruSectionCache()
		{
			super(16, 0.75f, true);
		}
	}
	
	/**
	 * The labels are the one-character strings in alphabet order, indexed like the results of
	 * getSectionForPosition.
	 */
	@Override
	public Object[] getSections()
	{
		return sectionNames;
	}
	
	/**
	 * Replaces the cursor containing the data set and clears the caches.
	 */
	public final void setCursor(final Cursor cursor)
	{
		// Moves the observer registration to the new cursor, so only changes to the current cursor
		// clear the caches.
		if (this.cursor != null)
			this.cursor.unregisterDataSetObserver(this);
		this.cursor = cursor;
		if (cursor != null)
			this.cursor.registerDataSetObserver(this);
		positionCache.clear();
		sectionCache.clear();
		lastSection = - 1;
	}
	
	@Override
	public void onChanged()
	{
		// Any change may shift rows between sections, so both caches and the scan start point are
		// reset.
		super.onChanged();
		positionCache.clear();
		sectionCache.clear();
		lastSection = - 1;
	}
	
	@Override
	public void onInvalidated()
	{
		// Rows of an invalidated cursor can no longer be relied on, so the same reset applies.
		super.onInvalidated();
		positionCache.clear();
		sectionCache.clear();
		lastSection = - 1;
	}
	
	/** the cursor pointing to the content */
	protected Cursor cursor;
	/** the index of the section indexing column */
	protected final int columnIndex;
	/** the sections */
	protected final CharSequence alphabet;
	/**
	 * Parallel arrays indexed by section: the one-letter name and its collation key.
	 */
	private final String[] sectionNames;
	private final String[] sectionKeys;
	/**
	 * Set once in the constructor; it chooses between binary search and the outward scan in
	 * getSectionForPosition.
	 */
	private final boolean sectionsSorted;
	private final int alphabetLength;
	private final SparseIntArray positionCache;
	/**
	 * The last section resolved by getSectionForPosition, or -1 after a reset; only the unsorted
	 * scan reads it.
	 */
	private int lastSection;
}
