package androidx.media3.exoplayer;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media engine's player: records each play-when-ready command, and answers its
 * playback suppression reason and current timeline.
 */
public class ExoPlayerImpl implements Player {
    public final List<int[]> commands = new ArrayList<>();
    public int suppressionReason;
    public Timeline timeline;

    public void updatePlayWhenReady(int playerCommand, int changeReason, int suppressionReason) {
        commands.add(new int[] {playerCommand, changeReason, suppressionReason});
    }

    public int getPlaybackSuppressionReason() {
        return suppressionReason;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }
}
