package com.galvodor.quicklink;

/**
 * The id must stay unique per session because scores are stored at the index of that id.
 */
public class QLCalibrationTarget
{
	public QLCalibrationTarget()
	{
		id = 0;
		x = 0.0f;
		y = 0.0f;
	}
	
	public QLCalibrationTarget(QLCalibrationTarget copyFrom)
	{
		id = copyFrom.id;
		x = copyFrom.x;
		y = copyFrom.y;
	}
	
	public int id;  // required to identify the target for calibration & scoring
	public float x;
	public float y;
 }
