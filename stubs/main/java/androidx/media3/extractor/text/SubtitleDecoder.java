package androidx.media3.extractor.text;

/** Stand-in for the media engine's SubtitleDecoder. */
public interface SubtitleDecoder {
    /** Sets the minimum start time of buffers to decode. */
    void setOutputStartTimeUs(long outputStartTimeUs);

    void setPositionUs(long positionUs);

    void queueInputBuffer(SubtitleInputBuffer buffer);

    /** Dequeues an output buffer, or null. */
    SubtitleOutputBuffer dequeueOutputBuffer();

    /** Dequeues an input buffer, or null. */
    Object dequeueInputBuffer();

    void flush();

    void release();
}
