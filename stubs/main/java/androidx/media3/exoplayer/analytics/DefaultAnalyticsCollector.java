package androidx.media3.exoplayer.analytics;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media engine's analytics collector: its media period queue tracker, its player,
 * and each load event recorded by name and window index.
 */
public class DefaultAnalyticsCollector {
    public final MediaPeriodQueueTracker mediaPeriodQueueTracker = new MediaPeriodQueueTracker();
    public Player player;
    public final List<String> events = new ArrayList<>();

    /**
     * Stand-in for the collector's media period queue tracker: the queue, its playing (first) and
     * reading periods, the current player's period, and the timeline it last took.
     */
    public static final class MediaPeriodQueueTracker {
        public final Timeline.Period period = new Timeline.Period();
        public ImmutableList<MediaSource.MediaPeriodId> mediaPeriodQueue = ImmutableList.of();
        public MediaSource.MediaPeriodId currentPlayerMediaPeriod;
        public MediaSource.MediaPeriodId playingMediaPeriod;
        public MediaSource.MediaPeriodId readingMediaPeriod;
        public Timeline timeline;

        /** The current player's period: the head of the queue, or null for an empty queue. */
        public static MediaSource.MediaPeriodId findCurrentPlayerMediaPeriodInQueue(Player player, ImmutableList queue,
                MediaSource.MediaPeriodId playingMediaPeriod, Timeline.Period period) {
            return queue.isEmpty() ? null : playingMediaPeriod;
        }

        public void updateMediaPeriodTimelines(Timeline timeline) {
            this.timeline = timeline;
        }
    }

    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        events.add("loadStarted " + windowIndex);
    }

    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        events.add("loadCompleted " + windowIndex);
    }

    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        events.add("loadCanceled " + windowIndex);
    }

    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        events.add("loadError " + windowIndex + " " + error.getMessage() + " " + wasCanceled);
    }
}
