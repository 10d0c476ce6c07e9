/*
 * Wraps the API 30 frame-rate call; the frame-rate callback uses it only on API 30.
 */
package common;

import android.view.Surface;

/** Surface.setFrameRate in its API 30 form. */
public final class SurfaceApi {
    private SurfaceApi() {
    }

    public static void setFrameRate(Surface surface, float rate) {
        surface.setFrameRate(rate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
    }
}
