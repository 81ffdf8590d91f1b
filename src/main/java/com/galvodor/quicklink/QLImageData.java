package com.galvodor.quicklink;

import java.nio.ByteBuffer;

/**
 * Camera frame metadata plus its pixels. pixelData is null until the device fills it.
 */
public class QLImageData {
	
	public ByteBuffer pixelData;
	public int width;
	public int height;
	public double timestamp;
	public int gain;
	public int frameNumber;
	/**
	 * scaleFactor starts at 0.0, not 1.0, until the device fills it.
	 */
	public double scaleFactor;
}
