/*
 * Holds per-eye tracking values for one frame. The copy constructor shares the four ETXYPairDouble
 * objects with its source, so changing a coordinate through the copy also changes the original;
 * only the boolean and diameter fields are independent.
 */
package com.galvodor.etclientapi;

public class ETEyeData {
	
	public boolean found;
	public boolean calibrated;
	public double pupilDiameter;
	public ETXYPairDouble pupil;
	public ETXYPairDouble glint0;
	public ETXYPairDouble glint1;
	public ETXYPairDouble gazePoint;
	
	public ETEyeData() {
		this.found = false;
		this.calibrated = false;
		this.pupilDiameter = 0.0d;
		this.pupil = new ETXYPairDouble();
		this.glint0 = new ETXYPairDouble();
		this.glint1 = new ETXYPairDouble();
		this.gazePoint = new ETXYPairDouble();
	}
	
	public ETEyeData(ETEyeData eyeData) {
		this.found = eyeData.found;
		this.calibrated = eyeData.calibrated;
		this.pupilDiameter = eyeData.pupilDiameter;
		this.pupil = eyeData.pupil;
		this.glint0 = eyeData.glint0;
		this.glint1 = eyeData.glint1;
		this.gazePoint = eyeData.gazePoint;
	}
}
