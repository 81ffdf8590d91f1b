/*
 * Package-private two-state IR light mode, OFF (0) or AUTO (1), stored through QLEnumeration so
 * any input is clamped into that range; AUTO is both the default and the clamp's upper bound.
 */
package com.galvodor.quicklink;

class QLDeviceIRLightMode extends QLEnumeration {
	
	public static final int OFF = 0;
	public static final int AUTO = 1;
	
	public QLDeviceIRLightMode() {
		this(QLDeviceIRLightMode.AUTO);
	}
	
	public QLDeviceIRLightMode(final int value) {
		super(QLDeviceIRLightMode.OFF, QLDeviceIRLightMode.AUTO, QLDeviceIRLightMode.AUTO);
		
		set(value);
	}
	
	public QLDeviceIRLightMode(final QLDeviceIRLightMode irLightMode) {
		super(irLightMode);
	}
	
	public String toString() {
		String s;
		
		switch (get()) {
		case QLDeviceIRLightMode.OFF:
			s = "OFF";
			break;
		case QLDeviceIRLightMode.AUTO:
			s = "AUTO";
			break;
		default:
			return super.toString() + " - INVALID!";
		}
		
		return "QLDeviceIRLightMode." + s;
	}
}
