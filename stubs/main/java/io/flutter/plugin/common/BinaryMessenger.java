package io.flutter.plugin.common;

/** Stand-in for the Flutter embedding's BinaryMessenger; messages stay plain Java objects. */
public interface BinaryMessenger {
    /** Receives one envelope, or null for not implemented. */
    interface BinaryReply {
        void reply(Object envelope);
    }

    interface MessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    void setMessageHandler(String channel, MessageHandler handler);

    void send(String channel, Object message, BinaryReply reply);
}
