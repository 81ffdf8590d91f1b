/*
 * Integer enumeration of calibration types, which QLCalibration.start sends to the device in its
 * initialize message. The superclass is given T_5 and T_0, the smallest and largest constants (0
 * and 8), plus T_U5, which the no-argument constructor also picks. toString maps each of the nine
 * constants to its name and tags any other value as INVALID.
 */
package com.galvodor.quicklink;

public class QLCalibrationType extends QLEnumeration
{
	public static final int T_5 = 0;
	public static final int T_9 = 1;
	public static final int T_16 = 2;
	public static final int T_U9 = 3;
	public static final int T_U5 = 4;
	public static final int T_AUTO = 5;
	public static final int T_1 = 6;
	public static final int T_2 = 7;
	public static final int T_0 = 8;

	public QLCalibrationType()
	{
		this(T_U5);
	}

	public QLCalibrationType(QLCalibrationType copyFrom)
	{
		super(copyFrom);
	}

	public QLCalibrationType(int value)
	{
		super(T_5, T_0, T_U5);
		set(value);
	}

	@Override
	public String toString()
	{
		switch (get()) {
			case T_5:
				return "QLCalibrationType.T_5";
			case T_9:
				return "QLCalibrationType.T_9";
			case T_16:
				return "QLCalibrationType.T_16";
			case T_U9:
				return "QLCalibrationType.T_U9";
			case T_U5:
				return "QLCalibrationType.T_U5";
			case T_AUTO:
				return "QLCalibrationType.T_AUTO";
			case T_1:
				return "QLCalibrationType.T_1";
			case T_2:
				return "QLCalibrationType.T_2";
			case T_0:
				return "QLCalibrationType.T_0";
			default:
				return super.toString() + " - INVALID!";
		}
	}
}
