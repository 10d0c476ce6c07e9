package androidx.media3.extractor.text;

import androidx.media3.decoder.Buffer;

/** Stand-in for the media engine's SubtitleInputBuffer. */
public class SubtitleInputBuffer extends Buffer {
}
