package O;

/** Stand-in for the media engine's AudioAttributes: a() gives the holder of the platform attributes l. */
public final class f_2 {
    public final Object l;

    public f_2(android.media.AudioAttributes platform) {
        this.l = platform;
    }

    public f_2 a() {
        return this;
    }
}
