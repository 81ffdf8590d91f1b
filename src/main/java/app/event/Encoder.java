package app.event;

/**
 * Names the encoding a transport uses for the bytes of its payloads.
 */
public interface Encoder {
}
