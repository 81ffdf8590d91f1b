/*
 * Entry point to the native tracker client. Constructing it loads etclient-lib, after which the
 * native methods enumerate trackers, subscribe to them, and fetch frames, images, device info and
 * parameters by tracker id.
 */
package com.galvodor.etclientapi;

import java.util.ArrayList;
import java.util.HashMap;

public class ETClientApi {
	public ETClientApi() {
		// Throws UnsatisfiedLinkError if the library cannot be found, and then no native method
		// here is usable.
		Runtime.getRuntime().loadLibrary("etclient-lib");
	}

	public native boolean apiInit();

	public native int[] enumerate();

	public native String getErrorString(int error);

	public native ETFrameData getFrameData(int trackerId);

	public native int getLastError();

	public native ETImageData getImage(int trackerId);

	public native ETDeviceInfo getInfo(int tracker);

	public native boolean isInitialized();

	public native HashMap<String, Object> queryParams(int trackerId, ArrayList<String> params);

	public native boolean startImageCapture(int trackerId);

	public native boolean trackerSubscribe(int trackerId);

	public native boolean trackerUnsubscribe(int trackerId);

	public native void transform(int trackerId, HashMap<String, Object> params);
}
