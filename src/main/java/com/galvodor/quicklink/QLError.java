/*
 * Result code held as a clamped integer from SUCCESS (0) to FILE_IO (10), defaulting to SUCCESS;
 * toString() turns the code into a name prefixed with QLError.
 */
package com.galvodor.quicklink;

public class QLError extends QLEnumeration {
	// Normal responses
	public static final int SUCCESS = 0;

	// Exceptions
	public static final int DEVICE_IO = 1;
	public static final int DEVICE_NOT_STARTED = 2;
	public static final int DEVICE_IO_TIMEOUT = 3;
	public static final int INTERNAL = 4;
	public static final int TIMEOUT = 5;
	public static final int INTERNAL_TIMEOUT = 6;
	public static final int INPUT_INVALID = 7;
	public static final int CALIBRATION_NOT_STARTED = 8;
	public static final int UNSUPPORTED_ACTION = 9;
	public static final int FILE_IO = 10;
	
	public QLError() {
		this(QLError.SUCCESS);
	}
	
	/**
	 * Codes are clamped, not rejected: a code above 10, such as 42, is stored as FILE_IO, and any
	 * negative code is stored as SUCCESS, so such inputs read back as those codes.
	 */
	public QLError(final int code) {
		super(QLError.SUCCESS, QLError.FILE_IO, QLError.SUCCESS);
		
		set(code);
	}
	
	public QLError(final QLError error) {
		super(error);
	}
	
	/**
	 * Each in-range code maps to its constant name; the default branch reports the raw number with
	 * an INVALID suffix.
	 */
	public String toString() {
		String s;
		
		switch (get()) {
		case QLError.SUCCESS:
			s = "SUCCESS";
			break;
		case QLError.DEVICE_IO:
			s = "DEVICE_IO";
			break;
		case QLError.DEVICE_NOT_STARTED:
			s = "DEVICE_NOT_STARTED";
			break;
		case QLError.DEVICE_IO_TIMEOUT:
			s = "DEVICE_IO_TIMEOUT";
			break;
		case QLError.INTERNAL:
			s = "INTERNAL";
			break;
		case QLError.TIMEOUT:
			s = "TIMEOUT";
			break;
		case QLError.INTERNAL_TIMEOUT:
			s = "INTERNAL_TIMEOUT";
			break;
		case QLError.INPUT_INVALID:
			s = "INPUT_INVALID";
			break;
		case QLError.CALIBRATION_NOT_STARTED:
			s = "CALIBRATION_NOT_STARTED";
			break;
		case QLError.UNSUPPORTED_ACTION:
			s = "UNSUPPORTED_ACTION";
			break;
		case QLError.FILE_IO:
			s = "FILE_IO";
			break;
		default:
			return super.toString() + " - INVALID!";
		}
		
		return "QLError." + s;
	}
}
