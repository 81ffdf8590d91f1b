/*
 * Holds an image buffer with capture metadata, a region of interest and per-eye data. The default
 * constructor leaves pixelData null while creating empty roi and eye objects, so code reading
 * pixels must handle null. The copy constructor shares pixelData, roi and both eye objects with
 * its source; only the scalar fields are copied.
 */
package com.galvodor.etclientapi;

public class ETImageData {
	
	public byte[] pixelData;
	public int width;
	public int height;
	public double timestamp;
	public int gain;
	public int frameNumber;
	public double scaleFactor;
	public double focus;
	public double distance;
	public int bandwidth;
	public int deviceId;
	public ETRectInt roi;
	public ETEyeData leftEye;
	public ETEyeData rightEye;
	
	public ETImageData() {
		this.pixelData = null;
		this.width = 0;
		this.height = 0;
		this.timestamp = 0.0d;
		this.gain = 0;
		this.frameNumber = 0;
		this.scaleFactor = 0.0d;
		this.focus = 0.0d;
		this.distance = 0.0d;
		this.bandwidth = 0;
		this.deviceId = 0;
		this.roi = new ETRectInt();
		this.leftEye = new ETEyeData();
		this.rightEye = new ETEyeData();
	}
	
	public ETImageData(ETImageData imageData) {
		this.pixelData = imageData.pixelData;
	    this.width = imageData.width;
	    this.height = imageData.height;
	    this.timestamp = imageData.timestamp;
	    this.gain = imageData.gain;
	    this.frameNumber = imageData.frameNumber;
	    this.focus = imageData.focus;
	    this.distance = imageData.distance;
	    this.bandwidth = imageData.bandwidth;
	    this.deviceId = imageData.deviceId;
	    this.roi = imageData.roi;
	    this.scaleFactor = imageData.scaleFactor;
	    this.leftEye = imageData.leftEye;
	    this.rightEye = imageData.rightEye;
	}
}
