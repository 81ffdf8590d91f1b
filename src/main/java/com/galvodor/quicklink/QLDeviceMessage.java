/*
 * Message kind held as a clamped integer, NONE (0) or STATUS (1), with NONE as the default; inputs
 * outside the range are pulled to the nearest end, so 5 reads back as STATUS.
 */
package com.galvodor.quicklink;

public class QLDeviceMessage extends QLEnumeration {
	
	public static final int NONE = 0;
	public static final int STATUS = 1;
	
	public QLDeviceMessage() {
		this(QLDeviceMessage.NONE);
	}
	
	public QLDeviceMessage(final int value) {
		super(QLDeviceMessage.NONE, QLDeviceMessage.STATUS, QLDeviceMessage.NONE);
		
		set(value);
	}
	
	public QLDeviceMessage(final QLDeviceMessage message) {
		super(message);
	}
	
	public String toString() {
		String s;
		
		switch (get()) {
		case QLDeviceMessage.NONE:
			s = "NONE";
			break;
		case QLDeviceMessage.STATUS:
			s = "STATUS";
			break;
		default:
			return super.toString() + " - INVALID!";
		}
		
		return "QLDeviceMessage." + s;
	}
}
