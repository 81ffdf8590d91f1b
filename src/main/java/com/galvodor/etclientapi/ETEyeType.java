/*
 * Eye selector clamped to LEFT (0) or RIGHT (1), with a toString that names each.
 */
package com.galvodor.etclientapi;

public class ETEyeType extends ETEnumeration {
	
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public ETEyeType() {
		this(LEFT);
	}
	
	public ETEyeType(int eye) {
		// Starts at LEFT, then set clamps the argument, so new ETEyeType(5) holds RIGHT and new
		// ETEyeType(-3) holds LEFT.
		super(LEFT, RIGHT, LEFT);
		set(eye);
	}
	
	/**
	 * Copies the eye and the LEFT..RIGHT bounds.
	 */
	public ETEyeType(ETEyeType eyeType) {
		super(eyeType);
	}
	
	@Override
	public String toString() {
		int val = get();
		switch(val) {
		case LEFT:
			return "QLEyeType.LEFT";
		case RIGHT:
			return "QLEyeType.RIGHT";
		}
		return super.toString() + " - INVALID!";
	}
}
