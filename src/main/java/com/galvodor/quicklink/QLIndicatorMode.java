/*
 * Indicator mode held as a clamped integer from OFF (0) to RIGHT_EYE_STATUS_FILTERED (5),
 * defaulting to OFF, with toString() giving the qualified constant name.
 */
package com.galvodor.quicklink;

public class QLIndicatorMode extends QLEnumeration {
	
	public static final int OFF = 0;
	public static final int ON = 1;
	public static final int LEFT_EYE_STATUS = 2;
	public static final int RIGHT_EYE_STATUS = 3;
	public static final int LEFT_EYE_STATUS_FILTERED = 4;
	public static final int RIGHT_EYE_STATUS_FILTERED = 5;
	
	public QLIndicatorMode() {
		this(QLIndicatorMode.OFF);
	}
	
	public QLIndicatorMode(final int value) {
		// OFF is both the lower bound and the initial value before set() clamps the argument, so 8
		// becomes RIGHT_EYE_STATUS_FILTERED.
		super(QLIndicatorMode.OFF, QLIndicatorMode.RIGHT_EYE_STATUS_FILTERED, QLIndicatorMode.OFF);
		
		set(value);
	}
	
	public QLIndicatorMode(final QLIndicatorMode indicatorMode) {
		super(indicatorMode);
	}
	
	public String toString() {
		String s;
		
		switch (get()) {
		case QLIndicatorMode.OFF:
			s = "OFF";
			break;
		case QLIndicatorMode.ON:
			s = "ON";
			break;
		case QLIndicatorMode.LEFT_EYE_STATUS:
			s = "LEFT_EYE_STATUS";
			break;
		case QLIndicatorMode.RIGHT_EYE_STATUS:
			s = "RIGHT_EYE_STATUS";
			break;
		case QLIndicatorMode.LEFT_EYE_STATUS_FILTERED:
			s = "LEFT_EYE_STATUS_FILTERED";
			break;
		case QLIndicatorMode.RIGHT_EYE_STATUS_FILTERED:
			s = "RIGHT_EYE_STATUS_FILTERED";
			break;
		// Reached only for a value outside the named constants; it prints the raw integer plus an
		// INVALID suffix.
		default:
			return super.toString() + " - INVALID!";
		}
		
		return "QLIndicatorMode." + s;
	}
}
