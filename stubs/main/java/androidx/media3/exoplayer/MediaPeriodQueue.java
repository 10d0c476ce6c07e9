package androidx.media3.exoplayer;

import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

/** Stand-in for the media engine's media period queue, which tells its analytics collector of changes. */
public final class MediaPeriodQueue {
    public final DefaultAnalyticsCollector analyticsCollector;

    public MediaPeriodQueue(DefaultAnalyticsCollector analyticsCollector) {
        this.analyticsCollector = analyticsCollector;
    }
}
