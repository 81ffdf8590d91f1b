/*
 * Device status held as a clamped integer from UNAVAILABLE (0) to STARTED (3), defaulting to
 * UNAVAILABLE; toString() names the current value with a QLDeviceStatus. prefix.
 */
package com.galvodor.quicklink;

public class QLDeviceStatus extends QLEnumeration {
	
	public static final int UNAVAILABLE = 0;
	public static final int STOPPED = 1;
	public static final int INITIALIZED = 2;
	public static final int STARTED = 3;
	
	public QLDeviceStatus() {
		this(QLDeviceStatus.UNAVAILABLE);
	}
	
	/**
	 * An out-of-range input is clamped rather than rejected, so 10 yields STARTED and -4 yields
	 * UNAVAILABLE.
	 */
	public QLDeviceStatus(final int value) {
		super(QLDeviceStatus.UNAVAILABLE, QLDeviceStatus.STARTED, QLDeviceStatus.UNAVAILABLE);
		
		set(value);
	}
	
	public QLDeviceStatus(final QLDeviceStatus status) {
		super(status);
	}
	
	public String toString() {
		String s;
		
		switch (get()) {
		case QLDeviceStatus.UNAVAILABLE:
			s = "UNAVAILABLE";
			break;
		case QLDeviceStatus.STOPPED:
			s = "STOPPED";
			break;
		case QLDeviceStatus.INITIALIZED:
			s = "INITIALIZED";
			break;
		case QLDeviceStatus.STARTED:
			s = "STARTED";
			break;
		default:
			return super.toString() + " - INVALID!";
		}
		
		return "QLDeviceStatus." + s;
	}
}
