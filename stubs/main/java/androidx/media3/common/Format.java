package androidx.media3.common;

/** Stand-in for the media engine's Format. */
public final class Format {
    public String sampleMimeType;
    public int channelCount = -1;
    public int sampleRate = -1;
}
