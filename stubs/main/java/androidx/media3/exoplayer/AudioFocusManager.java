package androidx.media3.exoplayer;

import androidx.media3.common.AudioAttributes;

/**
 * Stand-in for the media engine's AudioFocusManager: playerControl holds the player, and
 * audioAttributes the attributes it plays with.
 */
public class AudioFocusManager {
    public PlayerControl playerControl;
    public AudioAttributes audioAttributes;
    public int state;
    public boolean focusAbandoned;

    public static final class PlayerControl {
        public ExoPlayerImpl player;
    }

    /** Stand-in for the manager's listener of the platform's focus changes. */
    public static final class AudioFocusListener {
        public final AudioFocusManager focusManager;

        public AudioFocusListener(AudioFocusManager focusManager) {
            this.focusManager = focusManager;
        }
    }

    public void abandonAudioFocus() {
        focusAbandoned = true;
    }

    public void setAudioFocusState(int state) {
        this.state = state;
    }
}
