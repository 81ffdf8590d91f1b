package com.galvodor.quicklink;

/**
 * One tracker frame with image, both eyes and the weighted gaze point; device is the QLDevice that
 * returned it.
 */
public class QLFrameData {
	
	public QLImageData imageData;
	public QLEyeData leftEye;
	public QLEyeData rightEye;
	public QLWeightedGazePoint weightedGazePoint;
	public double focus;
	public double distance;
	public QLDevice device;
	
	/**
	 * Nested parts are created up front, so only device and the image's pixelData start null.
	 */
	public QLFrameData() {
		this.imageData = new QLImageData();
		this.leftEye = new QLEyeData();
		this.rightEye = new QLEyeData();
		this.weightedGazePoint = new QLWeightedGazePoint();
	}
}
