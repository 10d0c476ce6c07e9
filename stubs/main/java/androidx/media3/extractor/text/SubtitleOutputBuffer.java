package androidx.media3.extractor.text;

import androidx.media3.decoder.Buffer;

/**
 * Stand-in for the media engine's SubtitleOutputBuffer: its subtitle, the subsample
 * offset, and its owner, which takes it back on release.
 */
public class SubtitleOutputBuffer extends Buffer {
    public Subtitle subtitle;
    public long subsampleOffsetUs;
    public Owner owner;

    /** Stand-in for the buffer's owner; kind 4 hands a released buffer back to its DecoderPipeline's pool. */
    public static final class Owner {
        public final int kind;
        public final Object owner;

        public Owner(int kind, Object owner) {
            this.kind = kind;
            this.owner = owner;
        }

        public void releaseOutputBuffer(SubtitleOutputBuffer buffer) {
            buffer.clear();
            ((app.decoder.DecoderPipeline) owner).freeOutputBuffers.addFirst(buffer);
        }
    }

    public void release() {
        owner.releaseOutputBuffer(this);
    }
}
