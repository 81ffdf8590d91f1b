package app.event;

/**
 * Told about the delivery of an event handed to EventSender.sendWithCallback.
 */
public interface EventCallback {
}
