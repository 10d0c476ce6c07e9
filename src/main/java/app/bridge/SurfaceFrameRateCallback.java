/*
 * Keeps a SurfaceView's requested frame rate applied across surface recreation. It registers
 * itself for the holder's events, remembers the last requested rate, and reapplies it when the
 * surface is created or changed. state.value caches the rate applied to the current surface as a
 * Float, or is null when none is known.
 */
package app.bridge;

import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import common.SurfaceApi;
import compat.SurfaceApi31;
import state.StateHolder;
import kotlin.jvm.internal.Intrinsics;

/**
 * Applies a frame rate to the view's surface. It caches the last applied value so that repeating
 * the same value does nothing, until the surface is recreated or an apply fails.
 */
public final class SurfaceFrameRateCallback implements SurfaceHolder.Callback {
    /**
     * Last requested rate. It is 0 until the first applyFrameRate call, so a surface created
     * earlier gets 0 applied.
     */
    public float frameRate;
    public final SurfaceView surfaceView;
    public final StateHolder state;

    public SurfaceFrameRateCallback(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.state = new StateHolder(18, false);
        // Registering here means surface events can arrive before any rate is requested.
        surfaceView.getHolder().addCallback(this);
    }

    public final void applyFrameRate(float rate) {
        // Stored first, even when nothing is applied now, so surfaceCreated and surfaceChanged can
        // apply it later.
        this.frameRate = rate;
        Surface surface = this.surfaceView.getHolder().getSurface();
        // Below API 30 nothing is applied, and the rate is only remembered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        try {
            // An invalid surface cannot take a rate. Clearing the cache makes sure the next valid
            // surface gets it.
            if (!surface.isValid()) {
                state.value = null;
                return;
            }
            Float applied = (Float) state.value;
            // Applying 90 caches 90, and a second request for 90 is skipped. After
            // surfaceDestroyed the cache is null, so surfaceCreated applies 90 again.
            if (applied != null && applied.floatValue() == rate) {
                return;
            }
            // API 31 and later go through SurfaceApi31, and API 30 through SurfaceApi.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                SurfaceApi31.setFrameRate(surface, rate);
            } else {
                SurfaceApi.setFrameRate(surface, rate);
            }
            state.value = Float.valueOf(rate);
        } catch (IllegalStateException unused) {
            // A failed apply leaves nothing cached, so the next call tries again.
            state.value = null;
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        applyFrameRate(this.frameRate);
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        this.state.value = null;
        applyFrameRate(this.frameRate);
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The old surface is gone, so its cached rate no longer describes any surface.
        this.state.value = null;
    }
}
