package androidx.media3.exoplayer.source;

/** Stand-in for the media engine's MediaLoadData. */
public final class MediaLoadData {
}
