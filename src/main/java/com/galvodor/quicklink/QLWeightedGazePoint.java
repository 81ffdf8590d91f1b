/*
 * A gaze point x, y with a validity flag and one weight per eye.
 */
package com.galvodor.quicklink;

public class QLWeightedGazePoint {
	
	public boolean valid;
	public double x;
	public double y;
	public double leftWeight;
	public double rightWeight;
}
