package a0;

/** Stand-in for the media engine's event dispatcher: a is the window index, b the media period. */
public final class e_2 {
    public final int a;
    public final h0.D_2 b;

    public e_2(int a, h0.D_2 b) {
        this.a = a;
        this.b = b;
    }
}
