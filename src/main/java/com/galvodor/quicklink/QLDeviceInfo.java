package com.galvodor.quicklink;

/**
 * Device description filled in by QLDevice.getInfo.
 */
public class QLDeviceInfo {

	/**
	 * The strings stay null and the sizes stay zero until QLDevice.getInfo fills them.
	 */
	public int sensorWidth;
	public int sensorHeight;
	public String serialNumber;
	public String modelName;
	public String firmwareVersion;
}
