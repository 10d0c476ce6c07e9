package app.tasks;

import android.util.Pair;

import java.io.IOException;

public final class ErrorEventRunnable implements Runnable {
    public final Object firstArg, secondArg;
    public final h0.v_2 listener;
    public final h0.A_2 mediaInfo;
    public final IOException error;
    public final boolean wasCanceled;
    public final int kind;

    public ErrorEventRunnable(Object firstArg, Object secondArg, h0.v_2 listener, h0.A_2 mediaInfo,
                       IOException error, boolean wasCanceled, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.listener = listener;
        this.mediaInfo = mediaInfo;
        this.error = error;
        this.wasCanceled = wasCanceled;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                A0.d_2 holder = (A0.d_2) firstArg;
                Pair pair = (Pair) secondArg;

                ((V.f0_2) holder.m).h.E((Integer) pair.first, (h0.D_2) pair.second, listener, mediaInfo, error, wasCanceled);
                return;
            }
            default: {
                a0.e_2 owner = (a0.e_2) firstArg;
                h0.I_2 target = (h0.I_2) secondArg;
                target.E(owner.a, owner.b, listener, mediaInfo, error, wasCanceled);
                return;
            }
        }
    }
}
