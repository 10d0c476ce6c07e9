package V;

/** Stand-in for the media engine's event forwarder: h is the analytics collector. */
public final class f0_2 {
    public final W.e_2 h;

    public f0_2(W.e_2 h) {
        this.h = h;
    }
}
