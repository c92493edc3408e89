/*
 * A mutable pair of an int position and a long id whose equality and hash both use both fields, so
 * it can serve as a key in hash maps and sets.
 */
package com.lanbetor.music;

public final class IntLongPair
{
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj)
	{
		boolean result;
		IntLongPair other;
		
		if (this == obj)
			result = true;
		else if (obj instanceof IntLongPair)
		{
			other = ((IntLongPair) obj);
			
			result = other.position == position && other.id == id;
		} else result = false;
		
		return result;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode()
	{
		final int prime;
		final int result;
		
		prime = 31;
		result = prime * 17 + position;
		
		// Folds the long into an int by XORing its high and low halves; e.g. position 2 and id 5
		// give 31 * (527 + 2) + 5 = 16404.
		return prime * result + (int) (id ^ id >>> 32);
	}
	
	/**
	 * Constructor of <code>IntLongPair</code>
	 * 
	 * @param position
	 * @param id
	 */
	public IntLongPair(final int position, final long id)
	{
		this.position = position;
		this.id = id;
	}
	
	public int position;
	public long id;
}
