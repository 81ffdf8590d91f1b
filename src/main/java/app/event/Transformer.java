/*
 * Single-method conversion from one type to another, such as the payload-to-byte[] mapping that
 * TransportFactory takes.
 */
package app.event;

public interface Transformer<T, U> {
    U apply(T input);
}
