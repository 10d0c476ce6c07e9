package androidx.media3.exoplayer.source;

/** Stand-in for the media engine's MediaSource, for its MediaPeriodId. */
public interface MediaSource {
    /** Stand-in for the media engine's MediaPeriodId. */
    final class MediaPeriodId {
    }
}
