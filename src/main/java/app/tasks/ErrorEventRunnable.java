/*
 * Delivers one load-error event to a listener when run. With kind 0, firstArg is a Pair whose
 * second element is a MediaSourceList, secondArg is a Pair of window index and MediaPeriodId, and
 * the list's eventListener receives the error. With any other kind, firstArg is an EventDispatcher
 * that supplies the window index and period id, and secondArg is the listener that is called.
 */
package app.tasks;

import android.util.Pair;

import java.io.IOException;
import androidx.media3.exoplayer.MediaSourceList;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

public final class ErrorEventRunnable implements Runnable {
    public final Object firstArg, secondArg;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;
    public final IOException error;
    public final boolean wasCanceled;
    public final int kind;

    public ErrorEventRunnable(Object firstArg, Object secondArg, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                       IOException error, boolean wasCanceled, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
        this.error = error;
        this.wasCanceled = wasCanceled;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Pair holder = (Pair) firstArg;
                Pair pair = (Pair) secondArg;

                ((MediaSourceList) holder.second).eventListener.onLoadError((Integer) pair.first, (MediaSource.MediaPeriodId) pair.second, loadEventInfo, mediaLoadData, error, wasCanceled);
                return;
            }
            default: {
                MediaSourceEventListener.EventDispatcher owner = (MediaSourceEventListener.EventDispatcher) firstArg;
                MediaSourceEventListener target = (MediaSourceEventListener) secondArg;
                target.onLoadError(owner.windowIndex, owner.mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled);
                return;
            }
        }
    }
}
