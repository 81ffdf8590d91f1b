/*
 * Tracker data for one eye: whether it was found and calibrated, its pupil diameter, and pupil,
 * two glint and gaze positions as x/y pairs.
 */
package com.galvodor.quicklink;

public class QLEyeData {
	
	public boolean found;
	public boolean calibrated;
	public double pupilDiameter;
	public QLXYPairDouble pupil;
	public QLXYPairDouble glint0;
	public QLXYPairDouble glint1;
	public QLXYPairDouble gazePoint;
	
	/**
	 * Creates all four pairs, so a new instance has no null position field and each coordinate
	 * starts at zero.
	 */
	public QLEyeData() {
		this.pupil = new QLXYPairDouble();
		this.glint0 = new QLXYPairDouble();
		this.glint1 = new QLXYPairDouble();
		this.gazePoint = new QLXYPairDouble();
	}
}
