package app.media.codec;

/** Told when a codec adapter has a buffer available. */
public interface BufferListener {
}
