package app.tasks;

import android.util.Pair;

public final class PairEventRunnable implements Runnable {
    public final int kind;
    public final A0.d_2 holder;
    public final Pair pair;
    public final h0.v_2 listener;
    public final h0.A_2 mediaInfo;

    public PairEventRunnable(A0.d_2 holder, Pair pair, h0.v_2 listener, h0.A_2 mediaInfo, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.pair = pair;
        this.listener = listener;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                W.e_2 h = ((V.f0_2) holder.m).h;
                Pair pair = this.pair;
                h.v((Integer) pair.first, (h0.D_2) pair.second, listener, mediaInfo);
                return;
            }
            case 1: {
                W.e_2 h = ((V.f0_2) holder.m).h;
                Pair pair = this.pair;
                h.C((Integer) pair.first, (h0.D_2) pair.second, listener, mediaInfo);
                return;
            }
            default: {
                W.e_2 h = ((V.f0_2) holder.m).h;
                Pair pair = this.pair;
                h.x((Integer) pair.first, (h0.D_2) pair.second, listener, mediaInfo);
                return;
            }
        }
    }
}
