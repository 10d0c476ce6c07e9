package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;

/** Stand-in for the standard method codec: a success is [result], an error [code, message, details]. */
public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    @Override
    public Object encodeSuccessEnvelope(Object result) {
        return Collections.singletonList(result);
    }

    @Override
    public Object encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return Arrays.asList(errorCode, errorMessage, errorDetails);
    }
}
