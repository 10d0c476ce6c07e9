package h0;

import java.io.IOException;

/** Stand-in for the media engine's MediaSourceEventListener: D a format change, E a load error. */
public interface I_2 {
    void D(int windowIndex, D_2 mediaPeriodId, A_2 mediaLoadData);

    void E(int windowIndex, D_2 mediaPeriodId, v_2 loadEventInfo, A_2 mediaLoadData, IOException error,
           boolean wasCanceled);
}
