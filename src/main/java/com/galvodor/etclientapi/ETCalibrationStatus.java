/*
 * Wraps a calibration status code kept between OK and NO_DATA, with a toString that names each
 * code.
 */
package com.galvodor.etclientapi;

public class ETCalibrationStatus extends ETEnumeration {
	
	public static final int OK = 0;
	public static final int CALIBRATING = 1;
	public static final int NO_LEFT_DATA = 2; // One eye or the other missing
	public static final int NO_RIGHT_DATA = 3; // One eye or the other missing
	public static final int NO_DATA = 4; // Neither eye can be calibrated
	
	public ETCalibrationStatus() {
		this(NO_DATA);
	}
	
	public ETCalibrationStatus(int status) {
		// Bounds are 0 to 4 with an initial value of NO_DATA, and set then clamps the argument. So
		// new ETCalibrationStatus(7) holds NO_DATA (4), and -1 holds OK (0).
		super(OK, NO_DATA, NO_DATA);
		set(status);
	}
	
	public ETCalibrationStatus(ETCalibrationStatus calibrationStatus) {
		super(calibrationStatus);
	}
	
	@Override
	public String toString() {
		int val = get();
		switch(val) {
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
		}
		return super.toString() + " - INVALID!";
	}
}
