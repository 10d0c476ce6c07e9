/*
 * Runs one of two deferred callbacks chosen by kind. Kind 0 applies an Android audio focus change
 * to the focus manager of an AudioFocusManager.AudioFocusListener and to its player. Any other
 * kind forwards a system UI visibility change to a Flutter method channel. The constructor only
 * stores its arguments, so what source and focusChangeType hold depends on kind.
 */
package app.tasks;

import android.media.AudioManager;
import android.view.View;

import java.util.Arrays;
import android.util.Pair;
import androidx.media3.exoplayer.AudioFocusManager;
import androidx.media3.exoplayer.ExoPlayerImpl;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.SystemUiVisibilityListener;
import androidx.media3.common.util.Log;

/** Task that reports an audio focus change or a system UI visibility change. */
public final class AudioFocusRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0 for audio focus, any other value for system UI visibility;
     * source must have the type that branch casts to, or run() throws ClassCastException.
     */
    public final int kind;
    public final Object source;
    public final int focusChangeType;

    /**
     * @param focusChangeType The type of focus change, or the system UI visibility flags.
     */
    public AudioFocusRunnable(int focusChangeType, int kind, Object source) {
        this.kind = kind;
        this.source = source;
        this.focusChangeType = focusChangeType;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AudioFocusManager focusManager = ((AudioFocusManager.AudioFocusListener) source).focusManager;
                int focusChange = focusChangeType;
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                        // Only AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK with no audio attributes, or
                        // with a content type other than 1, takes this early return: the state
                        // becomes 4 and the player is left alone. A plain transient loss, or a
                        // duck loss whose content type is 1, falls through to the player update
                        // and state 3 below.
                        if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                                && (focusManager.audioAttributes == null || focusManager.audioAttributes.contentType != 1)) {
                            focusManager.setAudioFocusState(4);
                            return;
                        }
                        // playerControl may be null, in which case only the focus state changes.
                        if (focusManager.playerControl != null) {
                            ExoPlayerImpl player = focusManager.playerControl.player;
                            player.updatePlayWhenReady(0, 1, player.getPlaybackSuppressionReason());
                        }

                        focusManager.setAudioFocusState(3);
                        return;
                    }
                    case AudioManager.AUDIOFOCUS_LOSS: {
                        if (focusManager.playerControl != null) {
                            ExoPlayerImpl player = focusManager.playerControl.player;
                            // A permanent loss passes -1 where a transient loss passes 0, and
                            // focus is abandoned before the state is set to 1.
                            player.updatePlayWhenReady(-1, 2, player.getPlaybackSuppressionReason());
                        }

                        focusManager.abandonAudioFocus();
                        focusManager.setAudioFocusState(1);
                        return;
                    }
                    case AudioManager.AUDIOFOCUS_GAIN: {
                        // On gain the state is set before the player is told, the reverse of the
                        // order in both loss branches.
                        focusManager.setAudioFocusState(2);
                        if (focusManager.playerControl != null) {
                            ExoPlayerImpl player = focusManager.playerControl.player;
                            player.updatePlayWhenReady(1, 1, player.getPlaybackSuppressionReason());
                        }

                        return;
                    }
                    default:
                        // Any other focus change type is only logged.
                        Log.w("AudioFocusManager", "Unknown focus change type: " + focusChange);
                }

                return;
            }
            default: {
                Pair platformChannel = (Pair) ((SystemUiVisibilityListener) source).plugin.second;
                int type = focusChangeType;
                // A clear SYSTEM_UI_FLAG_FULLSCREEN bit sends [true] and a set bit sends [false],
                // with no reply callback; flags of 0, for example, send [true].
                if ((type & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    ((MethodChannel) platformChannel.first).invokeMethod("SystemChrome.systemUIChange",
                            Arrays.asList(new Boolean[]{true}), null);
                } else {
                    ((MethodChannel) platformChannel.first).invokeMethod("SystemChrome.systemUIChange",
                            Arrays.asList(new Boolean[]{false}), null);
                }
                return;
            }
        }
    }
}
