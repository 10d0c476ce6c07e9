package N1;

/** Stand-in for the Flutter embedding's MethodChannel.Result. */
public interface ResultHandler {
    void onSuccess(Object result);

    void onError(String errorCode, String errorMessage, Object errorDetails);

    void onComplete();
}
