package compat;

import android.view.Surface;

/** Surface.setFrameRate in its API 31 form, changing the rate only when that is seamless. */
public final class SurfaceApi31 {
    private SurfaceApi31() {
    }

    public static void setFrameRate(Surface surface, float rate) {
        surface.setFrameRate(rate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT, Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS);
    }
}
