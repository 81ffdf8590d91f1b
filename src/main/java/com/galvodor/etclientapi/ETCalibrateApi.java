/*
 * Declares native calibration calls for a tracker. Overloads take either a numeric target id or an
 * ETCalibrationTarget, and eyes as an int or an ETEyeType. No method has a Java body, so calls
 * resolve only after the native library is loaded; in the code shown, that happens in the
 * ETClientApi constructor.
 */
package com.galvodor.etclientapi;

public class ETCalibrateApi {

	public native int applyCalibration();

	public native int applyLegacyCalibration(byte[] bytes);

	public native int calibrate(int target, int eye);

	public native int calibrate(ETCalibrationTarget target, int eye);

	public native int cancel();

	public native boolean create(int trackerId);

	public native byte[] finalizeLegacyCalibration();

	public native int finish();

	public native ETCalibrationTarget getFocusedTarget(int[] targetIds, int eye);

	public native ETCalibrationTarget getFocusedTarget(ETCalibrationTarget[] targets, int eye);

	public native ETCalibrationScore getScore(int target, ETEyeType eye);

	public native ETCalibrationScore getScore(ETCalibrationTarget target, ETEyeType eye);

	public native ETCalibrationScore[] getScores();

	public native ETCalibrationStatus getStatus(int target);

	public native ETCalibrationStatus getStatus(ETCalibrationTarget target);

	public native ETCalibrationTarget[] getTargets();

	public native int getTrackerId();

	public native int initialize(int trackerId);

	public native int load(String filename);

	public native int save(String filename);

}
