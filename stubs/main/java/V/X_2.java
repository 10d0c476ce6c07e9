package V;

/** Stand-in for the media engine's player internals: c is its analytics collector. */
public final class X_2 {
    public final W.e_2 c;

    public X_2(W.e_2 c) {
        this.c = c;
    }
}
