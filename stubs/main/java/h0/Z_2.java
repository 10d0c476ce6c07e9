package h0;

/** Stand-in for the media engine's shuffle order: b is the order, c its inverse. */
public final class Z_2 {
    public final int[] b;
    public final int[] c;

    public Z_2(int[] order) {
        b = order.clone();
        c = new int[order.length];
        for (int i = 0; i < order.length; i++) {
            c[order[i]] = i;
        }
    }
}
