/*
 * Groups one tracker frame: an image, both eyes, a weighted gaze point and scalar readings. The
 * copy constructor and set copy references, not contents, so two frames built this way share the
 * same image and eye objects, and a change to one's nested fields shows in the other.
 */
package com.galvodor.etclientapi;

public class ETFrameData {
	
	public ETImageData imageData;
	public ETEyeData leftEye;
	public ETEyeData rightEye;
	public ETWeightedGazePoint weightedGazePoint;
	public double focus;
	public double distance;
	public int bandwidth;
	public int deviceId;
	
	public ETFrameData() {
		this.imageData = new ETImageData();
		this.leftEye = new ETEyeData();
		this.rightEye = new ETEyeData();
		this.weightedGazePoint = new ETWeightedGazePoint();
	    this.focus = 0.0d;
	    this.distance = 0.0d;
	    this.bandwidth = 0;
	    this.deviceId = 0;
	}

	public ETFrameData(ETFrameData frameData) {
		set(frameData);
	}
	
	public void set(ETFrameData frameData) {
		this.imageData = frameData.imageData;
		this.leftEye = frameData.leftEye;
		this.rightEye = frameData.rightEye;
		this.weightedGazePoint = frameData.weightedGazePoint;
		this.focus = frameData.focus;
		this.distance = frameData.distance;
		this.bandwidth = frameData.bandwidth;
		this.deviceId = frameData.deviceId;
	}
}
