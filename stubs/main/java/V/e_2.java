package V;

/** Stand-in for the media engine's audio focus listener: l is its AudioFocusManager. */
public final class e_2 {
    public final f_2 l;

    public e_2(f_2 l) {
        this.l = l;
    }
}
