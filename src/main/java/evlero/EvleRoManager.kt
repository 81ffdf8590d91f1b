/*
 * Keeps one process-wide device connection and reacts to its status messages. enumerateDevices
 * stores the context and starts enumeration, after which QLDevice status messages reach a
 * DeviceHandler. On INITIALIZED it stores the device, copies five DeviceSettings values into the
 * shared settings, imports them and starts the device. On STARTED it loads a calibration file and
 * reads a frame, marking the device running when a frame arrives and starting it again otherwise.
 * STOPPED and UNAVAILABLE clear isRunning, and UNAVAILABLE also drops the device, so startDevice
 * and stopDevice do nothing until the next INITIALIZED.
 */
package evlero

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
import com.galvodor.quicklink.QLCalibration
import com.galvodor.quicklink.QLDevice
import com.galvodor.quicklink.QLDeviceMessage
import com.galvodor.quicklink.QLDeviceStatus
import com.galvodor.quicklink.QLDouble
import com.galvodor.quicklink.QLSettings
import java.io.FileInputStream

object EvleRoManager {

    var device: QLDevice? = null
    val settings = QLSettings()
    var isRunning: Boolean = false
    /**
     * Set only by enumerateDevices, and loadCalibration reads it, so enumerateDevices must run
     * first or the access fails inside that try and is only logged.
     */
    lateinit var context: Context

    /**
     * Any exception, a missing file included, is only logged; the stream is closed even if load or
     * apply throws.
     */
    fun loadCalibration(): Boolean {
        try {
            val calibration = QLCalibration()

            // Opened from the app's private files directory under a fixed name.
            val input: FileInputStream = context.openFileInput("QLCalibration_Avaz_User4.cal")

            input.use {
                calibration.load(input.channel)

                // With no device yet, the calibration is read but not applied.
                device?.applyCalibration(calibration)
            }

            Log.d("QL2", "Loaded Calibration")

        } catch (exc: Exception) {
            Log.d("QL2", "Error loading calibration " + exc)
        }
        return true
    }

    fun enumerateDevices(applicationContext: Context) {
        this.context = applicationContext
        // Handler() binds to the Looper of the calling thread, so this must be called on a thread
        // that has one.
        QLDevice.enumerate(applicationContext, DeviceHandler(), false)
    }

    fun stopDevice() {
        device?.stop()
    }

    fun startDevice() {
        device?.start()
    }

    private class DeviceHandler() : Handler() {

        fun putDouble(key: String, value: Double) {
            val doubleValue = QLDouble()
            doubleValue.set(value)
            settings.setValue(key, doubleValue)
        }

        override fun handleMessage(message: Message) {
            // Messages other than STATUS are ignored.
            if (message.what == QLDeviceMessage.STATUS) {
                val instance = message.obj as QLDevice
                val status = instance.status
                Log.d("DeviceMessage - ${instance}", "Device Status = ${status}")

                when (status.get()) {
                    QLDeviceStatus.UNAVAILABLE -> {
                        Log.d("QL2 ", "Device Unavailable")
                        isRunning = false
                        device = null
                    }
                    QLDeviceStatus.INITIALIZED -> {
                        Log.d("QL2 ", "Initialized")

                        device = instance

                        config.DeviceSettings.apply {
                            putDouble("DeviceDownsampleScaleFactor", downsampleScaleFactor)
                            putDouble("DeviceGazePointFilterMode", gazePointFilterMode)
                            putDouble("DeviceGazePointFilterValue", gazePointFilterValue)
                            putDouble("DeviceGainMode", gainMode)
                            putDouble("DeviceGainValue", gainValue)
                        }

                        device?.importSettings(settings)

                        isRunning = true
                        instance.start()
                    }
                    QLDeviceStatus.STOPPED -> {
                        Log.d("QL2 ", "Device Stopped")
                        isRunning = false
                    }
                    QLDeviceStatus.STARTED -> {
                        Log.d("QL2 ", "Device Started")

                        val success = loadCalibration()

                        val frameData = device?.getFrame(200)

                        frameData?.let {
                            Log.d("QL2", "${it.imageData.frameNumber}")
                            isRunning = true
                            // Returns from handleMessage, so a received frame skips the restart
                            // below.
                            return
                        }

                        // Reached only when no frame came back, including when device is null.
                        if (success) {
                            Log.d("QL2 ", "Restarting Device")
                            instance.start()
                        }
                    }
                }
            }
        }
    }
}
