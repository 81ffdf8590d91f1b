package evbelio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import kr.co.evvitia.java.vtapi.EngineInfo
import kr.co.evvitia.java.vtapi.Options
import kr.co.evvitia.java.vtapi.VoiceText
import kr.co.evvitia.java.vtapi.VoiceTextListener
import kr.co.evvitia.vtlicensemodule.LicenseDownloadListener
import kr.co.evvitia.vtlicensemodule.VtLicenseSetting
import java.io.File
import java.util.concurrent.Executors

/**
 * The voice engine behind EvbeLioPlugin: one VoiceText task handle, the installed voices it lists,
 * the license state kept by VtLicenseSetting and the Options used for the next speech.
 */
class EvbeLioEngine(private val context: Context, private val channel: MethodChannel) {
    private val voiceText = VoiceText()
    private val licenseSetting = VtLicenseSetting(context)
    private val options = Options()
    /**
     * Flutter replies must be sent on the platform thread, which runs this main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Synthesis blocks until the text is spoken, so it runs here and stop() can reach it.
    private val synthesis = Executors.newSingleThreadExecutor()

    /**
     * 0 means there is no handle yet. init creates one, and later calls to init keep it.
     */
    private var handle = 0L
    /**
     * This is set by init and used by downloadLicense, so init must run first.
     */
    private var licenseFolder = ""
    private var voice: EngineInfo? = null
    /**
     * openTrack writes this on the synthesis thread, and stop() reads it on the caller's thread.
     */
    @Volatile
    private var audioTrack: AudioTrack? = null

    /**
     * The license lives in rootPath; the voices of resource version rsVersion are installed in
     * rootPath/rsVersion.
     */
    fun init(rootPath: String, rsVersion: String) {
        licenseFolder = rootPath
        voiceText.vtapiSetLicenseFolder(licenseFolder)
        voiceText.vtapiInit(rootPath + File.separator + rsVersion)
        // A failure here is only logged, so init still goes on to create the handle.
        try {
            voiceText.vtapiLoadEngineInfo()
        } catch (e: Exception) {
            Log.e(TAG, "init() : " + e.message)
        }
        if (handle == 0L) {
            handle = voiceText.vtapiCreateHandle()
        }
        Log.d(TAG, "init() : voices " + voiceText.vtapiGetEngineInfo().keys)
    }

    fun hasValidLicense(): Boolean {
        return licenseSetting.getLicensed()
    }

    /**
     * The listener is called on the download thread; the result is answered on the main thread.
     * No CD key exists for this app, so the download is refused before any request is sent.
     */
    fun downloadLicense(result: Result) {
        if (licenseSetting.getLicensed()) {
            // Nothing is downloaded again and the listener would never be called.
            result.success(true)
            return
        }
        licenseSetting.vtLicenseDownload(null, licenseFolder, object : LicenseDownloadListener {
            override fun onSuccess(hostType: Int) {
                // Each outcome answers result once, and posting keeps the reply on the main
                // thread.
                mainHandler.post { result.success(true) }
            }

            override fun onFailure(message: String?) {
                mainHandler.post { result.error("LICENSE_FAILURE", message, null) }
            }

            override fun onError(message: String?) {
                mainHandler.post { result.error("LICENSE_ERROR", message, null) }
            }
        })
    }

    /**
     * Loads the installed voice of that speaker, which the next speech uses, and gives back the
     * engine's answer (0 when loaded; -115 when no such voice is installed).
     */
    fun loadVoice(name: String): Int {
        val info = findVoice(name)
        // A name with no voice keeps the previous one, so speak still uses it.
        if (info != null) {
            voice = info
        }
        // This is called even with null info, so the engine's own refusal code is returned.
        val ret = voiceText.vtapiLoadEngine(info)
        if (info == null) {
            Log.e(TAG, "loadVoice($name) : $ret no voice has that name")
        } else if (ret != 0) {
            Log.e(TAG, "loadVoice($name) : $ret " + voiceText.vtapiGetLastError(handle)?.errmsg)
        }
        return ret
    }

    /**
     * voice is not cleared, so a later speak loads this engine again.
     */
    fun unloadVoice(name: String): Int {
        return voiceText.vtapiUnloadEngine(findVoice(name))
    }

    /** An out-of-range value is refused by Options and the one in use is kept. */
    fun setPitch(pitch: Int) {
        try {
            options.pitch = pitch
        } catch (e: Exception) {
            Log.e(TAG, "setPitch() : " + e.message)
        }
    }

    fun setSpeed(speed: Int) {
        try {
            options.speed = speed
        } catch (e: Exception) {
            Log.e(TAG, "setSpeed() : " + e.message)
        }
    }

    fun speak(text: String) {
        // This is read once here, so a loadVoice after this call leaves the queued speech
        // unchanged.
        val info = voice
        if (info == null) {
            Log.e(TAG, "speak() : no voice loaded")
            return
        }
        // This returns at once, and the text waits on the single thread behind any speech still
        // running.
        synthesis.execute {
            try {
                // Every synthesis unloads the engine when it ends, so the voice is loaded again;
                // a refused load is reported by the synthesis itself.
                voiceText.vtapiLoadEngine(info)
                voiceText.vtapiTextToBuffer(handle, text, false, FRAME_SIZE, info.speaker, info.sampling,
                    info.type, options, OUTPUT_FORMAT, Player(info.sampling))
            } catch (e: Exception) {
                Log.e(TAG, "speak() : " + e.message)
            }
        }
    }

    fun stop() {
        voiceText.vtapiStopBuffer(handle)
        // flush only acts on a paused or stopped track, so pause comes first and the queued audio
        // is dropped.
        audioTrack?.let {
            it.pause()
            it.flush()
        }
    }

    private fun findVoice(name: String): EngineInfo? {
        // Speaker names match ignoring case, and when several match, the first one the map yields
        // wins.
        return voiceText.vtapiGetEngineInfo().values.firstOrNull { it.speaker.equals(name, ignoreCase = true) }
    }

    /** Plays the buffers of one synthesis: 16-bit mono PCM at the voice's sampling rate. */
    private inner class Player(private val sampling: Int) : VoiceTextListener {
        private var track: AudioTrack? = null

        override fun onReadBuffer(buffer: ByteArray?, size: Int) {
            if (buffer == null) {
                // End of synthesis: a stream track plays out what it holds, then stops.
                track?.stop()
                return
            }
            val out = track ?: openTrack().also { track = it }
            out.write(buffer, 0, size)
        }

        override fun onError(errMsg: String?) {
            Log.e(TAG, "speak() : " + errMsg)
        }

        private fun openTrack(): AudioTrack {
            val format = AudioFormat.Builder()
                .setSampleRate(sampling)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .build()
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            // getMinBufferSize gives a negative error code for unsupported rates, in which case
            // maxOf keeps FRAME_SIZE.
            val size = AudioTrack.getMinBufferSize(sampling, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
            // Releases the previous speech's track, which stop() may have left paused.
            audioTrack?.release()
            // The buffer is at least FRAME_SIZE bytes, which is 2048 16-bit mono samples.
            val track = AudioTrack(attributes, format, maxOf(size, FRAME_SIZE), AudioTrack.MODE_STREAM,
                AudioManager.AUDIO_SESSION_ID_GENERATE)
            track.play()
            audioTrack = track
            return track
        }
    }

    companion object {
        private const val TAG = "EvbeLioEngine"

        // Bytes of audio handed over per buffer, and the engine's output format 0, 16-bit linear PCM.
        private const val FRAME_SIZE = 4096
        private const val OUTPUT_FORMAT = 0
    }
}
