package V;

/**
 * Stand-in for the media engine's AudioFocusManager: c holds the player, d the audio attributes
 * (a is the content type, 1 for speech), c(state) sets the focus state and a() abandons focus.
 */
public class f_2 {
    public Listener c;
    public Attributes d;
    public int state;
    public boolean focusAbandoned;

    public static final class Listener {
        public F_2 a;
    }

    public static final class Attributes {
        public int a;
    }

    public void a() {
        focusAbandoned = true;
    }

    public void c(int state) {
        this.state = state;
    }
}
