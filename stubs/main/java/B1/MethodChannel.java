package B1;

import java.util.List;

/**
 * Stand-in for the Flutter embedding's MethodChannel. A call from the Dart side reaches the handler
 * with an app.channel.ResultHandler as its result, which replies through the codec.
 */
public class MethodChannel {
    public final O1.BinaryMessenger messenger;
    public final String name;
    public final O1.p_2 codec;

    public MethodChannel(O1.BinaryMessenger messenger, String name) {
        this(messenger, name, O1.k_2.a_3, null);
    }

    public MethodChannel(O1.BinaryMessenger messenger, String name, O1.p_2 codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setMethodCallHandler(O1.MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            N1.ResultHandler result = new app.channel.ResultHandler(1, new A0.d_2(message, this), reply);
            try {
                handler.onMethodCall((A0.MethodCall) message, result);
            } catch (RuntimeException e) {
                result.onError("error", e.getMessage(), null);
            }
        });
    }

    public void invokeMethod(String method, Object arguments, N1.ResultHandler callback) {
        messenger.send(name, new A0.MethodCall(method, arguments), callback == null ? null : envelope -> {
            List<?> list = (List<?>) envelope;
            if (list == null) {
                callback.onComplete();
            } else if (list.size() == 1) {
                callback.onSuccess(list.get(0));
            } else {
                callback.onError((String) list.get(0), (String) list.get(1), list.get(2));
            }
        });
    }
}
