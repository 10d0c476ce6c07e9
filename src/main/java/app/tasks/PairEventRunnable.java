/*
 * Forwards one load lifecycle event, chosen by kind, to the DefaultAnalyticsCollector held by the
 * MediaSourceList in holder.second: 0 reports load started, 1 load completed and any other value
 * load canceled. In every branch, pair supplies the window index and MediaPeriodId, and the load
 * info and data are passed on unchanged.
 */
package app.tasks;

import android.util.Pair;
import androidx.media3.exoplayer.MediaSourceList;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;

public final class PairEventRunnable implements Runnable {
    public final int kind;
    public final Pair holder;
    public final Pair pair;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;

    /**
     * Only stores references; the casts happen in run(), so wrong element types show up there as
     * ClassCastException.
     */
    public PairEventRunnable(Pair holder, Pair pair, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.pair = pair;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DefaultAnalyticsCollector eventListener = ((MediaSourceList) holder.second).eventListener;
                // pair.first is unboxed from Integer, so a null there throws NullPointerException
                // in every branch.
                eventListener.onLoadStarted((Integer) pair.first, (MediaSource.MediaPeriodId) pair.second, loadEventInfo, mediaLoadData);
                return;
            }
            case 1: {
                DefaultAnalyticsCollector eventListener = ((MediaSourceList) holder.second).eventListener;
                eventListener.onLoadCompleted((Integer) pair.first, (MediaSource.MediaPeriodId) pair.second, loadEventInfo, mediaLoadData);
                return;
            }
            default: {
                DefaultAnalyticsCollector eventListener = ((MediaSourceList) holder.second).eventListener;
                eventListener.onLoadCanceled((Integer) pair.first, (MediaSource.MediaPeriodId) pair.second, loadEventInfo, mediaLoadData);
                return;
            }
        }
    }
}
