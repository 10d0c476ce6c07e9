package M0;

/** Stand-in for the media engine's Decoder interface. */
public interface e_2 {
    /** Sets the minimum start time of buffers to decode. */
    void a(long minimumStartTimeUs);

    /** Sets the playback position. */
    void b(long positionUs);

    /** Queues an input buffer. */
    void c(i_2 buffer);

    /** Dequeues an output buffer, or null. */
    c_2 d();

    /** Dequeues an input buffer, or null. */
    Object e();

    void flush();

    void release();
}
