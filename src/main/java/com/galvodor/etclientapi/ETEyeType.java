package com.galvodor.etclientapi;

/**
 * LEFT or RIGHT; any other int is clamped to the nearer bound.
 */
public class ETEyeType extends ETEnumeration {
	
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public ETEyeType() {
		this(LEFT);
	}
	
	public ETEyeType(int eye) {
		super(LEFT, RIGHT, LEFT);
		set(eye);
	}
	
	/**
	 * Through ETEnumeration's copy constructor, bounds become 0..0, so a copy always reads LEFT.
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
