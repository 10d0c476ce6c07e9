package O;

/** Stand-in for the media engine's Timeline: the members ConcatenatedTimeline calls and overrides. */
public abstract class V_2 {
    /** First window index. */
    public abstract int a(boolean shuffleModeEnabled);

    /** Index of the period with the given uid, or -1. */
    public abstract int b(Object uid);

    /** Last window index. */
    public abstract int c(boolean shuffleModeEnabled);

    /** Next window index, or -1. */
    public abstract int e(int windowIndex, int repeatMode, boolean shuffleModeEnabled);

    public abstract T_2 f(int periodIndex, T_2 period, boolean setIds);

    public abstract T_2 g(Object uid, T_2 period);

    /** Previous window index, or -1. */
    public abstract int k(int windowIndex, int repeatMode, boolean shuffleModeEnabled);

    /** Uid of the period at the index. */
    public abstract Object l(int periodIndex);

    public abstract U_2 m(int windowIndex, U_2 window, long defaultPositionProjectionUs);

    /** Whether the timeline is empty. */
    public abstract boolean p();
}
