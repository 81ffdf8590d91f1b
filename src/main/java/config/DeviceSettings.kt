package config

import com.galvodor.quicklink.QLDeviceGainMode
import com.galvodor.quicklink.QLDeviceGazePointFilterMode

/**
 * Settings that EvleRoManager imports into the tracker on every initialization. The modes are
 * values of QLDeviceGazePointFilterMode (0..5) and QLDeviceGainMode (0..1), kept as Double because
 * the settings are stored as QLDouble.
 */
object DeviceSettings {
    /**
     * These are read at each tracker initialization, and a factor of 1.0 leaves the image at full
     * size.
     */
    val downsampleScaleFactor: Double = 1.0
    val gazePointFilterMode: Double = QLDeviceGazePointFilterMode.WEIGHTED_PREVIOUS_FRAME.toDouble()
    val gazePointFilterValue: Double = 0.5
    val gainMode: Double = QLDeviceGainMode.AUTO.toDouble()
    val gainValue: Double = 1.0
}
