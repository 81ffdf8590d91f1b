// Stand-in for the Flutter embedding's DartExecutor. It routes plain Java messages between the
// platform's channel handlers and a Dart side, which here is the launcher or a test.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new HashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new HashMap<>();

    @Override
    public void send(String channel, Object message) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, reply -> { });
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        put(platformHandlers, channel, handler);
    }

    /** Dart's side: delivers a message to the platform's handler; with none the reply is null. */
    public void dispatchFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            // This runs the handler at once on the caller's thread; the real executor posts it to
            // the platform thread.
            handler.onMessage(message, reply);
        }
    }

    /** Dart's side: receives what the platform sends on the channel. */
    public void setDartMessageHandler(String channel, BinaryMessageHandler handler) {
        put(dartHandlers, channel, handler);
    }

    private static void put(Map<String, BinaryMessageHandler> map, String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            map.remove(channel);
        } else {
            map.put(channel, handler);
        }
    }
}
