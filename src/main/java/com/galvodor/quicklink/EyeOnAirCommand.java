/*
 * Translates incoming EtMessage commands into calls on an ETClient tracker and its calibration
 * API, and packs each reply into a byte array through EtMessage. Send is the single entry point:
 * it reads the message id, walks an if-else chain to one branch, which reads the request fields in
 * order and calls one of the builder methods, then posts a status string and the reply bytes to
 * the handler set by SetResultHandler. The tracker is opened in the constructor, but the calibrate
 * API is fetched only on a device-start command, so calibration commands that arrive before it get
 * a -1 error reply. Builders that return data write a leading 0 result value before their payload.
 */
package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvodor.etclientapi.ETCalibrateApi;
import com.galvodor.etclientapi.ETCalibrationScore;
import com.galvodor.etclientapi.ETCalibrationStatus;
import com.galvodor.etclientapi.ETCalibrationTarget;
import com.galvodor.etclientapi.ETEyeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The Command MessageId received , parsed and executed Command to Eye-on Library  
 */
public class EyeOnAirCommand {
	private static final int RESULT_MESSAGE_SIZE_OF_HEADER = 6 * 4;  // sizeof message header
	private static final int RESULT_MESSAGE_SIZE_OF_ELEMENT = 2 * 4; // sizeof (MessageID + MessageSize )
	private static final int RESULT_MESSAGE_SIZE_DEFAULT = 100;
	private static final int RESULT_MESSAGE_SIZE_MIN = 4; // 4 bytes for error codes.
	
	/**
	 * Status string returned and posted by Send; it is reset to "Send ok" on every call and
	 * changes only when a settings payload fails to decode as ASCII.
	 */
	private String mErrStr;
	/**
	 * Null until a device-start command obtains it; Send checks it before any calibration command
	 * can reach it.
	 */
	private ETCalibrateApi m_etcalibrateApi; 
	private String mCalibrationFile = "/data/local/tmp/calibration_1.cal";
	private ServiceSim m_serviceSim;
	private ETClient m_etclient;
	private boolean mFirstCmd;
	private Handler mResultHandler;
	private class CalibrateGetTargets {
		long error;
	}
	
	EyeOnAirCommand(ServiceSim serviceSim,  ETClient etclient){
		m_etclient = etclient;
		m_serviceSim = serviceSim;
		// The tracker is opened as soon as this object exists; starting it waits for a
		// device-start command.
		m_etclient.openTracker();
	}
	
	/**
	 * Builds the device-info reply as three longs followed by two strings, each preceded by the
	 * long 128.
	 */
	byte[] GetDeviceInfo() {
		long userId = 0;
		EtMessage message = new EtMessage(userId,RESULT_MESSAGE_SIZE_DEFAULT);

		message.SetDataLong(0);// Eye Technologies ID
		message.SetDataLong(2048);// Tracker generation
		message.SetDataLong(1544);// Product Model
		message.SetDataLong(128); // String size
		message.SetDataString("MTK0002111251802540"); // serial number of the device.
		message.SetDataLong(128);// String size
		message.SetDataString("EyeOn-12WC");// Conneted device - information
		message.GetDataSize();
		byte[] msgArray= null;
		try {
			// If GetArray throws, the failure is logged and null is returned.
			msgArray =  message.GetArray();
		} catch (Exception e) {
			Log.println(Log.ASSERT, "QL2", "returnDeviceInfo exception occured "+e.toString());
		}
		return msgArray;
	}

	/**
	 * Builds the version reply in this order: four longs, an 8-byte minor-version block, an entry
	 * length, a 4-byte REV text, four more longs and a version string.
	 */
	byte[] GetVersionInfo() {
		long userId = 0;
		EtMessage message = new EtMessage(userId, 150);

		message.SetDataLong(2);
		message.SetDataLong(userId);
		message.SetDataLong(100);
		message.SetDataLong(1); // For Library Main-Version Major version

		byte[] arraySize4 = new byte[8];
		for (int i = 0; i < 4 * 2; i++)
			arraySize4[i] = (byte) 0; // Minor version
		// Only the first byte of the minor-version block is nonzero.
		arraySize4[0] = (byte) 2;
		message.SetDataBytes(arraySize4);
		message.SetDataLong(40); // entry length in bytes: the REV text (8 bytes padded) and four longs

		// 40 / 10 gives a 4-byte block, each byte the ASCII digit '1'.
		byte[] arraySize = new byte[40 / 10];
		for (int i = 0; i < 40 / 10; i++)
			arraySize[i] = (byte) '1';
		message.SetDataBytes(arraySize); // For Library REV Text
		message.SetDataLong(1); // For Library Main
		message.SetDataLong(1);
		message.SetDataLong(1);
		message.SetDataLong(1);

		message.SetDataString("2022.1.0.ALPHA");
		// Unlike the other builders, GetArray is called outside a try block here, so anything it
		// throws reaches Send's caller.
		return message.GetArray();

	}

	/**
	 * Reply that carries only a result code; Send passes 0 for success, -1 for failure, or the
	 * code returned by the calibrate API.
	 */
	byte[] SetDeviceError(int error) {

		long userid = 0;
		EtMessage message = new EtMessage(userid, 4);
		message.SetDataLong(error);
		byte[] msgArray = null;
		try {
			msgArray = message.GetArray();
		} catch (Exception e) {
			Log.println(Log.ASSERT, "QL2",
					"SetDeviceErrorSuccess exception occured " + e.toString());
		}

		return msgArray;
	}
	
	/**
	 * Dispatches one command and returns mErrStr. Each branch must read the request's fields in
	 * the order the sender wrote them, because GetDataLong, GetDataDouble and GetDataBytes take
	 * successive fields from the payload with no index.
	 */
	String Send(EtMessage msg){
		
		mErrStr = "Send ok";
		Message resultMsg = new Message();
		byte[] respData = null;
		long id = msg.GetId();
		// calibration commands need the calibrate API that the device setup obtains
		if (m_etcalibrateApi == null && (id == EtMessage.QL_MESSAGE_ID_DEVICE_APPLYCALIBRATION || (id >= EtMessage.QL_MESSAGE_ID_CALIBRATION_INITIALIZE && id <= EtMessage.QL_MESSAGE_ID_CALIBRATION_CANCEL) || id == EtMessage.QL_MESSAGE_ID_CALIBRATION_DETECTFOCUSEDTARGET))
		{
			respData = SetDeviceError(-1);
		}
		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_DEVICE_START)
		{
			//call eye-API software init
			m_etclient.startTracker();
			// Stored for later calibration commands; a null API answers -1 and leaves those
			// commands rejected by the guard above.
			m_etcalibrateApi = m_etclient.getCalibrateApi();
			if (m_etcalibrateApi == null)
			{
				respData = SetDeviceError(-1);
			}
			else
			{
				respData = SetDeviceError(0);
			}
		}
		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_DEVICE_STOP)
		{
			//call eye-API software destroy
			m_etclient.stopTracker();
			respData = SetDeviceError(0);
		}
		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_DEVICE_GETINFO)
		{
			respData = GetDeviceInfo();
		}
		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_GET_APPLICATION_INFO)
		{
			respData = GetVersionInfo();
		}
		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_DEVICE_IMPORTSETTINGS)
		{
			HashMap<String, Object> settings;
			settings = new HashMap<String,Object>();
			String stringArray = null;
			int errorCode = 0;
			// Payload layout: pair count, byte length, then that many bytes of NUL-terminated keys
			// and values.
			int maxData = (int)msg.GetDataLong();
			int lengthData = (int) msg.GetDataLong();
			byte [] data = msg.GetDataBytes(lengthData);
			try {
				stringArray = new String( data, "US-ASCII" );
			} catch ( Exception e ) {
				mErrStr = "Send Command Failed.";
			}
			// keys and values are separated by null terminators (0x00)
			if(mErrStr.equals("Send ok"))
			{
				// k starts at -1 so the k++ at the top of each pass lands on the first key byte,
				// and after each value k sits on its terminating NUL. Example: "a\0b\0c\0d\0" with
				// maxData 2 yields {a=b, c=d}; a missing NUL ends the loop early. Because the
				// count is tested only at the end, one pair is parsed even when maxData is 0.
				int k=-1;
				int keyStartPos = k;
				int valueStartPos=k;
				do{
					k++;
					keyStartPos = k;
					if((k = stringArray.indexOf(0, k)) >= 0) {
						String keyString = stringArray.substring(keyStartPos,k);							
						k++;													
						valueStartPos = k;
						if((k = stringArray.indexOf(0, k)) >= 0) {
							String valueString = stringArray.substring(valueStartPos,k);
							if(keyString != null)
							{
								settings.put(keyString, valueString);
								maxData--;
							}
						}
						else
						{
							break;
						}
					}
					else
					{
						break;
					}

				} while(k >= 0 && maxData > 0);
				
				// Values are passed as Strings; once decoding succeeds the reply is always 0.
				m_etclient.importSettings( settings );
				respData = SetDeviceError(errorCode);
			}
						
		}
		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_DEVICE_EXPORTSETTINGS_INDIVIDUAL)
		{
			Log.i("QL2", "QL_MESSAGE_ID_DEVICE_EXPORTSETTINGS_INDIVIDUAL");
			HashMap<String, Object> settingsList = null;
			// Payload layout: key count, byte length, then NUL-terminated keys with no values.
			int num = (int)msg.GetDataLong();
			int nlength= (int)msg.GetDataLong();
			byte [] data = msg.GetDataBytes(nlength);
			String stringArray = null;

			try {
				stringArray = new String( data, "US-ASCII" );
			} catch ( Exception e ) {
				mErrStr = "Send Command Failed.";
			}
			if(mErrStr == "Send ok" )
			{	
				// Same scan as the import branch, collecting keys only and stopping after num keys
				// or when no further NUL is found; the count is checked after each key, so num 0
				// still collects one key.
				int k=-1;
				int keyStartPos = k;
				int remaining = num;

				ArrayList <String> qlKeys = new ArrayList<String>();
				do{
					k++;
					keyStartPos = k;
					if((k = stringArray.indexOf(0, k)) >= 0) {

						String temp = stringArray.substring(keyStartPos,k);
						if(temp != null)
						{
							qlKeys.add(temp);
							remaining--;
						}						
					}
					else
					{
						break; 
					}
					if(k<0 || remaining<=0 )
					{
						break;
					}
				} while(true);
						
				Log.println(Log.ASSERT, "QL2", " Settings to Query "+num);
				// The returned map's entries become the reply through SetExportSettings.
				settingsList = m_etclient.exportSettings( qlKeys );
				Log.println(Log.ASSERT, "QL2", " Settings to Query Done- done");

			}
			respData = SetExportSettings(settingsList);
			
		}
		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_DEVICE_SETINDICATOR)
		{
			Log.i("QL2", "QL_MESSAGE_ID_DEVICE_SETINDICATOR");
			// The three indicator fields are read and discarded; the reply is always success.
			msg.GetDataLong();
			msg.GetDataLong();
			msg.GetDataLong();
			
			respData = SetDeviceError(0);
		}
		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_DEVICE_GETINDICATOR)
		{
			Log.i("QL2", "QL_MESSAGE_ID_DEVICE_GETINDICATOR");
			int nsetting = 0;
			int preQLSettings = 0;
			long indicatorId = 0;
			// Always replies with a zero setting count, type and indicator id.
			respData = SetIndicatorValues(nsetting,preQLSettings,indicatorId);
		}

		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_CALIBRATION_INITIALIZE)
		{
			int module = (int) msg.GetDataLong();
			int errorCode = m_etcalibrateApi.initialize(module);
			respData = SetDeviceError(errorCode);
		}
		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_CALIBRATION_CALIBRATE)
		{
			int targetId = (int) msg.GetDataLong();
			// Coordinates arrive as doubles and are narrowed to float for ETCalibrationTarget.
			float x = (float)msg.GetDataDouble();
			float y = (float)msg.GetDataDouble();
			int sampleCount = (int) msg.GetDataLong();
			ETCalibrationTarget target = new ETCalibrationTarget();
			target.id = targetId;
			target.x = x;
			target.y = y;

			int errorCode = m_etcalibrateApi.calibrate(target, sampleCount);
			respData = SetDeviceError(errorCode);
		}

		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_CALIBRATION_GETTARGETS)
		{
			ETCalibrationTarget targets[] = m_etcalibrateApi.getTargets();
			StringBuilder stringbuilder = new StringBuilder();
			if (targets != null && targets.length > 0)
			{
				for (ETCalibrationTarget t : targets)
				{
					stringbuilder.append("Target #" + t.id + ": X = " + t.x
							+ ", Y = " + t.y + "\n");
				}
				Log.i("QLCalibrationTarget[]", stringbuilder.toString());
			}
			// An empty target array still yields a targets reply with count 0; only null gives -1.
			if (targets != null)
				respData = SetCalibrationTargets(targets);
			else
				respData = SetDeviceError(-1);

		}
		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_CALIBRATION_GETSCORING)
		{
			//add eyeAPI software
			int targetId = (int) msg.GetDataLong();
			int eyeType = (int) msg.GetDataLong();
			// The eye type arrives as a long and is wrapped in ETEyeType for getScore.
			ETEyeType eye = new ETEyeType(eyeType);
			ETCalibrationScore score = m_etcalibrateApi.getScore(targetId, eye);
			if (score != null)
				respData = SetCalibrationScore(score);
			else 
				{
					respData = SetDeviceError(-1);	
					Log.println(Log.ASSERT, "QL2", "QL_MESSAGE_ID_CALIBRATION_GETSCORING-FAILED");
				}
		}

		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_CALIBRATION_GETSTATUS)
		{
			int targetId = (int) msg.GetDataLong();
			ETCalibrationStatus status = m_etcalibrateApi.getStatus(targetId);
			if (status != null)
				respData = SetCalibrationStatus(status);
			else {
				respData = SetDeviceError(-1);
				Log.println(Log.ASSERT, "QL2", "QL_MESSAGE_ID_CALIBRATION_GETSTATUS-FAILED");
			}
		}

		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_CALIBRATION_CANCEL) {
			int errorCode = m_etcalibrateApi.cancel();
			respData = SetDeviceError(errorCode);
		}
		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_DEVICE_APPLYCALIBRATION)
		{
			QLXYPairDouble mcc = new QLXYPairDouble(); // monitor center coordinates
			QLXYPairDouble rcc = new QLXYPairDouble(); // physical screen center coordinates
			
			// The four center coordinates must be read to advance to the calibration blob; only
			// calData reaches applyLegacyCalibration.
			mcc.x = msg.GetDataDouble();
			mcc.y = msg.GetDataDouble();
			rcc.x = msg.GetDataDouble();
			rcc.y = msg.GetDataDouble();

			int calDataCount = (int)msg.GetDataLong();
			byte[] calData = msg.GetDataBytes(calDataCount);

			int errorCode = m_etcalibrateApi.applyLegacyCalibration( calData );
			
			respData = SetDeviceError(errorCode);
		}
		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_CALIBRATION_FINALIZE)
		{
			Log.println(Log.ASSERT, "QL2", "QL_MESSAGE_ID_CALIBRATION_FINALIZE ");
			// The finalized calibration bytes are returned with their length through
			// SetCalibrationData.
			byte[] calData = m_etcalibrateApi.finalizeLegacyCalibration();
			respData = SetCalibrationData(calData);
		}

		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_CALIBRATION_DETECTFOCUSEDTARGET)
		{
			// Payload: target count, that many target ids, then a duration. For count 2, ids 5 and
			// 7 and duration 1000, getFocusedTarget receives {5, 7} and 1000. A negative count
			// answers -1 without reading further.
			int targetCount =(int) msg.GetDataLong();
			if (targetCount < 0)
			{
				respData = SetDeviceError(-1);
				Log.println(Log.ASSERT, "QL2", "QL_MESSAGE_ID_CALIBRATION_FOCUS_TARGET-FAILED");
			}
			else
			{
				ArrayList<Integer> idList = new ArrayList<Integer>();
				StringBuilder inp = new StringBuilder();
				inp.append( " Target length #"+targetCount+" Target # ");
				long duration=0;
				for (int i=0;i<targetCount;i++)
				{ 
					// duration holds each target id inside the loop and is reused for the real
					// duration after it.
					duration = msg.GetDataLong();
					idList.add((int)duration);
					inp.append( ""+(int)duration+" ");			
				}
				int [] ids =new int[idList.size()];
				for (int i=0;i<ids.length;i++)
				{
					ids[i] = idList.get(i);
				}
				duration = msg.GetDataLong();
				inp.append( " duration # "+ (int)duration);
				Log.println(Log.ASSERT, "FocusedTarget Input ", inp.toString());
				
				ETCalibrationTarget t = m_etcalibrateApi.getFocusedTarget(ids,(int)duration);
				Log.println(Log.ASSERT, "FocusedTarget output", "Target #" + t.id + ": X = " + t.x + ", Y = " + t.y);
				respData = SetFocusedTarget(t);
			}
		}

		else if( msg.GetId() == EtMessage.QL_MESSAGE_ID_DEVICE_CALIBRATEEYERADIUS)
		{
			// The request's double is read to consume it, and the reply carries the fixed values
			// 4.0 and 3.5.
			msg.GetDataDouble();
	
			respData = SetCalibrateEyeRadius(4.0,3.5);

		}
		// any other command is acknowledged with success
		else 
		{
			Log.i("QL2", " EYEONAIR-CmdId "+msg.GetId());
			respData = SetDeviceError(0);		
		}
		// The status message is posted before the data message, both only when a handler is set;
		// arg1 carries the reply's byte length.
		Message msgError = new Message();
		msgError.what = alnerenMessages.EYEONAIR_SEND_RESULT_STAT;
		msgError.obj = mErrStr;
		if (mResultHandler != null){
			mResultHandler.sendMessage(msgError);

			resultMsg.what = alnerenMessages.EYEONAIR_SEND_RESULT_DATA;
			resultMsg.obj = respData;
			resultMsg.arg1 = respData.length;
			mResultHandler.sendMessage(resultMsg);
		}
		//send back the response to mResultHandler even though it fails.
		return mErrStr;
	}
	
	/**
	 * Must be called before Send for replies to be delivered; without a handler Send only returns
	 * the status string.
	 */
	void SetResultHandler( Handler cclResultHandler ) {
		mResultHandler = cclResultHandler;
	}

	// Builds the response with the number of targets followed by each target's id and coordinates
	byte[] SetCalibrationTargets(ETCalibrationTarget[] targets){
		
		long userid = 0;
		EtMessage message = new EtMessage(userid,150);
		// Layout: 0, target count, then per target the id as a long and x, y as doubles; capacity
		// stays 150 whatever the count.
		message.SetDataLong(0);
		message.SetDataLong(targets.length);
		if (targets.length > 0)
		{
			for (ETCalibrationTarget t : targets)
			{
				message.SetDataLong(t.id);
				message.SetDataDouble(t.x);
				message.SetDataDouble(t.y);
			}
		}

		byte[] msgArray= null;
		try {
			msgArray =  message.GetArray();
		} catch (Exception e) {
			Log.println(Log.ASSERT, "rtnTargets DataSize", e.toString());
		}
		return msgArray;
	}
	
	/**
	 * Reply layout: 0, target id as a long, then x and y as doubles.
	 */
	byte[] SetFocusedTarget( ETCalibrationTarget targets){
		long userid = 0;
		EtMessage message = new EtMessage(userid,100);
		message.SetDataLong(0);
		message.SetDataLong(targets.id);
		message.SetDataDouble(targets.x);
		message.SetDataDouble(targets.y);
		
		byte[] msgArray= null;
		try {
			msgArray =  message.GetArray();
		} catch (Exception e) {
			Log.println(Log.ASSERT, "rtnTargets DataSize", e.toString());
		}	
		return msgArray;
	}

	
	byte[]SetCalibrationScore( ETCalibrationScore score ) {

		long userid = 0;
		EtMessage message = new EtMessage(userid,100);
		// A null score returns null before anything is written.
		if(score == null)
		{
			Log.println(Log.ASSERT, "calibartionScore ", "is Null");
			return null;
		}
		message.SetDataLong(0);
		message.SetDataDouble(score.x);
		message.SetDataDouble(score.y);
		message.SetDataDouble(score.score);
		byte[] msgArray= null;
		try {
			msgArray =  message.GetArray();
		} catch (Exception e) {
			Log.println(Log.ASSERT, "SetCalibrationScore", e.toString());
		}	
		return msgArray;
	}
	
	byte[] SetCalibrationStatus( ETCalibrationStatus status){
		long userid = 0;
		EtMessage message = new EtMessage(userid,100);
		if(status == null)
		{
			Log.println(Log.ASSERT, "calibartionStatus ", "is Null");
			return null;
		}
		message.SetDataLong(0);
		// The value from status.get() is sent as a long after the leading 0.
		message.SetDataLong(status.get());
		byte[] msgArray= null;
		try {
			msgArray =  message.GetArray();
		} catch (Exception e) {
			Log.println(Log.ASSERT, "SetCalibrationStatus", e.toString());
		}	
		return msgArray;
	}
	
	byte[] SetIndicatorValues(int nsettings,int preQuickLinkSettingsType,long indicatorId ) {
		long userid = 0;
		EtMessage message = new EtMessage(userid,100);
		message.SetDataLong(0);
		message.SetDataLong(nsettings);
		// The type and id are written as doubles, not longs.
		message.SetDataDouble(preQuickLinkSettingsType);
		message.SetDataDouble(indicatorId);
		byte[] msgArray= null;
		try {
			msgArray =  message.GetArray();
		} catch (Exception e) {
			Log.println(Log.ASSERT, "rtnTargets DataSize", e.toString());
		}
		return msgArray;
	}

	/**
	 * Serializes the map as key\0value\0 pairs after a leading 0, the pair count and the string's
	 * byte length; order follows HashMap iteration, not the request's key order. Keys and values
	 * are cast to String, so any other type throws ClassCastException.
	 */
	byte[]SetExportSettings( HashMap settings ) {
		long userid = 0;
		int settingsCount = 0;
		StringBuilder stringbuilder = new StringBuilder();
		// Get the entry Set from the HashMap
		Set entrySet = settings.entrySet();
		Iterator iterator = entrySet.iterator();
		while (iterator.hasNext())
		{
			settingsCount++;
			Map.Entry mapEntry = (Map.Entry) iterator.next();
			stringbuilder.append((String) mapEntry.getKey());
			stringbuilder.append('\0');
			stringbuilder.append((String)mapEntry.getValue());
			stringbuilder.append('\0');
		}
		int validlenValues = EtMessage.GetStringLengthElements( stringbuilder.toString() );
		// Capacity adds 3 for the three leading values to the string's size as counted by
		// GetStringLengthElements.
		EtMessage message = new EtMessage(userid,3+validlenValues);
		message.SetDataLong(0);
		message.SetDataLong(settingsCount);
		message.SetDataLong(EtMessage.GetStringLengthElementBytes(stringbuilder.toString()));
		message.SetDataString(stringbuilder.toString());
		Log.println(Log.ASSERT, "SetExportSettings ", "num Settings from tracker "+stringbuilder.toString());
		Log.println(Log.ASSERT, "SetExportSettings ", "from tracker "+stringbuilder.toString());
		byte[] msgArray= null;
		try {
			msgArray =  message.GetArray();
		} catch (Exception e) {
			Log.println(Log.ASSERT, "SetExportSettings", e.toString());
		}
		return msgArray;
	}
	
	byte[]SetCalibrationData( byte[] calData ) {
		// Capacity is the data length plus 2 for the leading 0 and the length value.
		int length= calData.length+2;
		long userid = 0;
		EtMessage message = new EtMessage(userid,length);
		message.SetDataLong(0);
		message.SetDataLong(calData.length);
		message.SetDataBytes(calData);
		byte[] msgArray= null;
		try {
			msgArray =  message.GetArray();
		} catch (Exception e) {
			Log.println(Log.ASSERT, "SetCalibrationData", e.toString());
		}	
		return msgArray;
	}	

	/**
	 * Reply layout: 0, then X and Y as doubles.
	 */
	byte[] SetCalibrateEyeRadius( double X, double Y)
	{
		long userId = 0;
		byte[] msgArray= null;

		EtMessage message = new EtMessage(userId,100);
		message.SetDataLong(0);
		message.SetDataDouble(X);
		message.SetDataDouble(Y);
		try {
			msgArray =  message.GetArray();
		} catch (Exception e) { 
			Log.println(Log.ASSERT, "rtnTargets DataSize", e.toString());
		}
		return msgArray;
	}
}
