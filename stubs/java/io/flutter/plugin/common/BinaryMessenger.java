// Stand-in for the Flutter embedding's BinaryMessenger (Flutter itself is not rebuilt here):
// messages stay plain Java objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message from the platform to the Dart side of the channel. */
    void send(String channel, Object message);

    /** Sets the platform's handler for messages that Dart sends on the channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        /** null means no handler (not implemented); a one-element list a success; three elements an error. */
        void reply(Object reply);
    }
}
