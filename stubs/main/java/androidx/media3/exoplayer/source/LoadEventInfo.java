package androidx.media3.exoplayer.source;

/** Stand-in for the media engine's LoadEventInfo. */
public final class LoadEventInfo {
}
