package com.galvodor.quicklink;

/**
 * Score of one calibration target for one eye, as the device reports it; all values start at zero.
 */
public class QLCalibrationScore {
	
	/**
	 * These fields are public and unchecked, and the reporting code writes them directly.
	 */
	public float x;
	public float y;
	public float score;
}
