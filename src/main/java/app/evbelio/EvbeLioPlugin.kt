/*
 * Exposes a native speech engine to Flutter over a method channel. Attaching creates the channel,
 * registers this object as its handler and builds the EvbeLioEngine with the application context
 * and that same channel, which lets the engine reach Dart directly. Each call has its arguments
 * unpacked, is forwarded to the engine, and gets its answer on the result. Incoming calls depend
 * on attachment having run first, because both lateinit fields are set only there.
 */
package app.evbelio

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import evbelio.EvbeLioEngine

/**
 * Bridges the "avaz_rs_voice" method channel to one EvbeLioEngine, with one handler per method
 * name; unknown names get notImplemented.
 */
class EvbeLioPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Reading either lateinit field before onAttachedToEngine throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    private lateinit var evbeLio: EvbeLioEngine

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "avaz_rs_voice")
        channel.setMethodCallHandler(this)
        evbeLio = EvbeLioEngine(flutterPluginBinding.applicationContext, channel)
    }

    /**
     * Every branch answers the result here except downloadLicense, which leaves that to the
     * engine.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }
            "initEngine" -> {
                initEngine(call, result)
            }
            "hasLicensed" -> {
                hasLicensed(call, result)
            }
            "downloadLicense" -> {
                downloadLicense(call, result)
            }
            "loadVoice" -> {
                loadVoice(call, result)
            }
            "setSpeed" -> {
                setSpeed(call, result)
            }
            "setPitch" -> {
                setPitch(call, result)
            }
            "unloadVoice" -> {
                unloadVoice(call, result)
            }
            "speak" -> {
                speak(call, result)
            }
            "stop" -> {
                stop(call, result)
            }
            else -> result.notImplemented()
        }
    }

    fun initEngine(call: MethodCall, result: Result) {
        // The arguments are a map keyed by rootPath and rsVersion; a missing or null key makes the
        // cast throw before init runs.
        val rootPath = call.argument<String>("rootPath") as String
        val rsVersion = call.argument<String>("rsVersion") as String
        evbeLio.init(rootPath, rsVersion)
        result.success(true)
    }

    // The engine answers the result itself once the license request finishes.
    fun downloadLicense(call: MethodCall, result: Result) {
        evbeLio.downloadLicense(result)
    }

    fun speak(call: MethodCall, result: Result) {
        // Here the arguments are the bare value, not a map; a non-string value makes the cast
        // throw and skips both the engine call and the reply.
        val text = call.arguments as String
        evbeLio.speak(text)
        // The empty string only acknowledges the call once evbeLio.speak has returned.
        result.success("")
    }

    fun stop(call: MethodCall, result: Result) {
        evbeLio.stop()
        result.success("")
    }

    fun loadVoice(call: MethodCall, result: Result) {
        val voiceName = call.arguments as String
        val loaded = evbeLio.loadVoice(voiceName)
        // The engine's return value goes back to Dart unchanged.
        result.success(loaded)
    }

    fun unloadVoice(call: MethodCall, result: Result) {
        val voiceName = call.arguments as String
        evbeLio.unloadVoice(voiceName)
        result.success("")

    }

    fun setPitch(call: MethodCall, result: Result) {
        // Dart must send an int; a double such as 1.0 arrives as Double and fails this cast.
        val pitch = call.arguments as Int
        evbeLio.setPitch(pitch)
        // true is sent whatever setPitch did, since its result is not checked.
        result.success(true)
    }

    fun setSpeed(call: MethodCall, result: Result) {
        val speed = call.arguments as Int
        evbeLio.setSpeed(speed)
        result.success(true)
    }

    fun hasLicensed(call: MethodCall, result: Result) {
        // The engine's license check goes back to Dart unchanged.
        result.success(evbeLio.hasValidLicense())
    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the engine field stays set.
        channel.setMethodCallHandler(null)
    }
}
