package app.tasks;

import android.util.Pair;

import java.util.Objects;

/**
 * Timeline made of several child timelines, visited in order or in the order given by a
 * {@link h0.Z_2}.
 */
public abstract class ConcatenatedTimeline extends O.V_2 {

    public final h0.Z_2 shuffleOrder;
    public final int childCount;

    public ConcatenatedTimeline(h0.Z_2 shuffleOrder) {
        this.shuffleOrder = shuffleOrder;
        this.childCount = shuffleOrder.b.length;
    }

    @Override
    public final O.T_2 f(int index, O.T_2 period, boolean setIds) {
        int childIndex = getChildIndexForPeriod(index);
        int firstWindowIndex = getFirstWindowIndex(childIndex);
        int firstPeriodIndex = getFirstPeriodIndex(childIndex);
        getTimeline(childIndex).f(index - firstPeriodIndex, period, setIds);
        period.c += firstWindowIndex;
        if (setIds) {
            period.b = Pair.create(getChildUid(childIndex), Objects.requireNonNull(period.b));
        }
        return period;
    }

    @Override
    public final O.T_2 g(Object uid, O.T_2 period) {
        Pair<?, ?> childAndPeriodUids = (Pair<?, ?>) uid;
        Object childUid = childAndPeriodUids.first;
        Object periodUid = childAndPeriodUids.second;
        int childIndex = getChildIndexByUid(childUid);
        int firstWindowIndex = getFirstWindowIndex(childIndex);
        getTimeline(childIndex).g(periodUid, period);
        period.c += firstWindowIndex;
        period.b = uid;
        return period;
    }

    @Override
    public final O.U_2 m(int index, O.U_2 window, long defaultPositionProjectionUs) {
        int childIndex = getChildIndexForWindow(index);
        int firstWindowIndex = getFirstWindowIndex(childIndex);
        int firstPeriodIndex = getFirstPeriodIndex(childIndex);
        getTimeline(childIndex).m(index - firstWindowIndex, window, defaultPositionProjectionUs);
        Object windowUid = getChildUid(childIndex);
        if (!O.U_2.q.equals(window.a)) {
            windowUid = Pair.create(windowUid, window.a);
        }
        window.a = windowUid;
        window.n += firstPeriodIndex;
        window.o += firstPeriodIndex;
        return window;
    }

    @Override
    public final int e(int periodIndex, int repeatMode, boolean shuffleModeEnabled) {
        int childIndex = getChildIndexForWindow(periodIndex);
        int firstPeriodIndexInChild = getFirstWindowIndex(childIndex);
        int nextPeriodIndexInChild =
            getTimeline(childIndex).e(
                periodIndex - firstPeriodIndexInChild,
                repeatMode == 2 ? 0 : repeatMode,
                shuffleModeEnabled);
        if (nextPeriodIndexInChild != -1) {
            return firstPeriodIndexInChild + nextPeriodIndexInChild;
        }

        // Nothing left in this child; try the following non-empty child timelines.
        int nextChildIndex = getNextChildIndex(childIndex, shuffleModeEnabled);
        while (nextChildIndex != -1 && getTimeline(nextChildIndex).p()) {
            nextChildIndex = getNextChildIndex(nextChildIndex, shuffleModeEnabled);
        }
        if (nextChildIndex != -1) {
            // Take first period in next non-empty timeline.
            int firstPeriodIndexInNextChild = getFirstWindowIndex(nextChildIndex);
            return firstPeriodIndexInNextChild
                + getTimeline(nextChildIndex).a(shuffleModeEnabled);
        }

        // No child left; wrap around when the repeat mode is 2.
        if (repeatMode == 2) {
            return a(shuffleModeEnabled);
        }
        return -1;
    }

    @Override
    public final int k(int periodIndex, int repeatMode, boolean shuffleModeEnabled) {
        int childIndex = getChildIndexForWindow(periodIndex);
        int firstPeriodIndexInChild = getFirstWindowIndex(childIndex);
        int previousPeriodIndexInChild =
            getTimeline(childIndex)
                .k(
                    periodIndex - firstPeriodIndexInChild,
                    repeatMode == 2 ? 0 : repeatMode,
                    shuffleModeEnabled);
        if (previousPeriodIndexInChild != -1) {
            return firstPeriodIndexInChild + previousPeriodIndexInChild;
        }

        // Nothing before this in the child; try the preceding non-empty child timelines.
        int previousChildIndex = getPreviousChildIndex(childIndex, shuffleModeEnabled);
        while (previousChildIndex != -1 && getTimeline(previousChildIndex).p()) {
            previousChildIndex = getPreviousChildIndex(previousChildIndex, shuffleModeEnabled);
        }
        if (previousChildIndex != -1) {
            // Take last period in previous non-empty timeline.
            int firstPeriodIndexInPreviousChild = getFirstWindowIndex(previousChildIndex);
            return firstPeriodIndexInPreviousChild
                + getTimeline(previousChildIndex).c(shuffleModeEnabled);
        }

        // No child left; wrap around when the repeat mode is 2.
        if (repeatMode == 2) {
            return c(shuffleModeEnabled);
        }
        return -1;
    }

    @Override
    public final int a(boolean shuffleModeEnabled) {
        if (childCount == 0) {
            return -1;
        }
        // First non-empty timeline.
        int firstChildIndex = shuffleModeEnabled
            ? (shuffleOrder.b.length > 0 ? shuffleOrder.b[0] : -1) : 0;
        while (getTimeline(firstChildIndex).p()) {
            firstChildIndex = getNextChildIndex(firstChildIndex, shuffleModeEnabled);
            if (firstChildIndex == -1) {
                return -1;
            }
        }
        return getFirstWindowIndex(firstChildIndex)
            + getTimeline(firstChildIndex).a(shuffleModeEnabled);
    }

    @Override
    public final int c(boolean shuffleModeEnabled) {
        if (childCount == 0) {
            return -1;
        }
        // Last non-empty timeline.
        int lastChildIndex =
            shuffleModeEnabled
                ? (shuffleOrder.b.length > 0 ? shuffleOrder.b[shuffleOrder.b.length - 1] : -1)
                : childCount - 1;
        while (getTimeline(lastChildIndex).p()) {
            lastChildIndex = getPreviousChildIndex(lastChildIndex, shuffleModeEnabled);
            if (lastChildIndex == -1) {
                return -1;
            }
        }
        return getFirstWindowIndex(lastChildIndex)
            + getTimeline(lastChildIndex).c(shuffleModeEnabled);
    }

    @Override
    public final int b(Object uid) {
        if (!(uid instanceof Pair<?, ?>)) {
            return -1;
        }
        Pair<?, ?> childAndPeriodUids = (Pair<?, ?>) uid;
        Object childUid = childAndPeriodUids.first;
        Object periodUid = childAndPeriodUids.second;
        int childIndex = getChildIndexByUid(childUid);
        if (childIndex == -1) {
            return -1;
        }
        int periodIndexInChild = getTimeline(childIndex).b(periodUid);
        return periodIndexInChild == -1
            ? -1
            : getFirstPeriodIndex(childIndex) + periodIndexInChild;
    }

    @Override
    public final Object l(int index) {
        int childIndex = getChildIndexForPeriod(index);
        int firstPeriodIndex = getFirstPeriodIndex(childIndex);
        Object periodUidInChild =
            getTimeline(childIndex).l(index - firstPeriodIndex);
        return Pair.create(getChildUid(childIndex), periodUidInChild);
    }

    /**
     * Returns the index of the child timeline that follows the specified one.
     *
     * @param childIndex The index of the timeline being searched.
     * @param shuffle Whether the shuffle mode is enabled.
     * @return The index of the following child timeline, or -1 if there is none.
     */
    public final int getNextChildIndex(int childIndex, boolean shuffle) {
        if (shuffle) {
            return shuffleOrder.c[childIndex] < shuffleOrder.b.length - 1
                ? shuffleOrder.b[shuffleOrder.c[childIndex] + 1]
                : -1;
        }
        return childIndex < childCount - 1 ? childIndex + 1 : -1;
    }

    /**
     * Returns the index of the child timeline that precedes the specified one.
     *
     * @param childIndex The index of the timeline being searched.
     * @param shuffle Whether the shuffle mode is enabled.
     * @return The index of the preceding child timeline, or -1 if there is none.
     */
    public final int getPreviousChildIndex(int childIndex, boolean shuffle) {
        if (shuffle) {
            return shuffleOrder.c[childIndex] > 0
                ? shuffleOrder.b[shuffleOrder.c[childIndex] - 1]
                : -1;
        }
        return childIndex > 0 ? childIndex - 1 : -1;
    }

    /**
     * Returns the index of the timeline inside the concatenation for a period.
     *
     * @param periodIndex A period index.
     * @return The index of the timeline inside the concatenation holding the specified period.
     */
    public abstract int getChildIndexForPeriod(int periodIndex);

    /**
     * Returns the index of the timeline inside the concatenation for a window.
     *
     * @param windowIndex A window index.
     * @return The index of the timeline inside the concatenation holding the specified window.
     */
    public abstract int getChildIndexForWindow(int windowIndex);

    /**
     * Returns the unique id of the timeline inside the concatenation for a given child index.
     *
     * @param childIndex A child index.
     * @return The unique id of the timeline inside the concatenation at given index.
     */
    public abstract Object getChildUid(int childIndex);

    /**
     * Returns the index of the child timeline inside the concatenation for a given child uid.
     *
     * @param childUid A child uid.
     * @return The index of the child timeline inside the concatenation, or -1.
     */
    public abstract int getChildIndexByUid(Object childUid);

    /**
     * Returns the first period index belonging to the timeline with the given index in the
     * concatenation.
     *
     * @param childIndex The index of the timeline in the concatenation.
     * @return The first period index, in the concatenated timeline, which belongs to the timeline at
     *     the given index.
     */
    public abstract int getFirstPeriodIndex(int childIndex);

    /**
     * Returns the first window index belonging to the timeline with the given index in the
     * concatenation.
     *
     * @param childIndex The index of the timeline in the concatenation.
     * @return The first window index, in the concatenated timeline, which belongs to the timeline at
     *     the given index.
     */
    public abstract int getFirstWindowIndex(int childIndex);

    /**
     * Returns the timeline at the given index in the concatenation.
     *
     * @param childIndex The index of the timeline.
     * @return The timeline at the given index in the concatenation.
     */
    public abstract O.V_2 getTimeline(int childIndex);
}
