package tracking;

/**
 * State of a calibration as sent to Dart with each calibration event.
 */
public enum CalibrationStatus {
    /**
     * Dart receives the constant's name, so renaming a constant changes the state string it sees.
     */
    CALIBRATING,
    GET_RESULTS,
    CALIBRATED,
    CANCELLED
}
