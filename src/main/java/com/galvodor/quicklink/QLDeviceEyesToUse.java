/*
 * Integer enumeration of which eyes a device uses: left only, right only, either, or both. The
 * superclass is given LEFT and LEFT_AND_RIGHT, the smallest and largest constants, plus
 * LEFT_OR_RIGHT, the value the no-argument constructor also picks. toString tags any other value
 * INVALID.
 */
package com.galvodor.quicklink;

public class QLDeviceEyesToUse extends QLEnumeration
{
	/* Left eye only */
	public static final int LEFT = 0;
	/* Right eye only */
	public static final int RIGHT = 1;
	/* Left eye or right eye */
	public static final int LEFT_OR_RIGHT = 2;
	/* Left and right eye */
	public static final int LEFT_AND_RIGHT = 3;
	
	public QLDeviceEyesToUse()
	{
		this(LEFT_OR_RIGHT);
	}
	
	public QLDeviceEyesToUse(int value)
	{
		super(LEFT, LEFT_AND_RIGHT, LEFT_OR_RIGHT);
		set(value);
	}
	
	public QLDeviceEyesToUse(QLDeviceEyesToUse copyFrom)
	{
		super(copyFrom);
	}
	
	@Override
	public String toString()
	{
		switch (get()) {			
			case LEFT:
				return "QLDeviceEyesToUse.LEFT";
			case RIGHT:
				return "QLDeviceEyesToUse.RIGHT";
			case LEFT_OR_RIGHT:
				return "QLDeviceEyesToUse.LEFT_OR_RIGHT";
			case LEFT_AND_RIGHT:
				return "QLDeviceEyesToUse.LEFT_AND_RIGHT";
			default:
				return super.toString() + " - INVALID!";
		}
	}
}
