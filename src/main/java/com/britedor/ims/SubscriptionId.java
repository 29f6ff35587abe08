/*
 * Holds a subscription number as a mutable int, 0 when made with no argument; toString prints the
 * bare number alone.
 */
package com.britedor.ims;

/**
 * Id of one subscription, as the native side numbers it; -1 when creating it failed.
 */
public class SubscriptionId
{
	private int _value;

	public SubscriptionId()
	{
	}

	public SubscriptionId(int value)
	{
		_value = value;
	}

	public void setValue(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(_value);
	}
}
