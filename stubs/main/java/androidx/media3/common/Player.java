package androidx.media3.common;

/** Stand-in for the media engine's Player. */
public interface Player {
}
