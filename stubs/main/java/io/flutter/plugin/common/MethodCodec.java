package io.flutter.plugin.common;

/** Stand-in for the Flutter embedding's MethodCodec: builds the success and error envelopes. */
public interface MethodCodec {
    Object encodeSuccessEnvelope(Object result);

    Object encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);
}
