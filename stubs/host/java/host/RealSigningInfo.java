package host;

import android.content.pm.SigningInfo;

import org.robolectric.annotation.Implements;

/**
 * Lets the platform's own SigningInfo answer from its signing details, for runs and tests, in place
 * of Robolectric's shadow, which answers only what a test set on it; it shadows no method.
 */
@Implements(SigningInfo.class)
public class RealSigningInfo {
}
