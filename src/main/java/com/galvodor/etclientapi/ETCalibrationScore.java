/*
 * Holds a position and score from the calibration API; the copy constructor copies all three
 * floats, so copies are independent.
 */
package com.galvodor.etclientapi;

public class ETCalibrationScore {
	
	public float x;
	public float y;
	public float score;
	
	public ETCalibrationScore() {
		x = 0.0f;
		y = 0.0f;
		score = 0.0f;
	}
	
	public ETCalibrationScore(ETCalibrationScore calibrationScore) {
		this.x = calibrationScore.x;
		this.y = calibrationScore.y;
		this.score = calibrationScore.score;
	}
}
