/*
 * Two-value enumeration choosing automatic or manual bandwidth handling; the superclass gets AUTO
 * and MANUAL as the smallest and largest constants, plus AUTO as the default.
 */
package com.galvodor.quicklink;

class QLDeviceBandwidthMode extends QLEnumeration
{
	public static final int AUTO = 0;
	public static final int MANUAL = 1;

	public QLDeviceBandwidthMode()
	{
		this(AUTO);
	}

	public QLDeviceBandwidthMode(QLDeviceBandwidthMode copyFrom)
	{
		super(copyFrom);
	}

	public QLDeviceBandwidthMode(int value)
	{
		super(AUTO, MANUAL, AUTO);
		set(value);
	}

	@Override
	public String toString()
	{
		switch (get()) {
			case AUTO:
				return "QLDeviceBandwidthMode.AUTO";
			case MANUAL:
				return "QLDeviceBandwidthMode.MANUAL";
			default:
				return super.toString() + " - INVALID!";
		}
	}
}
