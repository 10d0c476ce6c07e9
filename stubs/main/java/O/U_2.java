package O;

/**
 * Stand-in for the media engine's Timeline.Window: a is its uid (q for a single window), n and o
 * its first and last period index.
 */
public final class U_2 {
    public static final Object q = new Object();
    public Object a = q;
    public int n;
    public int o;
}
