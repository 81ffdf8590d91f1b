package kr.co.evvitia.java.vtapi;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wrapper Class for class Jni<br>
 * JAVA Interface class for VTAPI 
 * 
 *
 */
public class VoiceText extends Jni {
	private static final String VTAPI_VERSION = "4.4.0.2";
	private static final boolean VTAPI_JAVA = false;


	private boolean vtThreadJoin = true;		// need to wait for finishing Thread

	private String licenseFile = "";

	private String TAG = "VoiceText_JAVA";
	
	private volatile boolean isVtStopBuffer = false;
	private volatile long stopHandle = 0;
	
	private HashMap<String, EngineInfo> engineInfo = new HashMap<String, EngineInfo>();
	private HashMap<Integer, UserDictInfo> userDictInfo = new HashMap<Integer, UserDictInfo>();

	/**
	 * Find VT Engine Handle by each parameter
	 * 
	 * @param speaker
	 * @param sampling
	 * @param type
	 * 
	 * @return <li>VT engine handle pointer.</li>
	 */
	private long findEngine(String speaker, int sampling, String type) throws Exception {
		// The key is "speaker-sampling-type" in lower case, e.g. "Anna-16000-Female" becomes
		// "anna-16000-female". It must be built the same way as in vtapiLoadEngineInfo(), or
		// lookups miss.
		String key = speaker+"-"+sampling+"-" + type;
		key = key.toLowerCase();
		
		// Any speaker, sampling and type lookup throws here until vtapiLoadEngineInfo() has filled
		// the map. vtapiExit() empties the map, so lookups throw after it too.
		if(!engineInfo.containsKey(key)){
			throw new Exception("Can't find VT Engine("+speaker+"-"+sampling+")");
		}

		// Returns the native engine handle that was stored when the engine list was loaded.
		return engineInfo.get(key).getHandle();
	}
	
	/**
	 * Check current license install information<br>
	 * 
	 * @param engineInfo EngineInfo object
	 * @param license license file path
	 *
	 * @return <li>0 : 			success</li>
	 * 			<li>-32110: 	regist failed(Windows <br>ERROR : cannot update product info~!!)</li>
	 * 			<li>-32111: 	do not support text-to-speech service</li>
	 * 			<li>-32112: 	invalid current date</li>
	 * 			<li>-32113: 	not matched media-access-control address</li>
	 * 			<li>-32114: 	not matched engine identifier</li>
	 * 			<li>-32115: 	must use text-to-speech in vtsmgr</li>
	 * 			<li>-32116: 	invalid program</li>
	 * 			<li>-32117: 	not matched hardware identifier</li>
	 * 			<li>-32118: 	has been expired</li>
	 * 			<li>-32119: 	cannot use the unprotected engine(Non-Expiration)</li>
	 * 			<li>-32120: 	cannot use this engine</li>
	 * 			<li>-115: 		cannot load license file</li>
	 * 			<li>-1111: 		EngineInfo is null</li>
	 * @throws Exception
	 * 
	 */
	public int vtapiCheckLicenseFile(EngineInfo engineInfo, String license) throws Exception{
		
		if(engineInfo != null) {
			Log.i(TAG, "vtapiCheckLicenseFile() [Voice : "+engineInfo.getSpeaker()+"] [Sampleing : "+engineInfo.getSampling()+"] [Type : "+engineInfo.getType()+"]");
			return checkLicense(findEngine(engineInfo.getSpeaker(), engineInfo.getSampling(), engineInfo.getType()), license);
		}
		else {
			Log.e(TAG, "vtapiCheckLicenseFile() EngineInfo is NULL !!!");
		}
		
		// -1111 is returned only when engineInfo is null. Native license errors come back through
		// checkLicense() above.
		return -1111;
	} 
	
	
	/**
	 * VTAPI Creating Task Handle.<br>
	 * 			Should be created before Creating GUID<br>
	 * 			Call before vtapiInit() function.
	 * 
	 * @return <li>System Error : 0 </li>
	 * 				<li>vtapi Handle as a Long Integer</li>
	 */
	public long vtapiCreateHandle() {
		return createHandle();
		
	}
	
	/**
	 * Delete user dictionary information<br> 
	 * 
	 * @param idx user dictionary number to delete
	 */
	public void vtapiDeleteUserDict(int idx) {
		
		if(userDictInfo.containsKey(idx)) {
			userDictInfo.remove(idx);
		}
		
	}
	
	/**
	 * VTAPI finalizing<br>
	 * 			Finalizing dynamic library<br>
	 * 			avcStringStatic : free static variable<br>
	 * 			avcHashStatic : free static variable<br>
	 * 			codec_control_exit : Audio Codec close & free memory<br>
	 * 			engine_system_exit : free allocated memory related engine<br>
	 * 			avcMMU section : free memory<br>
	 * 			version & resource stuff : free memory<br>
	 */
	public void vtapiExit() {
		// Native teardown runs first, then the Java-side state is reset so the object can be
		// initialised again.
		exit();

		vtThreadJoin = true;
		licenseFile = "";

		// Clears any pending stop request so the next synthesis on a reused handle value is not
		// cut off at once.
		synchronized (this) {
			isVtStopBuffer = false;
			stopHandle = 0;
		}

		// clear engine informations
		if(engineInfo != null){
			engineInfo.clear();
		}else{
			engineInfo = new HashMap<String, EngineInfo>();
		}
		// clear user dict informations
		if(userDictInfo != null){
			userDictInfo.clear();
		}else{
			userDictInfo = new HashMap<Integer, UserDictInfo>();
		}

	}
	
	/**
	 * Get Engine information
	 * 			
	 * @return <li>Engine information with vtapi Handle.</li>
	 */
	public HashMap<String, EngineInfo> vtapiGetEngineInfo(){
		return engineInfo;
	}

	/**
	 * VTAPI Get Last Error Information<br>
	 * 			Error message<br>
	 * 			Task handle
	 * 
	 * @param hTask vtapi handle to get error information
	 * @return <li>Last Error Information with vtapi Handle.</li>
	 */
	public ErrorInfo vtapiGetLastError(long hTask) {
		return getLastErrorInfo(hTask);
	}
	
	/**
	 * Get User dictionary information<br> 
	 * 
	 * @return <li>user dictionary information</li>
	 */
	public HashMap<Integer, UserDictInfo> vtapiGetUserDictInfo() {
		return userDictInfo;
	}
	
	/**
	 * Get VTAPI Version for VTAPI JAVA
	 * 
	 * @return VTAPI Version
	 */
	public String vtapiGetVersion() {
		return VTAPI_VERSION;
	}
	
	/**
	 * Set initial information for VT Engine using<br>
	 * Currently initial function not used for NLP Engine<br>
	 * 
	 * @param path library path
	 */
	public void vtapiInit(String path) {
		int ret = init(path);
		
		Log.i(TAG, "init() return : "+ret);
	}

	/**
	 * Load VT Engine<br> 
	 * 			-# initialize static data <br> 
	 * 			-# variable of ESS category voices		<br> 
	 * 			-# variable informations of an engine <br> 
	 * 			-# license structure <br> 
	 * 			-# allocation memory which an engine needs <br> 
	 * 			-# open Audio Codec <br> 
	 * 			-# initialize variables <br> 
	 * 			-# initialize TYPE (LAN, AMR, USB,...etc) <br> 
	 * 			-# load language variables <br> 
	 * 
	 * @param engineInfo EngineInfo Object
	 * 
	 * @return <li>0 : 	success</li>
	 * 			<li>-3: 	NULL pointer</li>
	 * 			<li>-7: 	cannot open Message Box(can't open license file)</li>
	 * 			<li>-8: 	invalid product version</li>
	 * 			<li>-12: 	cannot read resource information</li>
	 * 			<li>-13: 	cannot read correct engine information</li>
	 * 			<li>-14: 	cannot read correct language code(LCID)</li>
	 * 			<li>-15: 	cannot read correct number of syllable</li>
	 * 			<li>-17: 	cannot allocate memory</li>
	 * 			<li>-25: 	the resource is not exist in this engine</li>
	 * 			<li>-26: 	cannot get license information</li>
	 * 			<li>-35: 	cannot access to resource files (*.dat or *.dic)</li>
	 * 			<li>-91: 	unknown error</li>
	 * @throws Exception
	 */
	public int vtapiLoadEngine(EngineInfo engineInfo) throws Exception{
		
		if(engineInfo != null) {
			Log.i(TAG, "vtapiLoadEngine() [Voice : "+engineInfo.getSpeaker()+"] [Sampleing : "+engineInfo.getSampling()+"] [Type : "+engineInfo.getType()+"]");
			return loadEngine(findEngine(engineInfo.getSpeaker(), engineInfo.getSampling(), engineInfo.getType()));	
		}
		else {
			Log.e(TAG, "vtapiLoadEngine() EngineInfo is NULL !!!");
		}
		
		
		// -115 here only means engineInfo was null. No native call is made.
		return ErrorInfo.VTENGINE_GET_INFO_ERROR;
	}
	
	/**
	 * Load information of installed engine lists<br>
	 * Not Load resource files and language files<br>
	 * Just gather information of installed engines  
	 * 
	 * @throws Exception 
	 */
	public void vtapiLoadEngineInfo() throws Exception { 
		
		// Get the list of installed engines
		updateInstalledEngine();
		
		// A zero handle means the native list is empty, so there is nothing to register.
		long hFirstEngine = getFirstInstalledEngine();
		if(0==hFirstEngine)
		{
			throw new Exception("No installed VT Engine!!!");
		}

		// Get the information for each engine
		String key;
		// Walks the native engine list until getNextInstalledEngine() returns 0.
		for (long hEngine = hFirstEngine;hEngine != 0;hEngine = getNextInstalledEngine(hEngine)) {
			// After the loop, licenseFile holds the license path of the last engine visited.
			licenseFile = getEngineLicensePath(hEngine);
			EngineInfo engineInfo = getEngineInfoField(hEngine, licenseFile);
			if (engineInfo != null) {
				engineInfo.setHandle(hEngine);
				
				key = engineInfo.getSpeaker()+"-"+engineInfo.getSampling()+"-"+engineInfo.getType();
				key = key.toLowerCase();
				
				// When two installed engines share a key, the first one found is kept and later
				// ones are ignored.
				if(this.engineInfo.containsKey(key) == false) {		// Ignore Duplicated engine information
					this.engineInfo.put(key, engineInfo);	
				}
			}
		}

	}
	
	/**
	 * read lexicon data from file<br>
	 * 
	 * @param hTask : handling task handle pointer 
	 * @param lexfname : file name to read 		
	 *
	 * @return			<li>0 : 			success</li>
	 * 					<li>1:				the loaded lexicon data was encrypted</li>
	 * 					<li>-1 : 			input parameter is NULL</li>
	 * 					<li>-2 : 			input parameter is null or empty string</li>
	 * 					<li>-3 : 			memory allocation failed</li>
	 * 					<li>-4 : 			failed to load encoding table file</li>
	 * 					<li>-5 : 			failed to initialize encoding tables</li>
	 * 					<li>-6 : 			file handling error</li>
	 * 					<li>-7 : 			unknown error</li>
	 * 					<li>-8 : 			failed to encrypt/decrypt the source lexicon data</li>
	 */
	public int vtapiLoadLexiconFromFile(long hTask, String lexfname) {
		return loadLexiconFromFile(hTask, lexfname);
	}
	
	/**
	 * Release task handle<br>
	 * 			Called after called the vtapi_CreateHandle() function<br>
	 * 			Finalizing static variables such as handle
	 *
	 */
	public void vtapiReleaseHandle(long handle) {
		if(handle != 0){
			releaseHandle(handle);
		}else{
			Log.e(TAG, "vtapiReleaseHandle() Error : vtapi handle initialization fails !!!");
		}
	}
	
	/**
	 * Set callback function for Log API, JavaLogCallback()<br>
	 * 			You can capture each Command of VTAPI<br>
	 * 			but this function use internal debug, not recommand<br>
	 * 
	 * @param flag 0 : disable Java API Logging option<br>
	 *                                       1 : enable Java API Logging function
	 */
	public void vtapiSetCallbackForLogFilter(int flag){
		setCallback4LogFilter(flag);
	}
	
	/**
	 * Set license information for VT Engine<br>
	 * 
	 * @param engineInfo engine information for regist license
	 *
	 * @param licenseFilePath license file path to regist
	 * 
	 * @return <li>0 : 			success</li>
	 * 			<li>-1: 		NULL pointer</li>
	 * 			<li>-3: 		input parameter is invalid, cannot open file</li>
	 * 			<li>-115: 	cannot regist license</li>
	 */
	public int vtapiSetLicense(EngineInfo engineInfo, String licenseFilePath){
		
		if(engineInfo != null) {
			Log.i(TAG, "vtapiSetLicense(file) [Voice : "+engineInfo.getSpeaker()+"] [Sampleing : "+engineInfo.getSampling()+"] [Type : "+engineInfo.getType()+"]");
		}
		else {
			Log.e(TAG, "vtapiSetLicense() EngineInfo is NULL !!!");
			// A null engineInfo gives -115 and a null path gives -1, so callers can tell the two
			// cases apart.
			return -115;
		}
		
		if(licenseFilePath == null){
			Log.e(TAG, "vtapiSetLicense() licenseFile is NULL !!!");
			return -1;
		}
		
		// Mode 0 passes the path and a null buffer. The buffer overload below passes mode 1 with a
		// null path.
		return setLicense(engineInfo.getHandle(), 0, licenseFilePath, null);
	}
	
	/**
	 * Set license information for VT Engine<br>
	 * 
	 * @param engineInfo engine information for regist license
	 *
	 * @param licenseBuffer license infomation to regist
	 * 
	 * @return <li>0 : 			success</li>
	 * 			<li>-1: 		NULL pointer</li>
	 * 			<li>-3: 		input parameter is invalid, cannot open file</li>
	 * 			<li>-115: 	cannot regist license</li>
	 */
	public int vtapiSetLicense(EngineInfo engineInfo, byte[] licenseBuffer){
		
		if(engineInfo != null) {
			Log.i(TAG, "vtapiSetLicense(buffer) [Voice : "+engineInfo.getSpeaker()+"] [Sampleing : "+engineInfo.getSampling()+"] [Type : "+engineInfo.getType()+"]");
		}
		else {
			Log.e(TAG, "vtapiSetLicense() EngineInfo is NULL !!!");
			return -115;
		}
		
		if(licenseBuffer == null){
			Log.e(TAG, "vtapiSetLicense() licenseBuffer is NULL !!!");
			return -1;
		}
		
		return setLicense(engineInfo.getHandle(), 1, null, licenseBuffer);
	}
	
	public void vtapiSetLicenseFolder(String licenseFolder) {
		
		// Ensures a trailing separator, e.g. "/data/lic" becomes "/data/lic/". A null folder
		// throws NullPointerException here.
		if (!licenseFolder.endsWith(File.separator))
			licenseFolder += File.separator;
		
		setLicenseFolder(licenseFolder);
	}
	
	/**
	 * Set user dictionary<br> 
	 * 
	 * @param idx user dictionary number to load
	 * @param path user dictioanry full path
	 */
	public void vtapiSetLoadUserDict(int idx, String path) {
		
		// An existing index keeps its entry and only gets the new path, so each index has at most
		// one dictionary.
		if(userDictInfo.containsKey(idx)) {
			userDictInfo.get(idx).setPath(path);
		}
		else {
			userDictInfo.put(idx, new UserDictInfo(idx, path));
		}
	}
	
	
	public int vtapiSetNewLicense(Context cont, String appId, String appKey, String licenseFolder){
		if(cont == null){
			Log.e(TAG, "[vtapiSetNewLicense] context is null!!!");
			return -1;
		}
		
		return setNewLicense(cont, appId, appKey, licenseFolder);
	}
	
	
    public int vtapiUsingLicensekey(Context cont,boolean use,int timeout) {
    	if(cont == null){
    		Log.e(TAG, "[vtapiUsingLicensekey] context is null!!!");
			return -1;
		}
    	
    	Log.i(TAG, "[vtapiUsingLicensekey] " + use + ", " + timeout);
    	return setCdkeyLicense(cont,use,timeout);
    }
	
	
	/**
	 * set Stop buffer<br>
	 * 
	 * @param handle handle to stop buffer
	 */
	public void vtapiStopBuffer(long handle) {
		
		// A stop request targets one task handle. The synthesis loop stops only when its own
		// handle equals stopHandle.
		synchronized (this) {
			isVtStopBuffer = true;
			stopHandle = handle;
		}
		
	}
	
	/**
	 * VTAPI Synthesis Interface - TEXT to BUFFER Interface<br>
	 * 
	 * @param hTask vtapi handle to synthesis text 
	 * @param inputtext	text string to synthesis
	 * @param isSsml	true : do ssml synthesis<br>
	 * 							false : not do ssml synthesis
	 * @param frameSize Data size from a frame
	 * @param speaker Engine information - speaker
	 * @param sampling Engine information - sampling value
	 * @param type Engine information - type
	 * @param options vtapi option
	 * @param format vtapi option
	 * @param vtListener callback method
	 * 
	 * @throws Exception
	 */
	public void vtapiTextToBuffer(long hTask, String inputtext, boolean isSsml, int frameSize, String speaker, int sampling, String type, Options options, int format, VoiceTextListener vtListener) throws Exception { 
		long hEngine = findEngine(speaker, sampling, type);
		if(hEngine == 0) {
			throw new Exception("[VTAPI] can't find engine - "+speaker+sampling);
		}
		
		setEngineHandle(hTask, hEngine);
		setAttr(hTask, options);
		// The buffer path never asks for word or mark sync info, so both flags are false.
		Thread vtThread = new SynthesizeThread(hTask, hEngine, inputtext, isSsml, frameSize, format, options.getDictidx(), false, false, vtListener);
		vtThread.start();
		
		// With vtThreadJoin true, this call blocks until synthesis finishes. Listener callbacks
		// still run on the worker thread.
		if(vtThreadJoin) {
			vtThread.join();
		}
	}
	
	/**
	 * VTAPI Synthesis Interface - TEXT to FILE Interface<br>
	 * 
	 * @param hTask	vtapi hangle pointer
	 * @param inputtext text string to synthesis
	 * @param isSsml	true : do ssml synthesis<br>
	 * 					false : not do ssml synthesis
	 * @param speaker Engine information - speaker
	 * @param sampling Engine information - sampling value
	 * @param type Engine information - type
	 * @param options vtapi option
	 * @param outputFileName full path to save
	 * @param format vtapi option
	 * 
	 * @throws Exception
	 */
	public void vtapiTextToFile(long hTask, String inputtext, boolean isSsml, String speaker, int sampling, String type, Options options, String outputFileName, int format) throws Exception { 
		long hEngine = findEngine(speaker, sampling, type);
		if(hEngine == 0) {
			throw new Exception("[VTAPI] can't find engine - "+speaker+sampling);
		}
		
		// SSML input is cut to the speak element, e.g. "x<speak>hi</speak>y" becomes
		// "<speak>hi</speak>". Text without the tags passes through unchanged.
		if(isSsml){
			if(inputtext.contains("<speak")){
				int startIdx = inputtext.indexOf("<speak");
				inputtext = inputtext.substring(startIdx);
			}
			if(inputtext.contains("</speak>")){
				int endIdx = inputtext.indexOf("</speak>") + "</speak>".length();
				inputtext = inputtext.substring(0, endIdx);
			}
		}
		
		// Failing here throws before any dictionary is loaded, so nothing needs undoing.
		if(setEngineHandle(hTask, hEngine) != 0){
			throw new Exception("[VTAPI] setEngineHandle() failure with - "+getLastErrorInfo(hTask).getErrmsg());
		}
		
		// user dictionary load
		if(userDictInfo != null && userDictInfo.size() > 0 && options.getDictidx() > -1
				&& userDictInfo.containsKey(options.getDictidx())) {
			UserDictInfo dict = userDictInfo.get(options.getDictidx());
			int ret = loadUserDict(hEngine, dict.getIdx(), dict.getPath());
			if(ret != 0){
				Log.e(TAG, "[ERROR] loadUserDict() return : "+ret);
			}
		}
		
		setAttr(hTask, options);
		setOutputFile(hTask, outputFileName, format);
		// text type: 130 = SSML, 2 = plain text
		int check = textToFile(hTask, inputtext, inputtext.length(), isSsml ? 130 : 2 );
		
		// user dictionary unload
		if(options.getDictidx() > -1) {
			int ret = unloadUserDict(hEngine, options.getDictidx());
			if(ret != 0){
				Log.e(TAG, "[ERROR] unloadUserDict() return : "+ret);
			}
		}
		
		// The engine is unloaded after every file synthesis, before any error is thrown. The next
		// call must load it again.
		unloadEngine(hEngine);
		if(check != 0) {
			throw new Exception("[VTAPI] textToFile() with - "+getLastErrorInfo(hTask).getErrmsg()+" : "+check);
		}
	}
	
	/**
	 * Unload VT Engine<br> 
	 * 			-# Finalizing AudioCodec <br>
	 * 			-# Finalizing Ess data <br>
	 * 			-# Finalizing resources <br>
	 * 			-# memory clear <br>
	 * 
	 * @param engineInfo EngineInfo Object
	 * 
	 * @return <li>0 : 	success</li>
	 * 			<li>-3: 	NULL pointer</li>
	 * 			<li>-7: 	cannot open Message Box(can't open license file)</li>
	 * 			<li>-8: 	invalid product version</li>
	 * 			<li>-12: 	cannot read resource information</li>
	 * 			<li>-13: 	cannot read correct engine information</li>
	 * 			<li>-14: 	cannot read correct language code(LCID)</li>
	 * 			<li>-15: 	cannot read correct number of syllable</li>
	 * 			<li>-17: 	cannot allocate memory</li>
	 * 			<li>-25: 	the resource is not exist in this engine</li>
	 * 			<li>-26: 	cannot get license information</li>
	 * 			<li>-35: 	cannot access to resource files (*.dat or *.dic)</li>
	 * 			<li>-91: 	unknown error</li>
	 * @throws Exception
	 */
	public int vtapiUnloadEngine(EngineInfo engineInfo) throws Exception{
		
		if(engineInfo != null) {
			Log.i(TAG, "vtapiUnloadEngine() [Voice : "+engineInfo.getSpeaker()+"] [Sampleing : "+engineInfo.getSampling()+"] [Type : "+engineInfo.getType()+"]");
			return unloadEngine(findEngine(engineInfo.getSpeaker(), engineInfo.getSampling(), engineInfo.getType()));
		}
		else {
			Log.e(TAG, "vtapiUnloadEngine() EngineInfo is NULL !!!");
		}
		
		return ErrorInfo.VTENGINE_GET_INFO_ERROR;
	}
	
	/**
	 * unload lexicon data from file<br>
	 * 
	 * @param hTask : handling task handle pointer 
	 *
	 * @return			<li>0 : 			success</li>
	 * 					<li>1:				the loaded lexicon data was encrypted</li>
	 * 					<li>-1 : 			input parameter is NULL</li>
	 * 					<li>-2 : 			input parameter is null or empty string</li>
	 * 					<li>-3 : 			memory allocation failed</li>
	 * 					<li>-4 : 			failed to load encoding table file</li>
	 * 					<li>-5 : 			failed to initialize encoding tables</li>
	 * 					<li>-6 : 			file handling error</li>
	 * 					<li>-7 : 			unknown error</li>
	 * 					<li>-8 : 			failed to encrypt/decrypt the source lexicon data</li>
	 */
	public int vtapiUnloadLexicon(long hTask) {
		return unloadLexicon(hTask);
	}

	/////////////////////////////////////////////////////////////////
	private class SynthesizeThread extends Thread {
		private long handle;
		private long engine;
		private String text;
		private boolean ssmlYn;
		private int frameSize;
		private int outputFormat;
		private int userDictIdx;
		boolean withSyncWordInfo;
		boolean withSyncMarkInfo;
		private VoiceTextListener vtListener = null;
		
		public SynthesizeThread(long vtHandle, long engineHandle, String inputText, boolean inputSsmlYn, int inputFrameSize, int inputOutputFormat, int inputUserDictIdx, boolean inputWithSyncWordInfo, boolean inputWithSyncMarkInfo, VoiceTextListener vtListener) {
			this.handle = vtHandle;
			this.engine = engineHandle;
			this.text = inputText;
			this.ssmlYn = inputSsmlYn;
			this.frameSize = inputFrameSize;
			this.outputFormat = inputOutputFormat;
			this.userDictIdx = inputUserDictIdx;
			this.withSyncWordInfo = inputWithSyncWordInfo;
			this.withSyncMarkInfo = inputWithSyncMarkInfo;
			this.vtListener = vtListener;
			
			synchronized (VoiceText.this) {
				if (stopHandle == vtHandle) isVtStopBuffer = false;
			}
		}
		
		/**
		 * With forced true, a phone whose index is already listed replaces that entry only if its
		 * length differs, and is not appended. Otherwise it is appended with its own index. With
		 * forced false, it gets the last index plus one, so the list must not be empty.
		 */
		private SyncPhoneInfo addSyncPhoneInfo(List<SyncPhoneInfo> phoneList, SyncPhoneInfo phone, boolean forced) {
	        if (forced) {
	            boolean isSame = false;

	            for (SyncPhoneInfo p : phoneList) {
	                if (p.getIndex() != phone.getIndex()) continue;
	                if (phone.getLength() != p.getLength()) {
	                    // set() uses the phone index as the list position, which assumes index
	                    // equals position.
	                    phoneList.set(p.getIndex(), phone);
	                }
	                isSame = true;
	                break;
	            }
	            if (isSame) return phone;               
	        } else {
	            int index = phoneList.get(phoneList.size() - 1).getIndex() + 1;
	            phone.setIndex(index);
	        }
	        phoneList.add(phone);
	        return phone;
	    }
		
		/**
		 * A word with the same start and end as a listed word adds its length to that entry.
		 * Otherwise it is appended.
		 */
		private SyncWordInfo addSyncWordInfo(String text, List<SyncWordInfo> wordList, SyncWordInfo word) {
			SyncWordInfo w = mergeWordInfo(text, wordList, word);
	        if (w == null) wordList.add(word);
	        else word = w;
	        return word;
	    }
		
		@TargetApi(9)
		private SyncWordInfo findWord(String text, SyncWordInfo word) {
			try {
				byte[] strByte = text.getBytes("utf-8");				// clone string
				
				int length = word.getEndPosInText() - word.getStartPosInText();
				if(word.getEndPosInText() != 0 || word.getStartPosInText() != 0){
					length = length + 1;	// increase array size +1 to prevent elimination of last character
				}

				// When both positions are 0, no bytes are copied and the end is moved to 1.
				if(word.getEndPosInText() == 0 && word.getStartPosInText() == 0){
					word.setEndPosInText(1);
				}
				
				byte[] wdText = new byte[length];
				System.arraycopy(strByte, word.getStartPosInText(), wdText, 0, wdText.length);
				
				word.setWord(new String(wdText, Charset.forName("UTF-8")).trim());
				// The stored length is doubled each time this runs, so it must run once per word.
				word.setLength(word.getLength() * 2);					// length is double
				
			} catch (UnsupportedEncodingException e) {
				
			}
			
			return word;
		}
		
		@TargetApi(9)
		private SyncMarkInfo fixMarkPosition(String text, SyncMarkInfo mark) {
			try {
				byte[] strByte = text.getBytes("utf-8");				// clone string
				String subStr;
				int pos = mark.getPosInText();

				byte[] wdText = new byte[pos];
				System.arraycopy(strByte, 0, wdText, 0, wdText.length);
				
				subStr = new String(wdText, Charset.forName("UTF-8"));
				mark.setPosInText(subStr.length());						// set fixed the mark position
			} catch (UnsupportedEncodingException e) {
				
			}

			return mark;
		}
		
		/**
		 * Searches for the word from oldLength onward. If it is not found, start stays at
		 * oldLength. End is start plus the word's char length. A word with end 0 gets start 0 and
		 * end 0.
		 */
		private SyncWordInfo fixWordPosition(String text, SyncWordInfo word, int oldLength) {
			int start = 0, end = 0;
			
			if (word.getEndPosInText() > 0) {				
				String subStr = text.substring(oldLength);
		        int start0 = subStr.indexOf(word.getWord());
				start = (start0 != -1)? oldLength + start0: oldLength;
		        end = start + word.getWord().length();		        
		        word.setStartPosInText(start);
			}
			else {
				word.setStartPosInText(0);
			}
			
	        word.setEndPosInText(end);
	        return word;
	    }
		
		private SyncWordInfo mergeWordInfo(String text, List<SyncWordInfo> wordList, SyncWordInfo word) {
	        for (SyncWordInfo w : wordList) {
	            if (w.getStartPosInText() == word.getStartPosInText() && w.getEndPosInText() == word.getEndPosInText()) {
	                w.setLength(w.getLength() + word.getLength());
	                return w;
	            }
	        }
	        return null;
	    }
		

		@Override
		public void run() {
			// Each early return reports through onError and never sends the final
			// onReadBuffer(null, -1).
			if(engine == 0) {
				vtListener.onError("engine is null - "+getLastErrorInfo(handle).getErrmsg());
				return;
			}
			
			if(setEngineHandle(handle, engine) != 0){
				vtListener.onError("setEngineHandle failure !!! - "+getLastErrorInfo(handle).getErrmsg());
				return;
			}
			
			// user dictionary load
			if(userDictInfo != null && userDictInfo.size() > 0 && userDictIdx > -1
					&& userDictInfo.containsKey(userDictIdx)) {
				UserDictInfo dict = userDictInfo.get(userDictIdx);
				int ret = loadUserDict(engine, dict.getIdx(), dict.getPath());
				if(ret != 0){
					Log.e(TAG, "[ERROR] loadUserDict() return : "+ret);
				}
			}
			
			// Every failure after this point unloads the engine before reporting.
			if(setOutputBuffer(handle, outputFormat) != 0){		// 1. set output format
				unloadEngine(engine);
				vtListener.onError("setOutputBuffer failure !!! - "+getLastErrorInfo(handle).getErrmsg());
				return;
			}
			
			if(ssmlYn){
				
				if(text.contains("<speak")){
					int startIdx = text.indexOf("<speak");
					text = text.substring(startIdx);
				}
				if(text.contains("</speak>")){
					int endIdx = text.indexOf("</speak>") + "</speak>".length();
					text = text.substring(0, endIdx);
				}
			}
			// text type: 130 = SSML, 2 = plain text
			if(bufferOpen(handle, text, text.length(), ssmlYn ? 130 : 2, frameSize) != 0){
				unloadEngine(engine);
				vtListener.onError("bufferOpen failure - "+getLastErrorInfo(handle).getErrmsg());
				return;
			}

			int size = 0;
			List<SyncMarkInfo> markList = null;
			
			if (withSyncMarkInfo)
				markList = new ArrayList<SyncMarkInfo>();
			
			// The loop ends on a stop request for this handle, on a null buffer, or on a chunk of
			// size 0 or less.
			do {
				
				synchronized (this) {
					if (isVtStopBuffer && handle == stopHandle) {
						break;
					}
				}
				
				BufferInfo buffer = getBufferSync(handle);
				
				if(buffer == null)
				{
					break;
				}
				
				size = buffer.getSize();
				
				// The stop is checked again after the blocking read, so a chunk fetched after a
				// stop request is dropped.
				if (size > 0 && vtListener != null) {
					synchronized (this) {
						if (isVtStopBuffer && handle == stopHandle) {
							Log.e(TAG, "Stop Buffer : "+handle);
						}else{
							vtListener.onReadBuffer(buffer.getBuffer(), buffer.getSize());		// pass buffer pointer to callback function.
						}
					}
				}
			} while (size > 0);
			
			bufferClose(handle);
			
			// user dictionary unload
			if(userDictInfo != null && userDictInfo.size() > 0 && userDictIdx > -1
					&& userDictInfo.containsKey(userDictIdx)) {
				int ret = unloadUserDict(engine, userDictIdx);
				if(ret != 0){
					Log.e(TAG, "[ERROR] unloadUserDict() return : "+ret);
				}
			}
			// The end signal is sent after every completed loop, including one ended by a stop
			// request.
			vtListener.onReadBuffer(null, -1);
			unloadEngine(engine);
		}
	}
}
