package host;

import android.view.SurfaceView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/**
 * Lets the platform's own SurfaceView run, for runs and tests, in place of Robolectric's shadow,
 * whose holder has no surface, which a device's never lacks; it shadows no method of its own.
 */
@Implements(SurfaceView.class)
public class RealSurfaceView extends ShadowView {
}
