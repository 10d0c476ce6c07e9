package video;

/** Stand-in for the media engine's frame-rendered listener. */
public interface FrameRenderedListener {
    void onFrameRendered(app.media.codec.CodecAdapter codec, long presentationTimeUs, long nanoTime);
}
