package app.event;

/**
 * Context an event was raised in.
 */
public interface EventContext {
}
