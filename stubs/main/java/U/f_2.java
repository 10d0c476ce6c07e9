package U;

/** Stand-in for the media engine's Buffer: its flags and its time q; e() clears the flags. */
public class f_2 {
    public int flags;
    public long q;

    public final void a(int flag) {
        flags |= flag;
    }

    public final boolean c(int flag) {
        return (flags & flag) == flag;
    }

    public void e() {
        flags = 0;
    }
}
