package O1;

/** Stand-in for the Flutter embedding's MethodCodec: builds the success and error envelopes. */
public interface p_2 {
    Object a(Object result);

    Object c(String errorCode, String errorMessage, Object errorDetails);
}
