package F1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Flutter engine's DartExecutor: the messenger between the platform side and the
 * Dart side. Messages from the Dart side reach the handler registered on their channel; what the
 * platform sends goes to the Dart side, when one is there.
 */
public final class b_2 implements O1.BinaryMessenger {
    public final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();
    public O1.BinaryMessenger dartSide;

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message, g_2 reply) {
        if (dartSide != null) {
            dartSide.send(channel, message, reply);
        } else if (reply != null) {
            reply.a(null);
        }
    }

    /** Delivers a message from the Dart side; false when nothing listens on the channel. */
    public boolean dispatch(String channel, Object message, g_2 reply) {
        MessageHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMessage(message, reply);
        return true;
    }
}
