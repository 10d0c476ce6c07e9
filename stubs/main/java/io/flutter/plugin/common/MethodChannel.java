package io.flutter.plugin.common;

import android.util.Pair;

import java.util.List;

/**
 * Stand-in for the Flutter embedding's MethodChannel. A call from the Dart side reaches the handler
 * with an app.channel.ResultHandler as its result, which replies through the codec.
 */
public class MethodChannel {
    /** Stand-in for the Flutter embedding's MethodCallHandler. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** Stand-in for the Flutter embedding's MethodChannel.Result. */
    public interface Result {
        void onSuccess(Object result);

        void onError(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public final BinaryMessenger messenger;
    public final String name;
    public final MethodCodec codec;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardMethodCodec.INSTANCE, null);
    }

    /**
     * The task queue is ignored, so handlers run where the message is dispatched; the real channel
     * runs them on that queue.
     */
    public MethodChannel(BinaryMessenger messenger, String name, MethodCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Result result = new app.channel.ResultHandler(1, new Pair<>(message, this), reply);
            try {
                handler.onMethodCall((MethodCall) message, result);
            } catch (RuntimeException e) {
                // Error details stay null; the real channel also sends the exception's stack
                // trace.
                result.onError("error", e.getMessage(), null);
            }
        });
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : envelope -> {
            List<?> list = (List<?>) envelope;
            if (list == null) {
                callback.notImplemented();
            } else if (list.size() == 1) {
                callback.onSuccess(list.get(0));
            } else {
                callback.onError((String) list.get(0), (String) list.get(1), list.get(2));
            }
        });
    }
}
