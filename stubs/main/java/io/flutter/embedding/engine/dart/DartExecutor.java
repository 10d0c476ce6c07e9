package io.flutter.embedding.engine.dart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for the Flutter engine's DartExecutor: the messenger between the platform side and the
 * Dart side. Messages from the Dart side reach the handler registered on their channel; what the
 * platform sends goes to the Dart side, when one is there.
 */
public final class DartExecutor implements BinaryMessenger {
    public final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();
    public BinaryMessenger dartSide;

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message, BinaryMessenger.BinaryReply reply) {
        if (dartSide != null) {
            dartSide.send(channel, message, reply);
        } else if (reply != null) {
            reply.reply(null);
        }
    }

    /** Delivers a message from the Dart side; false when nothing listens on the channel. */
    public boolean dispatch(String channel, Object message, BinaryMessenger.BinaryReply reply) {
        MessageHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMessage(message, reply);
        return true;
    }
}
