package com.lorrirex.android.tts;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class acattsandroid implements AudioTrack.OnPlaybackPositionUpdateListener
{
	static private final String TAG = "acattsandroid-java";
	
	// events values
	public static final int EVENT_TEXT_START				= 0;
	public static final int EVENT_TEXT_END					= 1;
	public static final int EVENT_WORD_POS					= 2;
	public static final int EVENT_VISEME_POS				= 3;
	public static final int EVENT_AUDIO_START			    = 6;
	public static final int EVENT_AUDIO_END					= 7;
    
	// methods (JNI implemented in lib)
	private native int nSetLicense(long user_id, long serial_number, String path);
	private native String nGetVersion();
	private native int nGetVoiceList(String[] list);
	private native String nGetVoiceInfo(String voice, String param);
	private native int nIsSpeaking();
	private native int nIsPaused();
	private native int nLoadVoice(String voice, String audio_format);
	private native int nSpeak(String text);
	private native int nSpeakToFile(String text, String file); 
    private native int nStop();
    private native int nPause();
    private native int nResume();    
    private native int nQueueText(String text,int queue_num);
    private native int nReset();
    private native String nGetPhonetic(String text,String phoneset);
    private native void nSetLog(boolean log);
    private native int nLogCallbackOutput(String text, String time, String tag, int level);
    private native int nGetAudioBoost();
    private native int nSetAudioBoost(int audiooboost);
    private native int nGetAudioBufferSize();
    private native int nGetLastError();
    private native int nGetTextIndex();
    private native String nGetLanguage();
    private native int nInitCallbacks();
    private native int nShutdown();
    private native int nSetTTSSetting(String param,int value);
    private native int nGetTTSSetting(String param);
    private native int nSetSpeechRate(float rate);
    private native int nGetSpeechRate();
    private native int nSetShape(float shape);
    private native int nGetShape();

    
	// audiotrack : samples are written by a dedicated thread, events are fired by another one
	private Thread samplethread;
	private Thread eventthread;
	private boolean m_custom_audiotrack = false;
	// callbacks and events
	private ConcurrentLinkedQueue<ttsevent> wordposeventslist =  new ConcurrentLinkedQueue<ttsevent>();
	private ConcurrentLinkedQueue<ttsevent> phonemesposeventslist =  new ConcurrentLinkedQueue<ttsevent>();
	private ConcurrentLinkedQueue<sampleevent> sampleeventslist =  new ConcurrentLinkedQueue<sampleevent>();
		
	private iTTSEventsCallback pttseventcallback;
	private iTTSSamplesCallback pttssamplescallback;
	
	private ttsevent currentevent = new ttsevent(0,0,0,0,0);
		
	// voices-related vars
	private Map<String,String> voiceInfoArray;				// contains voice info when getVoiceInfo is called
	private static ArrayList<String> speakersArray;			// contains the speaker names of the voices found recursively
	private static ArrayList<String> iniVoicesArray;		// contains the path of the ini of the voices found recursively
	private int voiceFoundCount;							// increment when a voice has been found
	
	// audio playing related vars
	private Context m_application_context;
	
	Object syncSampleThreadToken;
	Object syncEventThreadToken;
	Object syncSampleToken;

	private volatile int isSpeaking=0;
	private int isPaused=0;
	private int isLoaded=0;
	private int audioTrackFrequency;
	private int voicefrequency=22050;
	private boolean bLog=false;
	private int audioTrackSize;
	private int audioBufferSize;
	private int previousaudiopos=0;
	// maximum number of queued sample buffers
	private int maxbuffer=30;
	private int remainingsamples=0;
	private int lastheadposition=0;
	private int shiftaudio=0;
	private int audiotracksizecoeff=1;
	private int lasteventsampval=0;
	private Map<Integer, Boolean> audiostartarray;		// used to know when the audio started
	private Map<Integer, Boolean> audiostoparray;		// used to know when the audio stopped
	private int textindex=0;
	private int textqueuecount=0;
	
	private AudioTrack m_audioTrack;
	
	private boolean kill_thread=false;
	
	/**
	 * If a worker thread dies from an uncaught exception, both the event thread and the sample
	 * thread are interrupted and replaced, and the replacements get this same handler.
	 */
	Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            log("UncaughtExceptionHandler : " + ex.getMessage() + "-" + ex);
            eventthread.interrupt();
            eventthread = new eventthreadclass();
            eventthread.setUncaughtExceptionHandler(this);
            eventthread.start();
            samplethread.interrupt();
            samplethread = new samplethreadclass();
            samplethread.setUncaughtExceptionHandler(this);
            samplethread.start();
        }
    };
	
	static 
    {
		// The native library must be loaded before any native method runs, including
		// nInitCallbacks in the constructor.
		System.loadLibrary("acattsandroid");	
    }
	
	@SuppressLint("UseSparseArrays")
	public acattsandroid(Context currentcontext,iTTSEventsCallback ttseventcallback,iTTSSamplesCallback ttssamplescallback)
	{
		this.m_application_context=currentcontext;
		// Native callbacks are set up first; eventsCallback and samplesCallback can then be called
		// from native threads.
		nInitCallbacks();
		
		this.pttseventcallback=ttseventcallback;
		this.pttssamplescallback=ttssamplescallback;
		this.voiceInfoArray=new HashMap<String, String>();
		this.audiostartarray=new ConcurrentHashMap<Integer,Boolean>();
		this.audiostoparray=new ConcurrentHashMap<Integer,Boolean>();
		
		this.syncSampleThreadToken = new Object();
		this.syncSampleToken = new Object();
		this.syncEventThreadToken = new Object();	
		
		this.m_audioTrack=null;
		m_custom_audiotrack=false;
		
	}
	
	// callback called by the native lib
	// type can be : 	0=start 
	//					1=end
	//					2=word pos (pos and sampval)
	//					3=phoneme pos (code,SampVal,len)
	private synchronized long eventsCallback(long type,long pos,long len, long sampval, long code)
	{
		// The event thread is woken on every native event, since it sleeps while isSpeaking is 0
		// or synthesis is paused.
		synchronized(this.syncEventThreadToken) 			// release eventthread
        {		
			this.syncEventThreadToken.notify();
		}
			
		if(type==EVENT_TEXT_START)
		{
			if(this.pttseventcallback!=null)
			{
				this.pttseventcallback.ttsevents(type, pos, len, 0, 0);
			}
		}
		else if (type==EVENT_TEXT_END)
		{
			if(this.pttseventcallback!=null)
			{
				this.pttseventcallback.ttsevents(EVENT_TEXT_END, pos, 0, 0, 0);
			}
			
			// with a samples callback there is no audiotrack, so the end of the text is counted here
			// otherwise the audio end event is queued for the event thread
			if(this.pttssamplescallback!=null)
			{
				this.textindex++;
				if( (this.textqueuecount-this.textindex)==0 )
				{
					this.isSpeaking=0;
				}
			}
			else
			{
				this.wordposeventslist.add(new ttsevent(EVENT_AUDIO_END,pos, len, sampval, code));
			}
		}
		else if (type==EVENT_WORD_POS)
		{
			// A word position of 0 is moved to 50, and code is added as an offset, so the first
			// word position stays above 0, the value meaning "no event yet" in the event thread.
			if (sampval == 0) sampval = 50;
			sampval = sampval + code;
			if(this.pttssamplescallback!=null)
			{
				if(this.pttseventcallback!=null)
				{
					this.pttseventcallback.ttsevents(type, pos, len, sampval, 0);
				}
			}
			else
			{
				this.wordposeventslist.add(new ttsevent(EVENT_WORD_POS,pos, len, sampval, 0));
			}
		}
		else if (type==EVENT_VISEME_POS)
		{
			sampval = sampval + code;
			if(this.pttssamplescallback!=null)
			{
				if(this.pttseventcallback!=null)
				{
					// Without an audiotrack the viseme callback gets sampval in the len slot and
					// len in the sampval slot, the same order as the event thread uses.
					this.pttseventcallback.ttsevents(type, pos, sampval, len, 0);
				}
			}
			else
			{
				// Viseme events keep the phoneme code in pos and the sample position in both
				// pos-order fields; the event thread passes code as the second callback argument.
				this.phonemesposeventslist.add(new ttsevent(EVENT_VISEME_POS,sampval,len,sampval,pos));
			}
		}
		  		
		return 0;
	}
	
	/**
	 * Creates a mono 16-bit streaming AudioTrack at freq, unless samples go to a callback or a
	 * custom track is set, then starts the two worker threads if they are not running. Returns -1
	 * when the track cannot be initialized, otherwise 0.
	 */
	private int initAudio(int freq) 
    {
            	if (this.pttssamplescallback == null) 
            	{
                	if (this.m_audioTrack != null && !this.m_custom_audiotrack) 
                	{
                		// The wrapper's own track is released first; a custom track is kept and
                		// only checked below.
                		this.m_audioTrack.release();
                		this.m_audioTrack = null;
                	}
 
                	log("initAudio : start");

                	// With freq 0 no track is created and the worker threads still start.
                	if (freq != 0) 
                	{
                		if (this.m_audioTrack == null) 
                		{
                			audioTrackSize = AudioTrack.getMinBufferSize(freq, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                			
                			// When the minimum size query fails, 2000 bytes is used before
                			// applying the coefficient; with a coefficient of 3 that gives 6000
                			// bytes.
                			if (audioTrackSize == AudioTrack.ERROR) 
                				audioTrackSize = 2000;	
                			
                			audioTrackSize *= audiotracksizecoeff;

	                        m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,freq,AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, audioTrackSize, AudioTrack.MODE_STREAM);                        
	
	                        if (m_audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) 
	                        {
	                                m_audioTrack = null;
	                                return -1;
	                        }
                    }
                    else 
                    {
                            if (m_audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) 
                            {
                                    m_audioTrack = null;
                                    return -1;
                            }
                    }
                    audioBufferSize = nGetAudioBufferSize();
                    this.audioTrackFrequency = freq;
               }   
                   
               log("initAudio :  done");
		}
		else // if samples callback
		{
			this.m_audioTrack = null;
			log("initAudio : samples callback output no need for audiotrack");
		}
 
         // Threads started after a shutdown must not see the old kill request, or they would leave
         // at their first pass.
         kill_thread=false;
         
         // start here to avoid thread creation delay in a speak
         if(eventthread==null)
         {
        	 log("initAudio : start eventthread");
        	 eventthread = new eventthreadclass();
        	 eventthread.start();
        	 log("initAudio : eventthread started");
         }

         if(samplethread==null)
         {
        	 log("initAudio : start samplethread");
        	 samplethread = new samplethreadclass();
        	 samplethread.start();
        	 log("initAudio : samplethread started");
         }
 
         return 0;     
	}
	
    private void log(String text)
    {
    	if(this.bLog)
    		Log.i(TAG,text);
    }
    
    /**
     * Reads every line of a text file; on an I/O error the lines read so far are returned and the
     * error is dropped.
     */
    private static ArrayList<String> readLines(String filename) 
    {
        ArrayList<String> result = new ArrayList<String>();
        FileInputStream fstream;
        try 
        {
                fstream = new FileInputStream(filename);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) 
                {
                	result.add(strLine);
                }
                in.close();
        } 
        catch (IOException e) 
        {

        }

        return result;
    }
	
    /**
     * Clears all playback state and queued events; it is used by stop, speak and shutdown while
     * the worker threads may still be running.
     */
    private void resetindexes()
	{
		this.isSpeaking=0;
		this.isPaused=0;
		this.remainingsamples=0;
		this.lastheadposition=0;
		this.shiftaudio=0;
		this.lasteventsampval=0;
		this.textindex=0;
		this.textqueuecount=0;
	
		this.wordposeventslist.clear();
		this.sampleeventslist.clear();
		this.phonemesposeventslist.clear();
	
		this.audiostartarray.clear();
		this.audiostoparray.clear();
	}
	
	/**
	 * Wakes both worker threads so they recheck isSpeaking and isPaused after a speak, queue or
	 * resume.
	 */
	private void restartthreads()
	{
		log("restartthreads : release Thread token");
		synchronized(this.syncSampleThreadToken) 			// release samplethread
        {		
			this.syncSampleThreadToken.notify();
		}
		synchronized(this.syncEventThreadToken) 			// release eventthread
        {		
			this.syncEventThreadToken.notify();
		}
	}
	
	// called by the native lib with the synthesized samples
    private synchronized void samplesCallback(short[] buffer, long samples)
	{
    	// Any received samples mark the engine as speaking, even after stop has set isSpeaking to
    	// 0.
    	isSpeaking=1;
    	if(this.pttssamplescallback!=null)
		{
    		this.pttssamplescallback.samples(buffer,samples);		// send samples to callback
		}
		else	// audiotrack management
		{
			if(this.m_audioTrack!=null)
			{			
				// The sample thread is notified before the buffer is queued; it rechecks the queue
				// on its next pass, since its wait ends only on notify.
				synchronized(this.syncSampleThreadToken) 			// release samplethread
				{		
					this.syncSampleThreadToken.notify();
				}
				this.sampleeventslist.add(new sampleevent(buffer, samples));
		          
				// block the synthesis while too many buffers are waiting to be played
				if(this.sampleeventslist.size() >= this.maxbuffer && this.isSpeaking==1)
				{
					try 
					{
						synchronized(syncSampleToken) 
				        {
				        	this.syncSampleToken.wait();
				        }
					} 
					catch (InterruptedException e) 
					{
					}
				}
			}
			else
				log("samplesCallback : received samples but audiotrack is null");			
		}
	}
	
	// used to stop audiotrack when pause/stop/shutdown has been called in the middle of audio play
	private void stopaudiotrack()
	{
		if(this.m_audioTrack==null)
		{
			return;
		}
		
		if(this.m_audioTrack.getState()==AudioTrack.STATE_UNINITIALIZED)
		{
			return;
		}
		
		try
		{
			this.m_audioTrack.pause();
			this.m_audioTrack.stop();
			this.m_audioTrack.flush();
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns the elements from start up to end, exclusive; end is less than start raises an
	 * exception.
	 */
	public short[] copyOfRange(short[] source,int start, int end)
	{
		short[] output=new short[end-start];
		System.arraycopy(source,start,output,0,end-start);
		return output;
	}
	
    /**
    * Retrieves the current audio boost value.
    */
	public int getAudioBoost()
	{
		return nGetAudioBoost();
	}
	
	/**
     * Retrieves the current language.
     * 
     * @return The language returned by the TTS library
     */
	public String getLanguage()
	{
		return nGetLanguage();
	}

	
	/**
     * Retrieves the last error code.
     * 
     * @return A number representing the last error code
     * 
     */
	public int getLastError()
	{
		return nGetLastError();
	}
	
	
	/**
     * Returns the phonemes corresponding to a text string.
     * 
     * @param text the text to analyze
     * @param phoneset the phoneset to use
     * @return A string corresponding to the phonemes of the text
     * 
     */
	public String getPhonetic(String text,String phoneset)
	{
		return nGetPhonetic(text,phoneset);
	}

	 /**
     * Retrieves the current voice pitch.
     * @return The current pitch
     * 
     */
	public int getPitch()
	{
		return nGetShape();
	}
	
	
	/**
     * Retrieves the current voice speech rate.
     * @return The current speech rate
     * 
     */
	public int getSpeechRate()
	{
		return nGetSpeechRate();
	}
	
	/**
     * Retrieves a tts setting.
     * <p>
     * "AUDIOTRACKCOEFFICIENT" returns the audiotrack buffer size coefficient, other settings are read from the TTS library.
     * @param param : name of the setting
     * @return : parameter's value
     * 
     */
	public int getTTSSettings(String param)
	{
		if(param.equalsIgnoreCase("AUDIOTRACKCOEFFICIENT"))
			return this.audiotracksizecoeff;
		else
			return nGetTTSSetting(param);
	}
	
	
	/**
     * Retrieves the version of the TTS library
     * @return The Version of the TTS library
     * 
     */
	public String getVersion()
	{
		return nGetVersion();
	}
	
	/**
    * Retrieves informations about a specified voice.
    * @param speaker The name of the voice you want to retrieve information about.
    * @return
    *     An associative <pre>Map</pre> with the keys speaker, name, language, frequency, gender, age,
    *     locale, encoding, version, quality ("hqm-ref", "colibri", "hq-lf", "hq-ref" or "unknown")
    *     and, when a description file is found next to the voice ini, text.
    *     null if no voice was found or the speaker is unknown.
    */
	public Map<String, String> getVoiceInfo(String speaker) 
	{		
			if(this.voiceFoundCount<=0)
				return null;
			
			if(speaker==null)
				return null;
			
			// Speaker names and ini paths are added in pairs by searchVoices, so a speaker's index
			// in one list is the index of its ini in the other.
			String[] speakers_list=acattsandroid.speakersArray.toArray(new String[acattsandroid.speakersArray.size()]);
			String[] inivoices_list=acattsandroid.iniVoicesArray.toArray(new String[acattsandroid.iniVoicesArray.size()]);
			
			int i=0;
			int j=0;
			
			for(j=0;j<speakers_list.length;j++)
			{
					if(speakers_list[j].equals(speaker))
						break;
				i++;
			}

			// When the speaker is not found the loop ends with i equal to the list length, and
			// null is returned.
			if(i>=inivoices_list.length)
				return null;

	    	// The same map instance is cleared and returned on every call, so a map from an
	    	// earlier call changes with the next one.
	    	this.voiceInfoArray.clear();
	    	
			String content=nGetVoiceInfo(inivoices_list[i],"speaker");
			this.voiceInfoArray.put("speaker", content);
			      	
			content=nGetVoiceInfo(inivoices_list[i],"name");
			this.voiceInfoArray.put("name", content);
		
			content=nGetVoiceInfo(inivoices_list[i],"lang");
			this.voiceInfoArray.put("language",content);
		
			content=nGetVoiceInfo(inivoices_list[i],"freq");
			this.voiceInfoArray.put("frequency",content);
		
			content=nGetVoiceInfo(inivoices_list[i],"gender");
			this.voiceInfoArray.put("gender",content);
		
			content=nGetVoiceInfo(inivoices_list[i],"age");
			this.voiceInfoArray.put("age",content);
		
			content=nGetVoiceInfo(inivoices_list[i],"ISOCode");
			this.voiceInfoArray.put("locale",content);
		
			content=nGetVoiceInfo(inivoices_list[i],"codepage");
			// A codepage containing "utf" maps to UTF8; any other value gets a CP prefix, so a
			// codepage of 1252 becomes CP1252, which is then used as the charset of the
			// description file.
			if((content.contains("utf")) || (content.contains("UTF")))
				content="UTF8";
			else
				content="CP"+content;
			this.voiceInfoArray.put("encoding",content);				// need to prefix CP
		
			content=nGetVoiceInfo(inivoices_list[i],"dataversion");
			this.voiceInfoArray.put("version",content);
		
			if (inivoices_list[i].contains("ns.bvcu"))
				content="hqm-ref";
			else if (inivoices_list[i].contains("co.fx"))
				content="colibri";
			else if (inivoices_list[i].contains("lf.bvcu"))
				content="hq-lf";
			else if (inivoices_list[i].contains("ns.qvcu"))
				content="hq-ref";
			else
				content="unknown";
			this.voiceInfoArray.put("quality", content);
			
			// fetching the text used to describe the voice
			// from the first .txt file in the folder of the ini
			try 
			{
				String filename = new File(inivoices_list[i]).getAbsolutePath();
				String voice_dirname = filename.substring(0, filename.lastIndexOf(File.separator));
				String[] files = new File(voice_dirname).list();
				String description_filename = "";
				// The first name containing ".txt" is used; if there is none the empty name makes
				// the open fail, and the exception leaves the map without "text".
				for (String file : files)
				{
		            if (file.contains(".txt"))
		            {
		                description_filename = file;
		                break;
		            }
		        }
				
				String text = "";
				String sCurrentLine = "";
				File mf = new File(voice_dirname + "/" + description_filename);
				try (FileInputStream fin = new FileInputStream(mf);
						BufferedReader br = new BufferedReader(new InputStreamReader(
	            		fin,
	            		this.voiceInfoArray.get("encoding"))))
				{
					while ((sCurrentLine = br.readLine()) != null) 
					{
						text += sCurrentLine;
					}
				}
				
				this.voiceInfoArray.put("text", text);
			} 
			catch (Exception e) 
			{ 
			} 
			
			return this.voiceInfoArray; 
    }
	
	
	
	 /**
     * Retrieves installed voices.
     * <p>
     * Provide an array of paths where the voices are located.
     * <p>
     * The search is made recursively so you can provide the root path of the voices.
     * 
     * @param dirpaths_list The list of paths (as Strings) to search voices
     * @return A string array containing the speaker names of the voices retrieved, or an array with one empty string if none was found.
     * 
     */
    public String[] getVoicesList(String[] dirpaths_list) 
    {
    	String[] error_array={""};
    	
	    	if(dirpaths_list==null)
	    	{
	    		return error_array;
	    	}
	    	if(dirpaths_list.length==0)
	    	{
	    		return error_array;
	    	}
	    	
	    	// testing framework initialization
	    	nGetVoiceList(dirpaths_list);
	    	
	    	this.voiceFoundCount=0;							// reset voice found count
	    	// The voice lists are static and rebuilt on each call, so every instance sees the
	    	// latest search, while voiceFoundCount belongs to each instance.
	    	acattsandroid.speakersArray = new ArrayList<String>();	// instantiate voice array
	    	
	    	acattsandroid.iniVoicesArray = new ArrayList<String>();
	    	for(String dirpath : dirpaths_list)
	    	{
	    		searchVoices(new File(dirpath));
	    	}
	    	 
	    	 if(this.voiceFoundCount==0)
		    	 return error_array;
	    	 
	    	 return acattsandroid.speakersArray.toArray(new String[acattsandroid.speakersArray.size()]);
    }
    
    
    /**
     * Check if voice is speaking.
     * @return true if speaking, else false
     * 
     */
    public boolean isSpeaking()
    {
    		if(this.isSpeaking==1)
    			return true;
    		else
    			return false;
    }
	
	
	/**
     * Loads a voice.
     * <p>
     * Unless a custom AudioTrack has been set, an AudioTrack is created for the voice frequency.
     * <p>
     * The voice must be present in one of the paths given to <i>getVoicesList</i>.
     * @param speaker_or_language
     * @param options
     * @return 0 on success, -2 if no voice has been found, -1 if the audio output could not be created,
     * otherwise the value returned by the TTS library
     * 
     */
	public int load(String speaker_or_language,String options) 
	{
			if(options==null)
				options="";
			
			if(this.voiceFoundCount<=0)
				return -2;
				
			// A load while speaking stops the current synthesis first.
			if(this.isSpeaking==1)
			{
				this.stop();
				this.isSpeaking=0;
			}		
			
			log("load : loading voice");
			
			int status=nLoadVoice(speaker_or_language,options);
			// The native result is taken as the voice frequency; a result other than 8000, 11025,
			// 16000 or 22050 Hz is returned unchanged and the voice is not marked loaded.
			this.voicefrequency=status;

			if(this.voicefrequency==8000 || this.voicefrequency==11025 || this.voicefrequency==16000 || this.voicefrequency==22050 )
			{
				// A custom track is kept when one is set; initAudio checks it and starts the
				// worker threads.
				if(this.initAudio(this.voicefrequency)==-1)
					status=-1;
				else
					status=0;
				
				this.isLoaded=1;
			}
			
			return status;
    }
	
	/**
     * Sends a message to the log output of the TTS library.
     * @param tag
     * @param msg
     * @param thr
     * @param level
     * @return the status returned by the TTS library
     * 
     */
	public int logCallbackOutput(String tag, String msg, String thr, int level)
	{
		return nLogCallbackOutput(tag,msg,thr,level);
	}

	@Override 
	public void onMarkerReached(AudioTrack track)
	{
	}

	
	@Override
	public void onPeriodicNotification(AudioTrack track) 
	{
	}

	/**
     * Pause the synthesis.
     * @return 0
     * 
     */
	public int pause()
	{
			log("pause");
			
			this.isPaused=1;
			this.nPause();
			
			if(this.m_audioTrack!=null)
				this.m_audioTrack.pause();
			
			return 0;
	}
	
    /**
     * Queue the text for synthesizing and sets a text index for callback events.
     * @param text
     * @return the index of the queued text
     * 
     */
	public int queueText(final String text)
	{
			this.isSpeaking=1;

			if(this.m_audioTrack!=null)
			{
				this.m_audioTrack.play();
			}
			
			restartthreads();
			
			// Each queued text gets the next index, starting at 0 after a reset; events and audio
			// start or end flags are keyed by it.
			final int textqueueindex=this.textqueuecount;
			this.audiostartarray.put(this.textqueuecount,false);
			this.audiostoparray.put(this.textqueuecount,false);
			
			log("queueText : text queued : "+textqueueindex+" - "+text);
		
			// nQueueText runs on its own thread so the caller does not wait for synthesis; texts
			// queued quickly may reach the library out of order.
			new Thread(new Runnable() 
	        {
	            final String textToPlay=text;
	            public void run() 
	            {
	            	nQueueText(textToPlay,textqueueindex);
	            }
	        }).start();	
			
			// The count is raised after the thread starts, and the event thread uses it to tell
			// when the last queued text has ended.
			this.textqueuecount++;
			
			return textqueueindex;
	}
	
	/**
     * Reset the TTS library.
     * 
     */
	public int reset()
	{
		return nReset();
	}
	
	/**
     * Resume the synthesis paused with the <i>pause</i> method.
     * @return 0
     * 
     */
	public int resume()
	{
			log("resume");
			
			if(this.m_audioTrack!=null)
				this.m_audioTrack.play();
			
			this.isPaused=0;
						
			restartthreads();
			
			this.nResume();
			
			return 0;
	}
    
    
    
    
    /**
     * Walks the tree depth first; any file whose path contains ".ini" counts as a voice, and its
     * speaker name is read from the TTS library. A directory that cannot be listed ends the search
     * of that branch.
     */
    public void searchVoices (File root)
    {
    	if (root.isDirectory ())
    	{
    		String[] list = root.list ();
    		if (list == null)
    		{
    			log("searchVoices : no voices folder found : permission problem ? ");
    			return;
    		}
    		else
    		{
    			for (int i=0; i<list.length; i++)
    				searchVoices (new File (root, list[i]));
    		}
    	}
    	else
    	{
    		String path = root.getAbsolutePath ();
    		if (path.contains (".ini"))
    		{
    			this.voiceFoundCount++;
    			acattsandroid.iniVoicesArray.add(path);
    			String name = nGetVoiceInfo(path, "speaker");
    			acattsandroid.speakersArray.add (name);
    			log("searchVoices : voice found "+name);
    		}
    	}
    }
	
    /**
     * Set the audio boost.
     * 
     * @param volume the audio boost value
     * @return the status returned by the TTS library
     * 
     */
	public int setAudioBoost(int volume)
	{
		return nSetAudioBoost(volume);
	}
	
	/**
     * This method is used to set a custom AudioTrack for the audio output.
     * <p>
     * Example (should be done before the load):
     * <pre>
	* int audiotrackBufferSize = AudioTrack.getMinBufferSize(this.voicefrequency,
	*				AudioFormat.CHANNEL_OUT_MONO,
	*				AudioFormat.ENCODING_PCM_16BIT);
	* AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
	*				this.voicefrequency,
	*				AudioFormat.CHANNEL_OUT_MONO,
	*				AudioFormat.ENCODING_PCM_16BIT,
	*				audiotrackBufferSize,
	*				AudioTrack.MODE_STREAM);
	* this.tts.setAudioTrack(track)
	*</pre>
     * The audiotrack needs to use the voice frequency
     * @param track the custom audiotrack to be used
     * @return 0 on success, -1 if the track is null or not initialized
     * 
     */
	public int setAudioTrack(AudioTrack track)
	{
			if(track!=null)
			{
				// The previous track is stopped and released, even when it was a custom track
				// given by the caller.
				if(this.m_audioTrack!=null)
				{
					this.stop();
					this.m_audioTrack.release();
					this.m_audioTrack=null;
				}
				this.m_audioTrack=track;
			}
			else
			{
				this.m_audioTrack=null;
				this.m_custom_audiotrack=false;
				return -1;
			}
			
			if(this.m_audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) 
			{
				this.m_audioTrack =null;
				this.m_custom_audiotrack=false;
				return -1;
			}
			else
			{
				this.m_custom_audiotrack=true;
				return 0;
			}
	}
	
	/**
     * Sets the license.
     * <p>
     * When user_id and serial are both 0, the license is only set if the key contains the name of one of the device accounts.
     * @param user_id
     * @param serial
     * @param key_filename
     * @return the status returned by the TTS library, -1 if no matching account was found
     * 
     */
	public int setLicense(long user_id,long serial,String key_filename) 
	{
			if(user_id==0 && serial==0)	// checking account permission on Android app
			{
				// With zero credentials the key file name must contain the name of a device
				// account; without the GET_ACCOUNTS permission, or with no match, -1 is returned
				// and the library is not called.
				if (this.m_application_context.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
				{
					Account[] accounts = ((AccountManager) this.m_application_context.getSystemService(Context.ACCOUNT_SERVICE)).getAccounts();
				
					for (int j = 0; j < accounts.length; j++) 
					{
						if (key_filename.contains(accounts[j].name)) 
						{
							return this.nSetLicense(user_id,serial,key_filename);
						}
					}
				}
				return -1;
			}
			return this.nSetLicense(user_id,serial,key_filename);
	}

	
	/**
     * Set debug mode on or off.
     * @param log Set to true in order to enable logging
     * 
     */
	public void setLog(boolean log)
	{
			this.bLog=log;
			nSetLog(log);
	}
	
	/**
     * Set the voice pitch.
     * @param pitch the new pitch
     * @return the status returned by the TTS library
     * 
     */
    public int setPitch(float pitch)
    {
    		return nSetShape(pitch);
    }
    
    /**
     * Set the voice speech rate.
     * @param speechrate the new speech rate
     * @return the status returned by the TTS library
     * 
     */
    public int setSpeechRate(float speechrate)
    {
    		return this.nSetSpeechRate(speechrate);
    }
    
    /**
     * Set a tts setting.
     * <p>
     * "AUDIOTRACKCOEFFICIENT" sets the audiotrack buffer size coefficient, other settings are sent to the TTS library.
     * @param param : name of the setting
     * @param value : value to be set
     * @return : 0 for the audiotrack coefficient, otherwise the status returned by the TTS library
     * 
     */
	public int setTTSSettings(String param,int value)
	{
			if(param.equalsIgnoreCase("AUDIOTRACKCOEFFICIENT"))
			{
				// The coefficient is used only when initAudio next creates a track.
				this.audiotracksizecoeff=value;
				return 0;
			}
			else
				return nSetTTSSetting(param,value);
	}
	
	/**
     * Shutdown the synthesis.
     * <p>
     * This will stop all texts being processed and end the internal threads.
     * @return 0
     * 
     */
	public int shutdown()
	{
			// stop is called first so audio end events fire before the threads are ended.
			this.stop();
			this.isSpeaking=0;
			
			log("shutdown : started");
			
			if(this.m_audioTrack!=null)
				this.stopaudiotrack();			
						
			synchronized(this.syncSampleToken) 			// release samplesCallback
	        {		
	        	this.syncSampleToken.notify();
			}	
			
			// now stopping
			nShutdown();
					
			if(this.m_audioTrack!=null)
			{
			    // A custom track stays with the caller and is not released.
			    if(!m_custom_audiotrack)
			    {
			    	this.m_audioTrack.release();
			    	this.m_audioTrack=null;	
			    }
			}
			
			isLoaded=0;
			
			// releases TTS variables
			this.resetindexes();

			// kill_thread is set before the threads are woken so they leave their loops after the
			// current pass; join then waits for both.
			kill_thread=true;
						
			synchronized(this.syncSampleThreadToken) 			// release samplethread
	        {		
				this.syncSampleThreadToken.notify();
			}
			
			synchronized(this.syncEventThreadToken) 			// release eventthread
	        {		
				this.syncEventThreadToken.notify();
			}

			try
			{
				if(this.eventthread!=null)
					this.eventthread.join();
				if(this.samplethread!=null)
					this.samplethread.join();
			}
			catch(InterruptedException e)
			{	
				
			}
			
			eventthread=null;
			samplethread=null;
			// Cleared after the join so initAudio can start fresh threads.
			kill_thread=false; 			// allow thread restart
			
			return 0;
	}
	
	/**
     * Starts the synthesis of a text.
     * <p>
     * The synthesis runs on a separate thread so it does not block the caller.
     * @param text text to be synthesized or markup
     * @return 0 if no error occurred, -1 if the voice is not loaded or the audio output could not be created
     * 
     */
	public int speak(String text)
    {		
			if(isLoaded==0)
			{
				log("speak : no voice loaded");
				return -1;
			}
			
			// The previous synthesis is stopped and the state cleared so index 0 belongs to this
			// text.
			this.stop();
			this.resetindexes();
			
			this.isPaused=0;
			
			this.isSpeaking=1;
			
			this.textqueuecount=1;
			this.textindex=0;
			this.audiostartarray.put(0,false);
			this.audiostoparray.put(this.textindex,false);
			
			log("speak : tts reseted");
			
			if(this.m_audioTrack!=null)
			{
				try
				{
					// start audiotrack before sending samples
					this.m_audioTrack.stop();
					this.m_audioTrack.play();	
					// recreate the audiotrack if its head position did not go back to 0
					if(this.m_audioTrack.getPlaybackHeadPosition()!=0)
					{
						if(!m_custom_audiotrack)
						{
							this.m_audioTrack.release();
							this.m_audioTrack=null;
							if(this.initAudio(this.audioTrackFrequency)==-1)
								return -1;
							this.m_audioTrack.play();
						}
					}
				}
				catch(IllegalStateException e)
				{
					log("speak : audiotrack error state : "+e);
				}
			}
			else
			{
				log("speak : audiotrack null - restart");
				// initAudio with the last frequency creates the track again after a shutdown
				// released it.
				if(this.initAudio(this.audioTrackFrequency)==-1)
						return -1;
				if(this.m_audioTrack!=null)
					this.m_audioTrack.play();
			}

			restartthreads();
						
			// sending TTS in thread
			log("speak : start speak thread");
			new Thread(new Runnable() 
			{
				final String textToPlay=text;
				public void run() 
				{
					log("speak : calling nSpeak");
					nSpeak(textToPlay);
					log("speak : speak thread done");
				}
			}).start();
				
			return 0;
    }
	
	
	
	/**
     * Stops the current synthesis.
     * <p>
     * This will stop all texts being processed.
     * <p>
     * EVENT_AUDIO_END is fired for the texts whose audio started but did not end yet.
     * @return 0
     * 
     */
	public int stop()
	{
			this.isPaused=0;
			this.isSpeaking=0;
						
			log("stop");
			
			if(this.m_audioTrack!=null)
			{
				this.stopaudiotrack();			
			}
				
			synchronized(this.syncSampleToken) 			// release samplesCallback
	        {		
	                this.syncSampleToken.notify();
			}	
			
			// nStop threads handler
			nStop();
			
			try
			{
				// Gives the native threads time to stop before audio end events are fired and the
				// state cleared.
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
				
			}
			
			// firing stop event if necessary
			for(int i=0;i<this.textqueuecount;i++)
			{
				if(this.pttseventcallback!=null && this.pttssamplescallback==null)
				{
					if(this.audiostartarray.get(i) && !this.audiostoparray.get(i))
					{
						this.pttseventcallback.ttsevents(EVENT_AUDIO_END, i, 0, 0, 0);
					}
				}
			}
						
			// reseting indexes
			this.resetindexes();
			
			return 0;
	}

	
	
	/**
     * Use this method to record the synthesized sound into a file.
     * @param text text to be synthesized
     * @param filename filename of the output
     * @return 0 if started, -1 if no voice is loaded
     * 
     */
	public int synthesizeToFile(String text,String filename)
    {
			if(isLoaded==0)
			{
				log("synthesizeToFile : no voice loaded");
				return -1;
			}
			
			this.stop();
			this.resetindexes();
			this.isPaused=0;
			this.isSpeaking=1;
			
			restartthreads();
			
			// sending TTS in thread		
			new Thread(new Runnable() 
			{
				final String textToPlay=text;
				final String textfilename=filename;
				public void run() 
				{
					nSpeakToFile(this.textToPlay,this.textfilename);
					// isSpeaking is cleared when the file synthesis returns, since no audio end
					// event exists for this path.
					isSpeaking=0;
				}
			}).start();
			
			return 0;
    }
	
	
	// ***************** SAMPLES PLAY THREAD CLASS ********************
    
    
    class samplethreadclass extends Thread 
    {
            public void run()
            {
            	while(true)
                {
                	try 
                	{	
                		// The thread waits while idle or paused; one notify passes one wait, and
                		// the state is checked again after it.
                		if(isSpeaking==0 || isPaused==1)
                			synchronized(syncSampleThreadToken) 
                			{
                				syncSampleThreadToken.wait();
                			}
                	
                		// The track and the queue are read without locking; a null track or an
                		// empty queue skips this pass.
                		if(sampleeventslist!=null && m_audioTrack!=null)
                		{
                			if((sampleeventslist.size() > 0) && isSpeaking==1 && isPaused==0)
                			{	
                				sampleevent tmpevent=sampleeventslist.peek();

                				if (tmpevent != null)
                				{   
                					// The sample count is cast to short, so a buffer above 32767
                					// samples gives a wrong count to write.
                					int written=m_audioTrack.write(tmpevent.buff,0,(short)tmpevent.samples);
                					if(m_audioTrack!=null) // the audiotrack may become null meanwhile
                					{
                						// shiftaudio compensates samples that were not written
                						if((lastheadposition+remainingsamples+written)!=(m_audioTrack.getPlaybackHeadPosition()))
                							shiftaudio+=remainingsamples;
                						// A partial write leaves samples - written samples
                						// unplayed; they are carried to the next pass for the
                						// check above and are not written again.
                						remainingsamples=(int) (tmpevent.samples-written);				// managing shortage
                						lastheadposition=m_audioTrack.getPlaybackHeadPosition();
                					}
                					
                					// The buffer is removed only after it is written, so peek and
                					// remove must stay paired; a NoSuchElementException from a
                					// concurrent clear is caught below and the loop goes on.
                					sampleeventslist.remove();
                					
                					if(isPaused==1)
                					{
                						try
                						{
                							Thread.sleep(15);
                						}
                						catch (InterruptedException e)
                						{
                							log("samplethreadclass : InterruptedException : "+e.getMessage());
                						}
                					}
                				
                					// wake samplesCallback when below maximum
                					if(sampleeventslist.size() < maxbuffer )
                					{
                						synchronized(syncSampleToken) 			// release samplesCallback
                						{		
                							syncSampleToken.notify();
                						}
                					}
                				}
                			}
                		}
                		
                	} 
                	catch (InterruptedException e) 
                	{
                		log("samplethreadclass : InterruptedException : "+e.getMessage());
                	}
                	catch (NoSuchElementException e) 
                	{
                		log("samplethreadclass : NoSuchElementException : "+e.getMessage());
                	}
                	catch (NullPointerException e) 
                	{
                		log("samplethreadclass : NullPointerException : "+e.getMessage());
                	}
                	
                	if(kill_thread)
                		break;
                
                }
            }
            
    }
	
	class eventthreadclass extends Thread 
	{
		public void run()
		{
			// tolerance in samples between an event position and the audio position
			double maxtollerance=(float)(voicefrequency*15/1000)*2;		
			double tollerance=maxtollerance;
		
			while(true)
			{
				try 
				{					
					if(isSpeaking==0 || isPaused==1)
						synchronized(syncEventThreadToken) 			// wait for eventthread release
						{		
							syncEventThreadToken.wait();
						}		
					
					// the audiotrack may become null meanwhile
					if(m_audioTrack!=null)				
					{
						if(m_audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
						{
							// shiftaudio adds the samples counted as not written, so the head
							// position is on the same scale as the sample positions reported with
							// the events.
							int audiopos=m_audioTrack.getPlaybackHeadPosition()+shiftaudio;
						
							int bufferindexsize=wordposeventslist.size();
							if(bufferindexsize > 0 && isSpeaking==1)
							{
								currentevent=wordposeventslist.peek();
								// An event fires when its sample position is within the tolerance
								// of the head position, or when it is already behind the position
								// seen on the previous pass, so events the 15 ms polling skipped
								// over are still delivered late rather than held forever.
								if((currentevent.sampval<=(audiopos+tollerance) && currentevent.sampval>= (audiopos-tollerance) ) ||  currentevent.sampval<=previousaudiopos)
								{
									// lasteventsampval is 0 at the start of each text, so the
									// first event of a text fires EVENT_AUDIO_START; a later event
									// whose position does not exceed the last one also passes this
									// test, while audiostartarray keeps the callback to one call
									// per text.
									if((int) currentevent.sampval <= lasteventsampval || lasteventsampval==0)
									{
										// event START
										if( (pttseventcallback != null) && (audiostartarray.get(textindex)==false))
										{
											pttseventcallback.ttsevents(EVENT_AUDIO_START, textindex, 0, 0, 0);
										}
										audiostartarray.put(textindex,true);
										
										// The value 1 marks that a text has started without
										// reusing 0, which means "no event yet for this text".
										if(lasteventsampval==0)
											lasteventsampval=1;
										else
											lasteventsampval=(int)currentevent.sampval;
									}
																		
									// An audio end event moves textindex to the next queued text
									// and resets lasteventsampval so that text gets its own audio
									// start; when every queued text has ended, isSpeaking drops to
									// 0 and the thread goes back to waiting.
									if(currentevent.type==EVENT_AUDIO_END)
									{
										// event END
										if(pttseventcallback != null && !audiostoparray.get(textindex))
										{
											pttseventcallback.ttsevents(currentevent.type, currentevent.pos,currentevent.sampval,0, 0);
										}
										audiostoparray.put(textindex,true);
										textindex++;
										lasteventsampval=0;
										// Zeroing sampval keeps the check below from copying the
										// end position into lasteventsampval, which must stay 0
										// for the next text.
										currentevent.sampval=0;
										
										if( (textqueuecount-textindex)==0)
											isSpeaking=0;
									}										
									else
									{								
										if(pttseventcallback != null)
										{
											pttseventcallback.ttsevents(currentevent.type, currentevent.pos,currentevent.len,currentevent.sampval, 0);
										}
									}
										
									wordposeventslist.remove();
									if(currentevent.sampval!=0)	
										lasteventsampval=(int)currentevent.sampval;
								}			 				
							}
		
							bufferindexsize=phonemesposeventslist.size();
							if(bufferindexsize > 0 && isSpeaking==1)
							{
									currentevent=phonemesposeventslist.peek();
									
									if((currentevent.sampval<=(audiopos+tollerance) && currentevent.sampval>= (audiopos-tollerance) ) ||  currentevent.sampval<=previousaudiopos)
									{
										if(pttseventcallback != null)
										{
											pttseventcallback.ttsevents(currentevent.type, currentevent.code,currentevent.sampval,currentevent.len, 0);
										}
										phonemesposeventslist.remove();
									}
							}
							
							previousaudiopos=audiopos;
							
						}
						// Events are polled every 15 ms, the window the tolerance above is based
						// on.
						Thread.sleep(15);
					}
				} 
				catch (InterruptedException e) 
				{	
					log("eventthreadclass : InterruptedException : "+e.getMessage());
				} 
				catch (NoSuchElementException e)
				{
					// The tolerance is reset after a failed queue read.
					tollerance=maxtollerance;
					log("eventthreadclass : NoSuchElementException : "+e.getMessage());
				}
				catch (NullPointerException e) 
            	{
            		log("eventthreadclass : NullPointerException : "+e.getMessage());
            	}
								
				if(kill_thread)
            		break;
			}
			
			log("eventthreadclass : exited");
		}
	}

	
	
	 // ***************** INTERFACES ********************
    
    /**
	 * Interface allowing to define the event's callback function.
	 * <p>
	 * <i>ttsevents</i> should be implemented in your code in order to recover the events callbacks.
	 * The event types are:
	 * 		<ul>
	 * 		<li>0: text start</li>
	 * 		<li>1: text end</li>
	 * 		<li>2: wordpos (to recover the index of current word)</li>
	 * 		<li>3: phoneme pos</li>
	 * 		<li>6: audio start (to be informed when audio begins on device)</li>
	 * 		<li>7: audio end (to be informed when audio stops on device)</li>
	 * 		</ul>
	 * <p>
	 * In request of a sample callback, the user will have to implement <i>ttsevents</i> and <i>samples</i>.
	 *
	 */
	public interface iTTSEventsCallback
	{
		/**
		 * Interface that need to be implemented in order to define the event's callback function
	     * @param type type of the event
	     * @param pos position in the loaded text
	     * @param len length in the loaded text
	     * @param sampval sample position of the event
	     * @param code phoneme
	     */
		public void ttsevents(long type,long pos,long len, long sampval, long code);
	}

	/**
	 * Interface allowing to define the samples callback function.
	 * <p>
	 * <i>samples</i> should be implemented in your code in order to recover the samples callbacks during the speech.
	 * <p>
	 * See {@link iTTSEventsCallback}.
	 *
	 */
	public interface iTTSSamplesCallback
	{
		/**
		 * This interface method needs to be implemented in order to define the samples callback function.
		 * @param buffer : an array of short samples
		 * @param samples : number of the samples in the buffer
		 */
		public void samples(short[] buffer,long samples);
	}
	
	
    // ***************** SAMPLE CLASS ********************
    // buffer of samples waiting to be written to the audiotrack
    public class sampleevent
    {
    	public short[] buff;
    	public long samples;
    	
    	@SuppressLint("NewApi")
		public sampleevent(short[] buff,long samples)
    	{
    		// The buffer is copied, trimmed to the sample count, because the native side may reuse
    		// its array after the callback returns.
    		this.buff=Arrays.copyOf(buff, (int) samples);
            this.samples=samples;
    	}

    }
	
	
	// ***************** EVENT CLASS ********************
   // 		events definition class
   //		queued word position, phoneme and audio end events
   
   public class ttsevent
   {
	   public long type;
	   public long pos;
	   public long len;
	   public long sampval;
	   public long code;
	   
	   public ttsevent(int type,long pos, long len, long sampval, long code)
	   {
			   this.type=type;
			   this.pos=pos;
			   this.len=len;
			   this.sampval=sampval;
			   this.code=code;
	   }
   }
	
}
