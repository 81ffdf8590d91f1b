/*
 * Runs an eye-tracker calibration session against a QLDevice and keeps its result. start() sends
 * an initialize message and links this object and the device to each other. While linked,
 * getTargets, calibrate, getScoring, getTargetStatus and detectFocusedTarget each send one
 * EtMessage and read the reply in order, and the reply's first long is a status that must be 0.
 * finish() takes the device's calibration bytes, promotes the working targets and scores to the
 * saved slot and unlinks, while cancel() drops the working slot and unlinks. Public methods other
 * than getLastError record their outcome in m_lastError unless they throw, and load/save persist
 * only the byte blob.
 */
package com.galvodor.quicklink;

import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class QLCalibration
{
	/**
	 * Slot 0 of each two-slot array holds data committed by finish() or shared in by the copy
	 * constructor; unlinked reads come from here.
	 */
	private static final int m_savedDataIndex = 0;
	/**
	 * Slot 1 holds targets and scores gathered during the current linked session; finish() moves
	 * it to slot 0 and cancel() clears it.
	 */
	private static final int m_workingDataIndex = 1;

	/**
	 * Created fresh by each calibrate call that has wait set and counted down by
	 * signalCalibrateTargetDone; the last such latch stays here between calls.
	 */
	private CountDownLatch m_calibratingTargetLatch = null;
	/**
	 * Calibration bytes taken from the finalize reply or from load(); save() writes them, and null
	 * is saved as length 0.
	 */
	private byte[] m_calibrationData;
	/**
	 * Offsets are summed by addBias and reset to zero when finish() stores new calibration bytes.
	 */
	private QLXYPairDouble m_leftBias;
	private QLXYPairDouble m_rightBias;
	private QLError m_lastError;
	/**
	 * Target arrays are indexed [slot][position], while score arrays below are indexed
	 * [slot][target.id].
	 */
	private QLCalibrationTarget[][] m_targets;
	private QLCalibrationScore[][] m_scoresLeftEye;
	private QLCalibrationScore[][] m_scoresRightEye;
	/**
	 * Non-null only between a successful start() and a successful finish() or cancel(); it decides
	 * whether methods talk to the device or answer from saved data.
	 */
	private QLDevice m_linkedDevice;

	/**
	 * Starts unlinked, with no blob, zero biases and both slots of every array empty.
	 */
	public QLCalibration()
	{
		m_calibrationData = null;
		m_leftBias = new QLXYPairDouble();
		m_rightBias = new QLXYPairDouble();
		m_lastError = new QLError(0);
		m_targets = new QLCalibrationTarget[2][];
		m_scoresLeftEye = new QLCalibrationScore[2][];
		m_scoresRightEye = new QLCalibrationScore[2][];
		m_linkedDevice = null;
	}

	/**
	 * The blob and the saved-slot arrays are shared by reference rather than copied. Biases and
	 * the working slot start empty, and the copy is not linked to any device.
	 */
	public QLCalibration(QLCalibration source)
	{
		m_calibrationData = source.m_calibrationData;
		m_leftBias = new QLXYPairDouble();
		m_rightBias = new QLXYPairDouble();
		m_linkedDevice = null;

		m_lastError = new QLError(0);
		m_targets = new QLCalibrationTarget[2][];
		m_targets[m_savedDataIndex] = source.m_targets[m_savedDataIndex];
		m_scoresLeftEye = new QLCalibrationScore[2][];
		m_scoresLeftEye[m_savedDataIndex] = source.m_scoresLeftEye[m_savedDataIndex];
		m_scoresRightEye = new QLCalibrationScore[2][];
		m_scoresRightEye[m_savedDataIndex] = source.m_scoresRightEye[m_savedDataIndex];

	}

	/**
	 * Offsets accumulate rather than replace: adding (1, 2) and then (0.5, -1) to the left eye
	 * leaves its bias at (1.5, 1.0). An eye value equal to neither LEFT nor RIGHT changes nothing
	 * but still returns true, and no device is contacted.
	 */
	public boolean addBias(QLEyeType whichEye, double dX, double dY)
	{
		if (whichEye == null) {
			throw new NullPointerException();
		}

		if (whichEye.equals(QLEyeType.LEFT)) {
			m_leftBias.x += dX;
			m_leftBias.y += dY;
		} else if (whichEye.equals(QLEyeType.RIGHT)) {
			m_rightBias.x += dX;
			m_rightBias.y += dY;
		}

		m_lastError.set(0);

		return true;
	}

	/**
	 * Sends the target id, x, y and timeout to the linked device. With wait false it returns once
	 * the device accepts the target; with wait true it then blocks until signalCalibrateTargetDone
	 * fires or timeoutMs elapses.
	 */
	public boolean calibrate(QLCalibrationTarget target, int timeoutMs, boolean wait)
	{
		EtMessage m;
		EtMessage returnMessage;
		int ret;

		if (target == null) {
			throw new NullPointerException();
		}

		if (m_linkedDevice == null) {
			m_lastError.set(QLError.CALIBRATION_NOT_STARTED);
			return false;
		}

		if (wait) {
			// The latch is made before the message is sent, so a completion signal that arrives
			// while the reply is pending counts down this latch rather than an old one or none.
			m_calibratingTargetLatch = new CountDownLatch(1);
		}

		/* We are calibrating or recalibrating the calibration */

		m = new EtMessage(EtMessage.QL_MESSAGE_ID_CALIBRATION_CALIBRATE, 100L);
		m.SetDataLong(target.id);
		m.SetDataDouble(target.x);
		m.SetDataDouble(target.y);
		m.SetDataLong(timeoutMs);

		returnMessage = m_linkedDevice.sendQLMessage(m);
		if (returnMessage == null) {
			m_lastError.set(m_linkedDevice.getLastError());
			return false;
		}

		// Starts at -1 so that a reply whose status can't be read counts as failure; the other
		// methods use the same pattern.
		ret = -1;
		try {
			ret = (int) returnMessage.GetDataLong();
		} catch (Exception e) {
		}
		if (ret != 0) {
			m_lastError.set(QLError.INTERNAL);
			return false;
		}

		if (wait && m_calibratingTargetLatch != null) {
			try {
				// The same timeoutMs also bounds the local wait. await returns false when it runs
				// out, which maps to TIMEOUT, and an interrupt maps to INTERNAL.
				if (m_calibratingTargetLatch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
					m_lastError.set(0);
					return true;
				}
				m_lastError.set(QLError.TIMEOUT);
				return false;
			} catch (InterruptedException e) {
				m_lastError.set(QLError.INTERNAL);
				return false;
			}
		}

		m_lastError.set(0);

		return true;
	}

	/**
	 * If the device call fails, the session stays linked and nothing is discarded. On success only
	 * the working slot is dropped, so the saved targets, scores and blob survive.
	 */
	public boolean cancel()
	{
		EtMessage m;
		EtMessage returnMessage;
		int ret;

		if (m_linkedDevice == null) {
			m_lastError.set(QLError.CALIBRATION_NOT_STARTED);
			return false;
		}

		/* We are cancelling a calibration or recalibration */

		m = new EtMessage(EtMessage.QL_MESSAGE_ID_CALIBRATION_CANCEL, 0);

		returnMessage = m_linkedDevice.sendQLMessage(m);
		if (returnMessage == null) {
			m_lastError.set(m_linkedDevice.getLastError());
			return false;
		}

		ret = -1;
		try {
			ret = (int) returnMessage.GetDataLong();
		} catch (Exception e) {
		}
		if (ret != 0) {
			m_lastError.set(QLError.INTERNAL);
			return false;
		}

		/* discard the working data */

		if (m_targets != null) {
			m_targets[m_workingDataIndex] = null;
		}

		if (m_scoresLeftEye != null) {
			m_scoresLeftEye[m_workingDataIndex] = null;
		}

		if (m_scoresRightEye != null) {
			m_scoresRightEye[m_workingDataIndex] = null;
		}

		if (m_linkedDevice != null) {
			// Clears the device's link back to this object, mirroring start(); afterwards, methods
			// that need a device report CALIBRATION_NOT_STARTED.
			m_linkedDevice.setLinkedCalibration(null);
		}
		m_linkedDevice = null;

		m_lastError.set(0);

		return true;
	}
	
	/**
	 * Sends the time window, each candidate target id and the required sample count, then returns
	 * the reply's second long as the focused target id. It returns -1 when unlinked, when the send
	 * fails or when the status is non-zero. The unlinked case leaves the last error at 0, while
	 * the other two set it.
	 */
	public int detectFocusedTarget(int[] focusCalibrationTargetIds, int forLatestNMilliseconds, int requiredDataSamplesNumber)
	{
		EtMessage m;
		EtMessage returnMessage;
		int ret;
		
		if(focusCalibrationTargetIds == null) {
			throw new NullPointerException();
		}
		
		if(m_linkedDevice == null) {
			m_lastError.set(0);
			return -1;
		}
		
		m = new EtMessage(EtMessage.QL_MESSAGE_ID_CALIBRATION_DETECTFOCUSEDTARGET, 100L);
		m.SetDataLong(forLatestNMilliseconds);
		for(int targetId : focusCalibrationTargetIds) {
			m.SetDataLong(targetId);
		}
		m.SetDataLong(requiredDataSamplesNumber);		

		returnMessage = m_linkedDevice.sendQLMessage(m);
		if (returnMessage == null) {
			m_lastError.set(m_linkedDevice.getLastError());
			return -1;
		}

		ret = -1;
		try {
			ret = (int) returnMessage.GetDataLong();
		} catch (Exception e) {
		}
		if (ret != 0) {
			m_lastError.set(QLError.INTERNAL);
			return -1;
		}

		m_lastError.set(0);

		int focusedTargetId = (int) returnMessage.GetDataLong();
		Log.println(Log.ASSERT,"QLCalibration","returned calibration targets number " + focusedTargetId);

		return focusedTargetId;
	}

	/**
	 * Commits the session: after a zero status, the reply carries a byte count followed by that
	 * many calibration bytes.
	 */
	public boolean finish()
	{
		EtMessage m;
		EtMessage returnMessage;
		int ret;

		if (m_linkedDevice == null) {
			m_lastError.set(QLError.CALIBRATION_NOT_STARTED);
			return false;
		}

		/*
		 * We are finishing a calibration or recalibration (i.e. saving the working
		 * calibration data)
		 */

		m = new EtMessage(EtMessage.QL_MESSAGE_ID_CALIBRATION_FINALIZE, 0);

		returnMessage = m_linkedDevice.sendQLMessage(m);
		if (returnMessage == null) {
			m_lastError.set(m_linkedDevice.getLastError());
			return false;
		}

		ret = -1;
		try {
			ret = (int) returnMessage.GetDataLong();
		} catch (Exception e) {
		}
		if (ret != 0) {
			m_lastError.set(QLError.INTERNAL);
			return false;
		}

		try {
			// The blob is read before any state changes, so a malformed reply reports INTERNAL and
			// leaves the session linked and the saved slot untouched.
			m_calibrationData = returnMessage.GetDataBytes((int) returnMessage.GetDataLong());
			m_leftBias.x = 0.0;
			m_leftBias.y = 0.0;
			m_rightBias.x = 0.0;
			m_rightBias.y = 0.0;

			// Working data becomes saved data by reference and the working slot is cleared. If
			// getTargets or getScoring never stored anything this session, the matching saved slot
			// becomes null.
			m_targets[m_savedDataIndex] = m_targets[m_workingDataIndex];
			m_scoresLeftEye[m_savedDataIndex] = m_scoresLeftEye[m_workingDataIndex];
			m_scoresRightEye[m_savedDataIndex] = m_scoresRightEye[m_workingDataIndex];
			m_targets[m_workingDataIndex] = null;
			m_scoresLeftEye[m_workingDataIndex] = null;
			m_scoresRightEye[m_workingDataIndex] = null;

			m_linkedDevice.setLinkedCalibration(null);
			m_linkedDevice = null;
			m_lastError.set(0);
			return true;
		} catch (Exception e) {
			m_lastError.set(QLError.INTERNAL);
			return false;
		}
	}

	byte[] getCalibrationData()
	{
		return m_calibrationData;
	}

	public QLError getLastError()
	{
		return m_lastError;
	}

	QLXYPairDouble getLeftBias()
	{
		return m_leftBias;
	}

	QLXYPairDouble getRightBias()
	{
		return m_rightBias;
	}

	/**
	 * Unlinked, it returns the saved score for target.id from the chosen eye's saved array, or
	 * null if none was saved. Linked, it asks the device for that target and eye and caches the
	 * answer in the working slot.
	 */
	public QLCalibrationScore getScoring(QLCalibrationTarget target, QLEyeType whichEye)
	{
		EtMessage m;
		EtMessage returnMessage;
		QLCalibrationScore s;
		int ret;

		if ((target == null) || (whichEye == null)) {
			throw new NullPointerException();
		}

		if (m_linkedDevice == null) {
			m_lastError.set(0);
			if (whichEye.equals(QLEyeType.LEFT)) {
				if (m_scoresLeftEye[m_savedDataIndex] != null) {
					// target.id is used directly as an array index, so it must lie between 0 and
					// the saved array length minus one.
					return m_scoresLeftEye[m_savedDataIndex][target.id];
				}
			}
			if (whichEye.equals(QLEyeType.RIGHT)) {
				if (m_scoresRightEye[m_savedDataIndex] != null) {
					return m_scoresRightEye[m_savedDataIndex][target.id];
				}
			}

			return null;
		}

		m = new EtMessage(EtMessage.QL_MESSAGE_ID_CALIBRATION_GETSCORING, 2);
		m.SetDataLong(target.id);
		m.SetDataLong(whichEye.get());

		returnMessage = m_linkedDevice.sendQLMessage(m);
		if (returnMessage == null) {
			m_lastError.set(m_linkedDevice.getLastError());
			return null;
		}

		s = new QLCalibrationScore();

		ret = -1;
		try {
			ret = (int) returnMessage.GetDataLong();
		} catch (Exception e) {
		}
		if (ret != 0) {
			m_lastError.set(QLError.INTERNAL);
			return null;
		}

		try {
			// The reply's x, y and score arrive as doubles and are narrowed to float.
			s.x = (float) returnMessage.GetDataDouble();
			s.y = (float) returnMessage.GetDataDouble();
			s.score = (float) returnMessage.GetDataDouble();
			Log.println(Log.ASSERT, "QLCalibartionScore ", "Values " + s.x + " " + s.y + " " + s.score);
			// Score arrays are sized from the working targets, so getTargets must run earlier in
			// the session. Otherwise the length is 0, no array is made and the score is returned
			// without being cached. With 9 working targets, both eyes get 9-entry arrays and this
			// score lands at index target.id.
			int targetsLength = m_targets[m_workingDataIndex] != null? m_targets[m_workingDataIndex].length: 0;

			if (m_scoresLeftEye[m_workingDataIndex] == null && targetsLength > 0) {
				m_scoresLeftEye[m_workingDataIndex] = new QLCalibrationScore[targetsLength];
			}
			if (m_scoresRightEye[m_workingDataIndex] == null && targetsLength > 0) {
				m_scoresRightEye[m_workingDataIndex] = new QLCalibrationScore[targetsLength];
			}

			m_lastError.set(0);
			if (whichEye.equals(QLEyeType.LEFT)) {
				if (m_scoresLeftEye[m_workingDataIndex] != null) {
					// An id outside the array throws here and is caught below, returning null with
					// INTERNAL.
					m_scoresLeftEye[m_workingDataIndex][target.id] = s;
					return s;
				}
			}
			if (whichEye.equals(QLEyeType.RIGHT)) {
				if (m_scoresRightEye[m_workingDataIndex] != null) {
					m_scoresRightEye[m_workingDataIndex][target.id] = s;
					return s;
				}
			}

			return s;
		} catch (Exception e) {
			m_lastError.set(QLError.INTERNAL);
			return null;
		}
	}

	/**
	 * Requires a linked device; the reply's second long is wrapped as a QLCalibrationTargetStatus.
	 */
	public QLCalibrationTargetStatus getTargetStatus(QLCalibrationTarget target)
	{
		EtMessage m;
		EtMessage returnMessage;
		int ret;

		if (target == null) {
			throw new NullPointerException();
		}

		if (m_linkedDevice == null) {
			m_lastError.set(QLError.CALIBRATION_NOT_STARTED);
			return null;
		}

		m = new EtMessage(EtMessage.QL_MESSAGE_ID_CALIBRATION_GETSTATUS, 1);
		m.SetDataLong(target.id);

		returnMessage = m_linkedDevice.sendQLMessage(m);
		if (returnMessage == null) {
			m_lastError.set(m_linkedDevice.getLastError());
			return null;
		}

		ret = -1;
		try {
			ret = (int) returnMessage.GetDataLong();
		} catch (Exception e) {
		}
		if (ret != 0) {
			m_lastError.set(QLError.INTERNAL);
			return null;
		}

		try {
			QLCalibrationTargetStatus s = new QLCalibrationTargetStatus((int) returnMessage.GetDataLong());
			m_lastError.set(0);
			return s;
		} catch (Exception e) {
			m_lastError.set(QLError.INTERNAL);
			return null;
		}
	}

	/**
	 * Unlinked, it returns the saved targets, or null if none were saved. Linked, it reads a count
	 * and then an id, x and y for each target, narrowing the coordinates to float.
	 */
	public QLCalibrationTarget[] getTargets()
	{
		EtMessage m;
		EtMessage returnMessage;
		int ret;

		if (m_linkedDevice == null) {
			/*
			 * Not linked to a device: return the saved targets.
			 */
			m_lastError.set(0);
			return m_targets[m_savedDataIndex];
		}

		m = new EtMessage(EtMessage.QL_MESSAGE_ID_CALIBRATION_GETTARGETS, 0L);
		returnMessage = m_linkedDevice.sendQLMessage(m);

		Log.println(Log.ASSERT, "QLCalibration", "returned calibration target array");
		if (returnMessage == null) {
			Log.println(Log.ASSERT, "QLCalibration", "returned calibration target array is null");
			m_lastError.set(m_linkedDevice.getLastError());
			return null;
		}

		ret = -1;
		try {
			ret = (int) returnMessage.GetDataLong();
		} catch (Exception e) {
		}
		if (ret != 0) {
			m_lastError.set(QLError.INTERNAL);
			return null;
		}

		try {
			int targetsNumber = (int) returnMessage.GetDataLong();

			Log.println(Log.ASSERT, "QLCalibration", "returned calibration targets number " + targetsNumber);

			// A negative count throws here and is reported as INTERNAL; a count of 0 yields an
			// empty array.
			QLCalibrationTarget[] tempTargetArray = new QLCalibrationTarget[targetsNumber];
			for (int i = 0; i < targetsNumber; i++) {
				tempTargetArray[i] = new QLCalibrationTarget();
				tempTargetArray[i].id = (int) returnMessage.GetDataLong();
				tempTargetArray[i].x = (float) returnMessage.GetDataDouble();
				tempTargetArray[i].y = (float) returnMessage.GetDataDouble();
			}

			StringBuilder sb = new StringBuilder();
			if (targetsNumber > 0) {
				for (int i = 0; i < targetsNumber; i++) {
					QLCalibrationTarget t = tempTargetArray[i];
					sb.append("Target #");
					sb.append(t.id);
					sb.append(": X = ");
					sb.append(t.x);
					sb.append(", Y = ");
					sb.append(t.y);
					sb.append("\n");
				}
				Log.println(Log.ASSERT, "tempTargetArray", sb.toString());
			}

			// Replaces the working targets, which later getScoring calls use to size their score
			// arrays.
			m_targets[m_workingDataIndex] = tempTargetArray;

			m_lastError.set(0);
			return tempTargetArray;
		} catch (Exception e) {
			m_lastError.set(QLError.INTERNAL);
			return null;
		}
	}

	/**
	 * Reads the layout that save() writes: an 8-byte big-endian length, then that many bytes. It
	 * returns the bytes consumed, for example 108 for a 100-byte blob, or 0 with FILE_IO when the
	 * header or body is missing.
	 */
	public int load(FileChannel inputFileChannel) throws IOException
	{
		int totalLoaded = 0;
		long calibrationDataSize;
		byte[] data = null;

		if (inputFileChannel == null) {
			throw new NullPointerException();
		}

		// With fewer than 8 bytes left there is no header, so nothing is read and the position is
		// unchanged.
		if (inputFileChannel.size() - inputFileChannel.position() < 8) {
			m_lastError.set(QLError.FILE_IO);
			return totalLoaded;
		}

		ByteBuffer loadBuffer = ByteBuffer.allocate(8);

		totalLoaded += inputFileChannel.read(loadBuffer);

		((Buffer) loadBuffer).rewind();

		calibrationDataSize = loadBuffer.getLong();

		// On a bad length, the channel is moved back by the header bytes read, leaving it where
		// the call found it.
		if (calibrationDataSize < 0) {
			m_lastError.set(QLError.FILE_IO);
			inputFileChannel.position(inputFileChannel.position() - totalLoaded);
			return 0;
		} else if (calibrationDataSize > 0) {
			// The body must fit in what remains after the header.
			if (inputFileChannel.size() - inputFileChannel.position() < calibrationDataSize) {
				m_lastError.set(QLError.FILE_IO);
				inputFileChannel.position(inputFileChannel.position() - totalLoaded);
				return 0;
			}
			data = new byte[(int) calibrationDataSize];

			ByteBuffer calibrationBuffer = ByteBuffer.wrap(data);
			totalLoaded += inputFileChannel.read(calibrationBuffer);
		}

		// A zero length stores null, matching how save() writes a null blob.
		m_calibrationData = data;

		m_lastError.set(0);
		return totalLoaded;
	}

	/**
	 * Writes the length header and then the blob, returning the byte count written: 8 with no
	 * blob, or 8 + n with an n-byte blob.
	 */
	public int save(FileChannel outputFileChannel) throws IOException
	{
		int totalSaved = 0;
		long calibrationDataSize;

		if (outputFileChannel == null) {
			throw new NullPointerException();
		}

		calibrationDataSize = m_calibrationData != null ? m_calibrationData.length : 0;

		ByteBuffer saveBuffer = ByteBuffer.allocate(8);
		saveBuffer.putLong(calibrationDataSize);

		((Buffer) saveBuffer).rewind();

		// The rewind above moves the position from 8 back to 0 after putLong; without it, this
		// write would send nothing.
		totalSaved += outputFileChannel.write(saveBuffer);

		if (m_calibrationData != null) {
			ByteBuffer calibrationBuffer = ByteBuffer.wrap(m_calibrationData);
			totalSaved += outputFileChannel.write(calibrationBuffer);
		}

		m_lastError.set(0);
		return totalSaved;
	}

	void setLinkedDevice(QLDevice device)
	{
		m_linkedDevice = device;
	}

	/**
	 * Releases a calibrate call that is waiting with wait set. With no latch yet it does nothing,
	 * and calls after the count reaches zero have no effect.
	 */
	void signalCalibrateTargetDone()
	{
		try {
			if (m_calibratingTargetLatch != null) {
				m_calibratingTargetLatch.countDown();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The two-way link is set only after the device returns a zero status, so a failed start
	 * leaves this object unlinked.
	 */
	public boolean start(QLDevice device, QLCalibrationType calibrationType)
	{
		EtMessage m;
		EtMessage returnMessage;
		int ret;

		if ((device == null) || (calibrationType == null)) {
			throw new NullPointerException();
		}

		/* Our linked device takes ownership of this Calibration */

		m = new EtMessage(EtMessage.QL_MESSAGE_ID_CALIBRATION_INITIALIZE, 1);
		m.SetDataLong(calibrationType.get());

		returnMessage = device.sendQLMessage(m);
		if (returnMessage == null) {
			m_lastError.set(device.getLastError());
			return false;
		}

		ret = -1;
		try {
			ret = (int) returnMessage.GetDataLong();
		} catch (Exception e) {
		}
		if (ret != 0) {
			m_lastError.set(QLError.INTERNAL);
			return false;
		}

		setLinkedDevice(device);
		device.setLinkedCalibration(this);

		m_lastError.set(0);
		return true;
	}
}
