/*
 * Puts one of two behaviours behind Kotlin's one-argument function type, chosen by kind, with
 * target fixed at construction. The casts below throw ClassCastException when target or the
 * argument does not match the kind.
 */
package app.bridge;

import android.os.Handler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class ForwardingFunction implements Function1 {
    public final int kind;
    public final Object target;

    public ForwardingFunction(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            // Kind 0: target is a DisplayMode, and the function tests whether the argument has the
            // same width and height, ignoring id and refresh rate.
            case 0:
                DisplayMode mode = (DisplayMode) this.target;
                DisplayMode other = (DisplayMode) obj;
                Intrinsics.checkNotNullParameter(other, "it");
                return Boolean.valueOf(other.width == mode.width && other.height == mode.height);
            // Any other kind: target is a Handler, the argument Runnable is posted to it, and Unit
            // is returned.
            default:
                Handler handler = (Handler) this.target;
                Runnable runnable = (Runnable) obj;
                Intrinsics.checkNotNullParameter(runnable, "it");
                handler.post(runnable);
                return Unit.INSTANCE;
        }
    }
}
