package app.event;

/**
 * How urgently an event is delivered.
 */
public enum Priority {
    /**
     * Declared order sets the ordinals: DEFAULT is 0 and HIGHEST is 1.
     */
    DEFAULT,
    HIGHEST
}
