package O;

/** Stand-in for the media engine's Timeline.Period: b is its uid, c its window index. */
public final class T_2 {
    public Object b;
    public int c;
}
