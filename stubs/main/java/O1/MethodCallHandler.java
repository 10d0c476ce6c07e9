package O1;

/** Stand-in for the Flutter embedding's MethodCallHandler. */
public interface MethodCallHandler {
    void onMethodCall(A0.MethodCall call, N1.ResultHandler result);
}
