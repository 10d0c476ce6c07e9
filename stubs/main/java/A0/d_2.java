package A0;

/** Stand-in for the embedding's holder of two values (a call and its channel, among others). */
public final class d_2 {
    public final Object l;
    public final Object m;

    public d_2(Object l, Object m) {
        this.l = l;
        this.m = m;
    }
}
