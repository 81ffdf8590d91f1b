// Stand-in for the Flutter embedding's EventChannel: Dart's "listen" and "cancel" MethodCalls reach
// the StreamHandler, and each event goes back to Dart as [value], [code, message, details], or null
// at the end of the stream.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            try {
                if ("listen".equals(call.method)) {
                    // Unlike Flutter's, a second listen does not cancel the first, and this sink
                    // keeps sending after cancel or endOfStream.
                    handler.onListen(call.arguments, new EventSink() {
                        @Override
                        public void success(Object event) {
                            messenger.send(name, Collections.singletonList(event));
                        }

                        @Override
                        public void error(String code, String message, Object details) {
                            messenger.send(name, Arrays.asList(code, message, details));
                        }

                        @Override
                        public void endOfStream() {
                            messenger.send(name, null);
                        }
                    });
                } else if ("cancel".equals(call.method)) {
                    // Flutter replies with an error when no stream is active, but this stub calls
                    // onCancel anyway.
                    handler.onCancel(call.arguments);
                } else {
                    reply.reply(null);
                    return;
                }
                reply.reply(Collections.singletonList(null));
            } catch (RuntimeException e) {
                reply.reply(Arrays.asList("error", e.toString(), null));
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
