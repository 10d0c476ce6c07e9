package app.tasks;

import android.media.AudioManager;

import java.util.Arrays;

/** Task that reports an audio focus change or a system UI visibility change. */
public final class AudioFocusRunnable implements Runnable {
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
                V.f_2 focusManager = ((V.e_2) source).l;
                int focusChange = focusChangeType;
                switch (focusChange) {
                    case -3:
                    case -2: {
                        if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                                && (focusManager.d == null || focusManager.d.a != 1)) {
                            focusManager.c(4);
                            return;
                        }
                        if (focusManager.c != null) {
                            V.F_2 a = focusManager.c.a;
                            a.M(0, 1, a.x());
                        }

                        focusManager.c(3);
                        return;
                    }
                    case -1: {
                        if (focusManager.c != null) {
                            V.F_2 a = focusManager.c.a;
                            a.M(-1, 2, a.x());
                        }

                        focusManager.a();
                        focusManager.c(1);
                        return;
                    }
                    case 1: {
                        focusManager.c(2);
                        if (focusManager.c != null) {
                            V.F_2 a = focusManager.c.a;
                            a.M(1, 1, a.x());
                        }

                        return;
                    }
                    default:
                        // Any other focus change type is only logged.
                        util.Log.w("AudioFocusManager", "Unknown focus change type: " + focusChange);
                }

                return;
            }
            default: {
                A0.d_2 holder = (A0.d_2) ((io.flutter.plugin.platform.c_2) source).b.m;
                int type = focusChangeType;
                if ((type & 4) == 0) {
                    ((B1.MethodChannel) holder.l).invokeMethod("SystemChrome.systemUIChange",
                            Arrays.asList(new Boolean[]{true}), null);
                } else {
                    ((B1.MethodChannel) holder.l).invokeMethod("SystemChrome.systemUIChange",
                            Arrays.asList(new Boolean[]{false}), null);
                }
                return;
            }
        }
    }
}
