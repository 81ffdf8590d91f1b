/*
 * Holds device identity fields. The default constructor sets the strings to empty rather than
 * null, and the copy constructor copies each field.
 */
package com.galvodor.etclientapi;

public class ETDeviceInfo {

	public int id;
	public String modelName;
	public String serialNumber;
	public String firmwareVersion;
	
	public ETDeviceInfo() {
		id = 0;
		modelName = "";
		serialNumber = "";
		firmwareVersion = "";
	}
	
	public ETDeviceInfo(ETDeviceInfo deviceInfo) {
		this.id 			= 			  deviceInfo.id;
		this.modelName 		= 			  deviceInfo.modelName;
		this.serialNumber 	= 			  deviceInfo.serialNumber;
		this.firmwareVersion = 			  deviceInfo.firmwareVersion;
	}
}
