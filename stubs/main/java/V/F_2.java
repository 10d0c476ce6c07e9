package V;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media engine's player: M records each play-when-ready command, x is the
 * playback suppression reason, t the current timeline.
 */
public class F_2 implements O.h_2 {
    public final List<int[]> commands = new ArrayList<>();
    public int suppressionReason;
    public O.V_2 timeline;

    public void M(int playWhenReady, int reason, int suppressionReason) {
        commands.add(new int[] {playWhenReady, reason, suppressionReason});
    }

    public int x() {
        return suppressionReason;
    }

    public O.V_2 t() {
        return timeline;
    }
}
