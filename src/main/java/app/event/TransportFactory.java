/*
 * Provides a named EventSender for a payload class, given an Encoder and a Transformer that turns
 * payloads into byte arrays.
 */
package app.event;

public interface TransportFactory {

    <T> EventSender<T> getTransport(String name, Class<T> cls, Encoder encoder,
            Transformer<T, byte[]> transformer);
}
