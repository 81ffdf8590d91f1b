/*
 * Selects the LEFT (0) or RIGHT (1) indicator as a clamped integer defaulting to LEFT, so any
 * input above 1 reads as RIGHT and any negative input as LEFT.
 */
package com.galvodor.quicklink;

public class QLIndicatorType extends QLEnumeration {
	
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	
	public QLIndicatorType() {
		this(QLIndicatorType.LEFT);
	}
	
	public QLIndicatorType(final int type) {
		super(QLIndicatorType.LEFT, QLIndicatorType.RIGHT, QLIndicatorType.LEFT);
		
		set(type);
	}
	
	public QLIndicatorType(final QLIndicatorType indicatorType) {
		super(indicatorType);
	}
	
	public String toString() {
		String s;
		
		switch (get()) {
		case QLIndicatorType.LEFT:
			s = "LEFT";
			break;
		case QLIndicatorType.RIGHT:
			s = "RIGHT";
			break;
		default:
			return super.toString() + " - INVALID!";
		}
		
		return "QLIndicatorType." + s;
	}
}
