package tracking;

/**
 * State of the tracker as sent to Dart with each gaze frame.
 */
public enum EyeTrackerState {
    /**
     * This is the only value, so every gaze frame reports ACTIVE.
     */
    ACTIVE
}
