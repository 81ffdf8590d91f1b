/*
 * Wraps one tracker device behind the ETClientApi and ETCalibrateApi classes. openTracker creates
 * the client API, enumerates devices and picks a device id. startTracker subscribes to that id and
 * creates a calibration API, and getNextFrame and getNextImage return data only while captureInit
 * is set. stopTracker unsubscribes and clears the flags, and closeTracker drops the client API so
 * the next openTracker builds a new one. startTracker, stopTracker and the settings and error
 * methods use mEtClientApi without a null check, so they need openTracker to have run first.
 */
package com.galvodor.quicklink;

import android.util.Log;

import com.galvodor.etclientapi.ETCalibrateApi;
import com.galvodor.etclientapi.ETClientApi;
import com.galvodor.etclientapi.ETDeviceInfo;
import com.galvodor.etclientapi.ETFrameData;
import com.galvodor.etclientapi.ETImageData;

import java.util.ArrayList;
import java.util.HashMap;

public class ETClient {
    /**
     * Device id that openTracker prefers over the first enumerated id whenever it appears in the
     * enumeration.
     */
    private final int TM5_TRACKER_ID = 2;
    private ETClientApi mEtClientApi = null;
    private ETCalibrateApi mEtCalibrateApi = null;
    /**
     * Gates getNextFrame and getNextImage; it is set together with started at the end of
     * startTracker.
     */
    private boolean captureInit;
    private boolean started;
    private int mDeviceId;
    private int m_toggle = 0;
    /**
     * Delegates to the void method of the same name, which clears every field it touches and sets
     * mDeviceId to -1.
     */
    public ETClient() {
        ETClient();
    }
    public void ETClient() {
        mEtClientApi = null;
        mDeviceId = -1;
        captureInit = false;
        started = false;
    }
    public void openTracker() {
        // Returns at once whenever a client API exists, even after an enumeration that found
        // nothing, so enumerating again needs closeTracker first.
        if (mEtClientApi != null)
            return;

        mEtClientApi = new ETClientApi();
        mEtClientApi.apiInit();

        /* enumerate all devices that are attached */
        int[] deviceIds = mEtClientApi.enumerate();

        // With no devices, mDeviceId keeps its previous value (-1 after construction or
        // closeTracker) while mEtClientApi stays set.
        if (deviceIds.length == 0) {
            Log.println(Log.DEBUG, "QL2", "No Tracker Found");
            return;
        }

        int foundTracker;
        // The default is the first enumerated id, and the loop replaces it with TM5_TRACKER_ID
        // whenever that id is present; the serial number check only affects logging. For ids {0,
        // 2} the result is 2, and for {0, 1} it is 0.
        foundTracker = deviceIds[0];


        //iterate through the deviceIds and determine which device supports the connected USB device
        for (int id : deviceIds) {
            ETDeviceInfo info = mEtClientApi.getInfo(id);
            if (id == TM5_TRACKER_ID) {
                if (info.serialNumber.equals("TM5 Frame Tracker")) {
                    Log.println(Log.DEBUG, "QL2", "TM5 Tracker Found");
                }
                foundTracker = id;
            }
        }
        mDeviceId = foundTracker;
        // Dummy method for testing purposes
        hashMap();

    }
    /**
     * Returns early while already started. If the subscribe fails, no state changes, so a later
     * call can retry.
     */
    public void startTracker()
    {
        // ** MAKE SURE THAT THE TRACKER IS POWERED ON AND IS ACTUALLY "PLUGGED IN" TO THE APPLICATION **


        if (started)
            return;

        // Announce OS that this application is receiving data from the tracker.
        boolean success = mEtClientApi.trackerSubscribe(mDeviceId);
        // Without the subscription the tracker is not started and no calibration API is created.
        if (!success) {
            Log.i("QL2", "trackerSubscribe failed");
            return;
        } else {
            Log.i("QL2", "trackerSubscribe succeeded");

        }


        // Create Calibration API here
        mEtCalibrateApi = new ETCalibrateApi();
        boolean ret;
        // A failed create is only logged; captureInit and started are still set below.
        ret = mEtCalibrateApi.create(mDeviceId);
        Log.i("QL2", ret ? "create " + mEtCalibrateApi.toString() : "create failed " + mEtCalibrateApi.toString());

        // Calling ETCalibrateApi API here
        mEtCalibrateApi.getTrackerId();


        captureInit = true;
        started = true;
        //TODO: Check where captureInit should actually be assigned true.
        //TODO: Send message back to callee if the tracker fails to start
    }

    /**
     * Leaves mEtCalibrateApi in place. Clearing captureInit makes the frame and image getters
     * return null until startTracker runs again.
     */
    public void stopTracker() {
        // Remove OS-tracker association
        mEtClientApi.trackerUnsubscribe(mDeviceId);
        captureInit = false;
        started = false;
    }

    /**
     * Returns null when there is no client API, when capture is not started, or when getFrameData
     * throws. In the last case the stack trace is logged one frame per line at ASSERT level with
     * an empty tag.
     */
    public ETFrameData getNextFrame()
    {
        try {
            if (mEtClientApi == null) {
                return null; // become disconnected
            }
            if (!captureInit) {
                return null;
            }
            return mEtClientApi.getFrameData(mDeviceId);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < e.getStackTrace().length; i++) {
                sb.append(e.getStackTrace()[i]);
                sb.append("\n");
            }
            Log.println(Log.ASSERT, "", sb.toString());
        }
        return null;
    }

    ETClientApi getETClientApi()
    {
        return mEtClientApi;
    }

    public ETCalibrateApi getCalibrateApi() {
        return mEtCalibrateApi;
    }

    public int getLastError(){ return mEtClientApi.getLastError();
    }

    int getDeviceId(){
        return mDeviceId;
    }



    public void importSettings(HashMap transforms){
        mEtClientApi.transform(mDeviceId, transforms);
    }


    public HashMap<String, Object> exportSettings(ArrayList<String> keys){
        return mEtClientApi.queryParams(mDeviceId, keys);
    }


    /**
     * Follows the same null rules as getNextFrame, but exceptions from getImage are not caught
     * here.
     */
    public ETImageData getNextImage()
    {
        if(mEtClientApi == null) {
            return null; // become disconnected
        }

        if(captureInit ) {
            return mEtClientApi.getImage(mDeviceId);
        }


        return null;
    }

    /**
     * Sends one value of each boxed type (Boolean, String, Float, Double, Byte, Short, Integer,
     * Long) through transform and logs how long that call took.
     */
    public void hashMap()
    {
        long startTime = System.nanoTime();

        HashMap<String, Object> transforms = new HashMap<>();
        transforms.put("this is a boolean", Boolean.TRUE);
        transforms.put("this is a string", "string");
        transforms.put("this is a float", 1.0f);
        transforms.put("this is a double", 1.0);
        transforms.put("This is a byte", (byte) 10);
        transforms.put("This is a short", (short) 15);
        transforms.put("This is an int", 20);
        transforms.put("This is a long", (long) 25);

        mEtClientApi.transform(mDeviceId, transforms);

        long durationNs = System.nanoTime() - startTime;
        // Integer division truncates, so 2,500,000 ns logs as 2 ms.
        long durationMs = durationNs / (long)1e6;

        Log.println(Log.ASSERT, "TIMER", "durationNs = " + durationNs);
        Log.println(Log.ASSERT, "TIMER", "durationMs = " + durationMs);
    }

    /**
     * Only resets fields. trackerUnsubscribe is called by stopTracker, not here, and
     * mEtCalibrateApi is kept.
     */
    public void closeTracker()
    {
        mDeviceId = -1;
        captureInit = false;
        started = false;
        mEtClientApi = null;
    }
}
