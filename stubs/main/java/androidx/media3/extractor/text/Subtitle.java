package androidx.media3.extractor.text;

/** Stand-in for the media engine's Subtitle, a decoded output. */
public class Subtitle {
}
