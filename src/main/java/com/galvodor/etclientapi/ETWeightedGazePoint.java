/*
 * Combined gaze position with a validity flag and a weight for each eye. It starts invalid at
 * zero, and the copy constructor copies each field by value.
 */
package com.galvodor.etclientapi;

public class ETWeightedGazePoint {
	
	public boolean valid;
	public double x;
	public double y;
	public double leftWeight;
	public double rightWeight;
	
	public ETWeightedGazePoint() {
		valid = false;
		x = 0.0d;
		y = 0.0d;
		leftWeight = 0.0d;
	    rightWeight = 0.0d;
	}
	
	public ETWeightedGazePoint(ETWeightedGazePoint weightedGazePoint) {
		this.valid = weightedGazePoint.valid;
		this.x = weightedGazePoint.x;
		this.y = weightedGazePoint.y;
		this.leftWeight = weightedGazePoint.leftWeight;
		this.rightWeight = weightedGazePoint.rightWeight;
	}
}
