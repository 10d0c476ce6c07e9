package app.bridge;

import android.os.Handler;

/**
 * Kind 0 tests whether a DisplayMode has the same width and height as the target, ignoring id and
 * rate. Any other kind posts the Runnable to the target Handler.
 */
public final class ForwardingFunction implements g2.l_2 {
    public final int kind;
    public final Object target;

    public ForwardingFunction(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object b(Object obj) {
        switch (this.kind) {
            case 0:
                DisplayMode mode = (DisplayMode) this.target;
                DisplayMode it = (DisplayMode) obj;
                h2.h_2.e(it, "it");
                return Boolean.valueOf(it.width == mode.width && it.height == mode.height);
            default:
                Handler handler = (Handler) this.target;
                Runnable it2 = (Runnable) obj;
                h2.h_2.e(it2, "it");
                handler.post(it2);
                return V1.g_2.a;
        }
    }
}
