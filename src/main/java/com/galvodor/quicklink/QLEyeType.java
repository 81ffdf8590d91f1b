/*
 * Eye selector held as a clamped integer, LEFT (0) or RIGHT (1), defaulting to LEFT; values above
 * 1 become RIGHT and negative ones become LEFT.
 */
package com.galvodor.quicklink;

public class QLEyeType extends QLEnumeration {
	
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	
	public QLEyeType() {
		this(QLEyeType.LEFT);
	}
	
	public QLEyeType(final int value) {
		super(QLEyeType.LEFT, QLEyeType.RIGHT, QLEyeType.LEFT);
		
		set(value);
	}
	
	public QLEyeType(final QLEyeType eyeType) {
		super(eyeType);
	}
	
	public String toString() {
		String s;
		
		switch (get()) {
		case QLEyeType.LEFT:
			s = "LEFT";
			break;
		case QLEyeType.RIGHT:
			s = "RIGHT";
			break;
		default:
			return super.toString() + " - INVALID!";
		}
		
		return "QLEyeType." + s;
	}
}
