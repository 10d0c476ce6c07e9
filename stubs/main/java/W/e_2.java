package W;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media engine's analytics collector: n tracks the media period queue, q is the
 * player, and each load event is recorded by name and window index.
 */
public class e_2 {
    public final E1.e_2 n = new E1.e_2();
    public O.h_2 q;
    public final List<String> events = new ArrayList<>();

    public void v(int windowIndex, h0.D_2 mediaPeriodId, h0.v_2 loadEventInfo, h0.A_2 mediaLoadData) {
        events.add("loadStarted " + windowIndex);
    }

    public void C(int windowIndex, h0.D_2 mediaPeriodId, h0.v_2 loadEventInfo, h0.A_2 mediaLoadData) {
        events.add("loadCompleted " + windowIndex);
    }

    public void x(int windowIndex, h0.D_2 mediaPeriodId, h0.v_2 loadEventInfo, h0.A_2 mediaLoadData) {
        events.add("loadCanceled " + windowIndex);
    }

    public void E(int windowIndex, h0.D_2 mediaPeriodId, h0.v_2 loadEventInfo, h0.A_2 mediaLoadData,
                  IOException error, boolean wasCanceled) {
        events.add("loadError " + windowIndex + " " + error.getMessage() + " " + wasCanceled);
    }
}
