/*
 * Wraps one mutable int that callers read and replace through the getter and setter.
 */
package com.lanbetor.music;

public final class IntHolder
{
	private int value;

	public IntHolder(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

}
