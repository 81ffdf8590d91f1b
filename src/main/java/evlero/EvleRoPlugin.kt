package evlero

import alneren.calibration.AlnerenDataStream
import alneren.calibration.GalvoDorCalibrationDataStream
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.Job

/**
 * Starts the eye tracker when attached: the device is enumerated through EvleRoManager, gaze frames
 * stream on the gaze events channel and calibration states on the calibration events channel, and
 * the method channel has one method for each tracker and calibration call, named as the call.
 */
class EvleRoPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    private val gazeStream = AlnerenDataStream()
    private val calibrationStream = GalvoDorCalibrationDataStream()
    private var polling: Job? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The application context outlives any activity, so calibration calls may keep it.
        context = flutterPluginBinding.applicationContext
        EvleRoManager.enumerateDevices(context)
        EventChannel(flutterPluginBinding.binaryMessenger, "com.avaz.belrinex/eyeTrackerGazeEvents").setStreamHandler(gazeStream)
        // Polling starts before Dart listens, and the job is kept so detach can cancel it.
        polling = gazeStream.startPollingEvleRo()
        EventChannel(flutterPluginBinding.binaryMessenger, "com.avaz.belrinex/eyeTrackerCalibrationEvents").setStreamHandler(calibrationStream)
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.avaz.belrinex/eyeTrackerMethodChannel")
        // This is set last, so no method call arrives before both event streams are registered.
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // A null argument reaches the start calls as null, and a non-Int argument throws
        // ClassCastException.
        when (call.method) {
            "startDevice" -> EvleRoManager.startDevice()
            "stopDevice" -> EvleRoManager.stopDevice()
            // The argument is the bare target count, 5 or 9.
            "startCalibration" -> calibrationStream.startCalibration(context, call.arguments as Int?)
            "startLegacyCalibration" -> calibrationStream.startLegacyCalibration(context, call.arguments as Int?)
            "startCalibratingEvleRo" -> calibrationStream.startCalibratingEvleRo()
            "startCalibratingEvleRoOld" -> calibrationStream.startCalibratingEvleRoOld()
            "updateCalibration" -> calibrationStream.updateCalibration()
            "updateCalibrationOld" -> calibrationStream.updateCalibrationOld()
            "saveCalibration" -> calibrationStream.saveCalibration()
            "cancelCalibration" -> calibrationStream.cancelCalibration()
            "applyCalibration" -> calibrationStream.applyCalibration()
            else -> {
                // Returning here means an unknown method gets only notImplemented, never a second
                // reply.
                result.notImplemented()
                return
            }
        }
        // Each call is answered once it has returned; calibration results arrive as events.
        result.success(null)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // A later attach starts a new polling job and keeps it here.
        polling?.cancel()
    }
}
