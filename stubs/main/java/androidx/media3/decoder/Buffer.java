package androidx.media3.decoder;

/** Stand-in for the media engine's Buffer: its flags and its time; clear() clears the flags. */
public class Buffer {
    public int flags;
    public long timeUs;

    public final void addFlag(int flag) {
        flags |= flag;
    }

    public final boolean getFlag(int flag) {
        return (flags & flag) == flag;
    }

    public void clear() {
        flags = 0;
    }
}
