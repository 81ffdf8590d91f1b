package config

/**
 * Settings that EvleRoManager imports into the tracker on every initialization. The modes are
 * values of QLDeviceGazePointFilterMode (0..5) and QLDeviceGainMode (0..1), kept as Double because
 * the settings are stored as QLDouble.
 */
object DeviceSettings {
    val downsampleScaleFactor: Double = 1.0
    // QLDeviceGazePointFilterMode.WEIGHTED_PREVIOUS_FRAME
    val gazePointFilterMode: Double = 5.0
    val gazePointFilterValue: Double = 0.5
    // QLDeviceGainMode.AUTO
    val gainMode: Double = 0.0
    val gainValue: Double = 1.0
}
