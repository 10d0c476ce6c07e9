package app.tasks;

import android.util.Pair;

import java.util.Objects;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.ShuffleOrder;

/**
 * Timeline made of several child timelines, visited in order or in the order given by a
 * {@link ShuffleOrder.DefaultShuffleOrder}.
 */
public abstract class ConcatenatedTimeline extends Timeline {

    public final ShuffleOrder.DefaultShuffleOrder shuffleOrder;
    public final int childCount;

    public ConcatenatedTimeline(ShuffleOrder.DefaultShuffleOrder shuffleOrder) {
        this.shuffleOrder = shuffleOrder;
        this.childCount = shuffleOrder.shuffled.length;
    }

    @Override
    public final Timeline.Period getPeriod(int index, Timeline.Period period, boolean setIds) {
        int childIndex = getChildIndexForPeriod(index);
        int firstWindowIndex = getFirstWindowIndex(childIndex);
        int firstPeriodIndex = getFirstPeriodIndex(childIndex);
        getTimeline(childIndex).getPeriod(index - firstPeriodIndex, period, setIds);
        period.windowIndex += firstWindowIndex;
        if (setIds) {
            period.uid = Pair.create(getChildUid(childIndex), Objects.requireNonNull(period.uid));
        }
        return period;
    }

    @Override
    public final Timeline.Period getPeriodByUid(Object uid, Timeline.Period period) {
        Pair<?, ?> childAndPeriodUids = (Pair<?, ?>) uid;
        Object childUid = childAndPeriodUids.first;
        Object periodUid = childAndPeriodUids.second;
        int childIndex = getChildIndexByUid(childUid);
        int firstWindowIndex = getFirstWindowIndex(childIndex);
        getTimeline(childIndex).getPeriodByUid(periodUid, period);
        period.windowIndex += firstWindowIndex;
        period.uid = uid;
        return period;
    }

    @Override
    public final Timeline.Window getWindow(int index, Timeline.Window window, long defaultPositionProjectionUs) {
        int childIndex = getChildIndexForWindow(index);
        int firstWindowIndex = getFirstWindowIndex(childIndex);
        int firstPeriodIndex = getFirstPeriodIndex(childIndex);
        getTimeline(childIndex).getWindow(index - firstWindowIndex, window, defaultPositionProjectionUs);
        Object windowUid = getChildUid(childIndex);
        if (!Timeline.Window.SINGLE_WINDOW_UID.equals(window.uid)) {
            windowUid = Pair.create(windowUid, window.uid);
        }
        window.uid = windowUid;
        window.firstPeriodIndex += firstPeriodIndex;
        window.lastPeriodIndex += firstPeriodIndex;
        return window;
    }

    @Override
    public final int getNextWindowIndex(int periodIndex, int repeatMode, boolean shuffleModeEnabled) {
        int childIndex = getChildIndexForWindow(periodIndex);
        int firstPeriodIndexInChild = getFirstWindowIndex(childIndex);
        int nextPeriodIndexInChild =
            getTimeline(childIndex).getNextWindowIndex(
                periodIndex - firstPeriodIndexInChild,
                repeatMode == 2 ? 0 : repeatMode,
                shuffleModeEnabled);
        if (nextPeriodIndexInChild != -1) {
            return firstPeriodIndexInChild + nextPeriodIndexInChild;
        }

        // Nothing left in this child; try the following non-empty child timelines.
        int nextChildIndex = getNextChildIndex(childIndex, shuffleModeEnabled);
        while (nextChildIndex != -1 && getTimeline(nextChildIndex).isEmpty()) {
            nextChildIndex = getNextChildIndex(nextChildIndex, shuffleModeEnabled);
        }
        if (nextChildIndex != -1) {
            // Take first period in next non-empty timeline.
            int firstPeriodIndexInNextChild = getFirstWindowIndex(nextChildIndex);
            return firstPeriodIndexInNextChild
                + getTimeline(nextChildIndex).getFirstWindowIndex(shuffleModeEnabled);
        }

        // No child left; wrap around when the repeat mode is 2.
        if (repeatMode == 2) {
            return getFirstWindowIndex(shuffleModeEnabled);
        }
        return -1;
    }

    @Override
    public final int getPreviousWindowIndex(int periodIndex, int repeatMode, boolean shuffleModeEnabled) {
        int childIndex = getChildIndexForWindow(periodIndex);
        int firstPeriodIndexInChild = getFirstWindowIndex(childIndex);
        int previousPeriodIndexInChild =
            getTimeline(childIndex)
                .getPreviousWindowIndex(
                    periodIndex - firstPeriodIndexInChild,
                    repeatMode == 2 ? 0 : repeatMode,
                    shuffleModeEnabled);
        if (previousPeriodIndexInChild != -1) {
            return firstPeriodIndexInChild + previousPeriodIndexInChild;
        }

        // Nothing before this in the child; try the preceding non-empty child timelines.
        int previousChildIndex = getPreviousChildIndex(childIndex, shuffleModeEnabled);
        while (previousChildIndex != -1 && getTimeline(previousChildIndex).isEmpty()) {
            previousChildIndex = getPreviousChildIndex(previousChildIndex, shuffleModeEnabled);
        }
        if (previousChildIndex != -1) {
            // Take last period in previous non-empty timeline.
            int firstPeriodIndexInPreviousChild = getFirstWindowIndex(previousChildIndex);
            return firstPeriodIndexInPreviousChild
                + getTimeline(previousChildIndex).getLastWindowIndex(shuffleModeEnabled);
        }

        // No child left; wrap around when the repeat mode is 2.
        if (repeatMode == 2) {
            return getLastWindowIndex(shuffleModeEnabled);
        }
        return -1;
    }

    @Override
    public final int getFirstWindowIndex(boolean shuffleModeEnabled) {
        if (childCount == 0) {
            return -1;
        }
        // First non-empty timeline.
        int firstChildIndex = shuffleModeEnabled
            ? (shuffleOrder.shuffled.length > 0 ? shuffleOrder.shuffled[0] : -1) : 0;
        while (getTimeline(firstChildIndex).isEmpty()) {
            firstChildIndex = getNextChildIndex(firstChildIndex, shuffleModeEnabled);
            if (firstChildIndex == -1) {
                return -1;
            }
        }
        return getFirstWindowIndex(firstChildIndex)
            + getTimeline(firstChildIndex).getFirstWindowIndex(shuffleModeEnabled);
    }

    @Override
    public final int getLastWindowIndex(boolean shuffleModeEnabled) {
        if (childCount == 0) {
            return -1;
        }
        // Last non-empty timeline.
        int lastChildIndex =
            shuffleModeEnabled
                ? (shuffleOrder.shuffled.length > 0 ? shuffleOrder.shuffled[shuffleOrder.shuffled.length - 1] : -1)
                : childCount - 1;
        while (getTimeline(lastChildIndex).isEmpty()) {
            lastChildIndex = getPreviousChildIndex(lastChildIndex, shuffleModeEnabled);
            if (lastChildIndex == -1) {
                return -1;
            }
        }
        return getFirstWindowIndex(lastChildIndex)
            + getTimeline(lastChildIndex).getLastWindowIndex(shuffleModeEnabled);
    }

    @Override
    public final int getIndexOfPeriod(Object uid) {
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
        int periodIndexInChild = getTimeline(childIndex).getIndexOfPeriod(periodUid);
        return periodIndexInChild == -1
            ? -1
            : getFirstPeriodIndex(childIndex) + periodIndexInChild;
    }

    @Override
    public final Object getUidOfPeriod(int index) {
        int childIndex = getChildIndexForPeriod(index);
        int firstPeriodIndex = getFirstPeriodIndex(childIndex);
        Object periodUidInChild =
            getTimeline(childIndex).getUidOfPeriod(index - firstPeriodIndex);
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
            return shuffleOrder.indexInShuffled[childIndex] < shuffleOrder.shuffled.length - 1
                ? shuffleOrder.shuffled[shuffleOrder.indexInShuffled[childIndex] + 1]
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
            return shuffleOrder.indexInShuffled[childIndex] > 0
                ? shuffleOrder.shuffled[shuffleOrder.indexInShuffled[childIndex] - 1]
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
    public abstract Timeline getTimeline(int childIndex);
}
