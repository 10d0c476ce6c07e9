package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter embedding's EventChannel: the Dart side's "listen" and "cancel" calls
 * reach the stream handler, and each event goes to the Dart side as a success envelope.
 */
public class EventChannel {
    /** Sends one event. */
    public interface EventSink {
        void success(Object event);
    }

    public interface StreamHandler {
        void onListen(EventSink sink);

        void onCancel();
    }

    public final BinaryMessenger messenger;
    public final String name;

    public EventChannel() {
        this(null, null);
    }

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            String method = ((MethodCall) message).method;
            if ("listen".equals(method)) {
                handler.onListen(event -> messenger.send(name, StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(event), null));
            } else if ("cancel".equals(method)) {
                handler.onCancel();
            } else {
                reply.reply(null);
                return;
            }
            reply.reply(StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(null));
        });
    }
}
