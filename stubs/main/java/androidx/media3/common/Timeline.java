package androidx.media3.common;

/** Stand-in for the media engine's Timeline: the members ConcatenatedTimeline calls and overrides. */
public abstract class Timeline {
    /** Stand-in for Timeline.Period: its uid and its window index. */
    public static final class Period {
        public Object uid;
        public int windowIndex;
    }

    /** Stand-in for Timeline.Window: its uid (SINGLE_WINDOW_UID for a single window), its first and last period index. */
    public static final class Window {
        public static final Object SINGLE_WINDOW_UID = new Object();
        public Object uid = SINGLE_WINDOW_UID;
        public int firstPeriodIndex;
        public int lastPeriodIndex;
    }

    public abstract int getFirstWindowIndex(boolean shuffleModeEnabled);

    /** Index of the period with the given uid, or -1. */
    public abstract int getIndexOfPeriod(Object uid);

    public abstract int getLastWindowIndex(boolean shuffleModeEnabled);

    /** Next window index, or -1. */
    public abstract int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled);

    public abstract Period getPeriod(int periodIndex, Period period, boolean setIds);

    public abstract Period getPeriodByUid(Object uid, Period period);

    /** Previous window index, or -1. */
    public abstract int getPreviousWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled);

    public abstract Object getUidOfPeriod(int periodIndex);

    public abstract Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs);

    public abstract boolean isEmpty();
}
