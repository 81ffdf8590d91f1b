/*
 * Two-value enumeration for automatic or manual gain; the superclass gets AUTO and MANUAL as the
 * smallest and largest constants, plus AUTO as the default.
 */
package com.galvodor.quicklink;

public class QLDeviceGainMode extends QLEnumeration
{
	public static final int AUTO = 0;
	public static final int MANUAL = 1;

	public QLDeviceGainMode()
	{
		this(AUTO);
	}

	public QLDeviceGainMode(int value)
	{
		super(AUTO, MANUAL, AUTO);
		set(value);
	}

	public QLDeviceGainMode(QLDeviceGainMode copyFrom)
	{
		super(copyFrom);
	}

	@Override
	public String toString()
	{
		switch (get()) {
			case AUTO:
				return "QLDeviceGainMode.AUTO";
			case MANUAL:
				return "QLDeviceGainMode.MANUAL";
			default:
				return super.toString() + " - INVALID!";
		}
	}
}
