/*
 * Wraps a gaze-point filter mode as an integer clamped from NONE (0) to WEIGHTED_PREVIOUS_FRAME
 * (5). It builds on QLEnumeration, so every set() keeps the value within those bounds, and
 * toString() maps the current value to a qualified constant name.
 */
package com.galvodor.quicklink;

public class QLDeviceGazePointFilterMode extends QLEnumeration {
	
	public static final int NONE = 0;
	public static final int MEDIAN_FRAMES = 1;
	public static final int MEDIAN_TIME = 2;
	public static final int HEURISTIC_FRAMES = 3;
	public static final int HEURISTIC_TIME = 4;
	public static final int WEIGHTED_PREVIOUS_FRAME = 5;
	
	/**
	 * Defaults to WEIGHTED_PREVIOUS_FRAME, which is also the upper bound.
	 */
	public QLDeviceGazePointFilterMode() {
		this(QLDeviceGazePointFilterMode.WEIGHTED_PREVIOUS_FRAME);
	}
	
	public QLDeviceGazePointFilterMode(final int value) {
		// The bounds are fixed here and set() then clamps the caller's value, so 9 becomes
		// WEIGHTED_PREVIOUS_FRAME and -1 becomes NONE.
		super(QLDeviceGazePointFilterMode.NONE, QLDeviceGazePointFilterMode.WEIGHTED_PREVIOUS_FRAME, QLDeviceGazePointFilterMode.WEIGHTED_PREVIOUS_FRAME);
		
		set(value);
	}
	
	public QLDeviceGazePointFilterMode(final QLDeviceGazePointFilterMode filterMode) {
		super(filterMode);
	}
	
	public String toString() {
		String s;
		
		switch (get()) {
		case QLDeviceGazePointFilterMode.NONE:
			s = "NONE";
			break;
		case QLDeviceGazePointFilterMode.MEDIAN_FRAMES:
			s = "MEDIAN_FRAMES";
			break;
		case QLDeviceGazePointFilterMode.MEDIAN_TIME:
			s = "MEDIAN_TIME";
			break;
		case QLDeviceGazePointFilterMode.HEURISTIC_FRAMES:
			s = "HEURISTIC_FRAMES";
			break;
		case QLDeviceGazePointFilterMode.HEURISTIC_TIME:
			s = "HEURISTIC_TIME";
			break;
		case QLDeviceGazePointFilterMode.WEIGHTED_PREVIOUS_FRAME:
			s = "WEIGHTED_PREVIOUS_FRAME";
			break;
		default:
			return super.toString() + " - INVALID!";
		}
		
		return "QLDeviceGazePointFilterMode." + s;
	}
}
