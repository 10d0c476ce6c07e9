package D1;

/** Stand-in for the media engine's owner callback; kind 4 hands a released output buffer back to its DecoderPipeline's pool. */
public final class A_2 {
    public final int kind;
    public final Object owner;

    public A_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public void a(M0.c_2 buffer) {
        buffer.e();
        ((app.decoder.DecoderPipeline) owner).freeOutputBuffers.addFirst(buffer);
    }
}
