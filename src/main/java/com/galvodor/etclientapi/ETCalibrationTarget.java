/*
 * Holds a target id and position for calibration; the copy constructor copies each field by value,
 * giving an independent target.
 */
package com.galvodor.etclientapi;

public class ETCalibrationTarget {
	
	public int id;
	public float x;
	public float y;
	
	public ETCalibrationTarget() {
		id = 0;
		x = 0.0f;
		y = 0.0f;
	}
	
	public ETCalibrationTarget(ETCalibrationTarget calibrationTarget) {
		this.id = calibrationTarget.id;
		this.x = calibrationTarget.x;
		this.y = calibrationTarget.y;
	}
}
