package android.support.v4.media.session;

/**
 * Stand-in for the Flutter embedding's EventChannel: the Dart side's "listen" and "cancel" calls
 * reach the stream handler, and each event goes to the Dart side as a success envelope.
 */
public class t {
    public final O1.BinaryMessenger messenger;
    public final String name;

    public t() {
        this(null, null);
    }

    public t(O1.BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void s0(O1.i_2 handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            String method = ((A0.MethodCall) message).method;
            if ("listen".equals(method)) {
                handler.f(event -> messenger.send(name, O1.k_2.a_3.a(event), null));
            } else if ("cancel".equals(method)) {
                handler.onCancel();
            } else {
                reply.a(null);
                return;
            }
            reply.a(O1.k_2.a_3.a(null));
        });
    }
}
