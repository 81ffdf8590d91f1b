/*
 * Integer enumeration of a calibration target's state: OK, CALIBRATING, missing left data, missing
 * right data, or no data. QLCalibration.getTargetStatus builds one from the device reply. The
 * superclass is given OK and NO_DATA, the smallest and largest constants, plus NO_DATA, the value
 * the no-argument constructor also picks.
 */
package com.galvodor.quicklink;

public class QLCalibrationTargetStatus extends QLEnumeration
{
	public static final int OK = 0;
	public static final int CALIBRATING = 1;
	public static final int NO_LEFT_DATA = 2;
	public static final int NO_RIGHT_DATA = 3;
	public static final int NO_DATA = 4;

	public QLCalibrationTargetStatus()
	{
		this(NO_DATA);
	}

	public QLCalibrationTargetStatus(QLCalibrationTargetStatus copyFrom)
	{
		super(copyFrom);
	}

	public QLCalibrationTargetStatus(int value)
	{
		super(OK, NO_DATA, NO_DATA);
		set(value);
	}

	@Override
	public String toString()
	{
		switch (get()) {
			case OK:
				return "QLCalibrationTargetStatus.OK";
			case CALIBRATING:
				return "QLCalibrationTargetStatus.CALIBRATING";
			case NO_LEFT_DATA:
				return "QLCalibrationTargetStatus.NO_LEFT_DATA";
			case NO_RIGHT_DATA:
				return "QLCalibrationTargetStatus.NO_RIGHT_DATA";
			case NO_DATA:
				return "QLCalibrationTargetStatus.NO_DATA";
			default:
				// Any value outside 0 to 4 falls back to the superclass text marked INVALID.
				return super.toString() + " - INVALID!";
		}
	}
}
