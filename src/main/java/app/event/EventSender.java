/*
 * Contract for sending an Event, with a variant that also takes an EventCallback.
 */
package app.event;

public interface EventSender<T> {

    void send(Event<T> event);

    void sendWithCallback(Event<T> event, EventCallback callback);
}
