/*
 * Small function object whose behaviour depends on kind. Kind 0 renders a map entry as
 * "key=value", kind 1 tests whether a DisplayMode refresh rate is usable, and any other kind
 * formats a Byte as two lowercase hex digits.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import kotlin.jvm.functions.Function1;

public final class ValueMapper implements Function1 {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Map.Entry entry = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(entry, "it");
                // SessionCookies.toCookieHeader uses this kind to render each cookie.
                return entry.getKey() + "=" + entry.getValue();
            case 1:
                DisplayMode displayMode = (DisplayMode) obj;
                Intrinsics.checkNotNullParameter(displayMode, "it");
                // Infinities fail the abs test and NaN fails both comparisons.
                float refreshRate = displayMode.refreshRate;
                // Accepts only finite, positive refresh rates.
                return Boolean.valueOf(Math.abs(refreshRate) <= Float.MAX_VALUE && refreshRate > 0.0f);
            default:
                Byte value = (Byte) obj;
                // Example: byte 10 gives "0a". A negative byte is formatted as unsigned, so -1
                // gives "ff".
                return String.format("%02x", value);
        }
    }
}
