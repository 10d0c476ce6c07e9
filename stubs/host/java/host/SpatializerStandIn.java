package host;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.Spatializer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's spatializer, for the engine example and its tests (a Robolectric
 * shadow): it spatializes 5.1, 7.1 and 7.1.4 audio, and nothing else.
 */
@Implements(Spatializer.class)
public class SpatializerStandIn {
    @Implementation
    protected boolean canBeSpatialized(AudioAttributes attributes, AudioFormat format) {
        int mask = format.getChannelMask();
        return mask == AudioFormat.CHANNEL_OUT_5POINT1 || mask == AudioFormat.CHANNEL_OUT_7POINT1_SURROUND
                || mask == AudioFormat.CHANNEL_OUT_7POINT1POINT4;
    }
}
