package androidx.media3.exoplayer;

import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

/** Stand-in for the media engine's media source list, whose forwarded events reach eventListener. */
public final class MediaSourceList {
    public final DefaultAnalyticsCollector eventListener;

    public MediaSourceList(DefaultAnalyticsCollector eventListener) {
        this.eventListener = eventListener;
    }
}
