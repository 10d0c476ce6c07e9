package O1;

/** Stand-in for the Flutter embedding's BinaryMessenger; messages stay plain Java objects. */
public interface BinaryMessenger {
    interface MessageHandler {
        void onMessage(Object message, F1.g_2 reply);
    }

    void setMessageHandler(String channel, MessageHandler handler);

    void send(String channel, Object message, F1.g_2 reply);
}
