/*
 * Drives the reader_controls, network_status/network_events and refresh-rate code through the dart
 * harness inherited from AppTest, and checks window attributes, emitted events and view frame
 * rates. Brightness is set and then reset in three ways: an explicit reset, detaching the engine,
 * and removing the plugin. Network state is switched with Device.network, and dart.idle is called
 * between changes. The collected event list is then compared with the expected sequence. The
 * refresh-rate test forces the static SDK level to reach its branches and restores it in finally.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.bridge.ReaderControlsPlugin;
import app.bridge.RefreshRateController;
import host.Device;

public class DisplayAndNetworkTest extends AppTest {
    /**
     * Reads the live window's screenBrightness. A value of -1 is WindowManager's "no override"
     * value, which every reset path must leave behind.
     */
    float brightness() {
        return dart.activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void brightnessIsSetWithinRangeAndResetWhenThePageOrEngineGoes() {
        assertEquals(null, dart.call("reader_controls", "setBrightness", 0.4).code);
        assertEquals(0.4f, brightness(), 0f);
        // 0.4 and 0.7 are accepted, but 1.5 lies outside the accepted range and comes back with
        // error code "brightness".
        assertEquals("brightness", dart.call("reader_controls", "setBrightness", 1.5).code);
        assertEquals(null, dart.call("reader_controls", "resetBrightness", null).code);
        assertEquals(-1f, brightness(), 0f);

        dart.call("reader_controls", "setBrightness", 0.7);
        // Detaching the engine from the activity must clear the override without any reset call.
        // Later calls fail with NO_ACTIVITY because there is no page to act on.
        dart.activity.getFlutterEngine().detachFromActivity();
        assertEquals(-1f, brightness(), 0f);
        assertEquals("NO_ACTIVITY", dart.call("reader_controls", "setBrightness", 0.7).code);

        dart.activity.getFlutterEngine().attachToActivity(dart.activity);
        dart.call("reader_controls", "setBrightness", 0.7);
        // Tears down only the ReaderControlsPlugin by calling its onDetachedFromEngine directly.
        // That path must also restore the window brightness.
        for (Object plugin : dart.activity.getFlutterEngine().plugins.attached) {
            if (plugin instanceof ReaderControlsPlugin) {
                ((ReaderControlsPlugin) plugin).onDetachedFromEngine(dart.activity.getFlutterEngine().binding);
            }
        }
        assertEquals(-1f, brightness(), 0f);
    }

    @Test
    public void networkEventsFollowTheDefaultNetwork() {
        // Before any Device.network call, the device reports offline.
        assertEquals("offline", dart.call("network_status", "status", null).value);
        Device.network(dart.activity, "online");
        assertEquals("online", dart.call("network_status", "status", null).value);
        // Subscribes to network_events. From here on, each state change of the default network is
        // expected as one entry in dart.events.
        dart.call("network_events", "listen", null);
        Device.network(dart.activity, "lost");
        dart.idle();
        // From no network: announced, then validated.
        Device.network(dart.activity, "online");
        dart.idle();
        // Sends onLost for ShadowNetwork 7 to every registered callback. Counting the expected
        // list below shows that this adds no entry.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(dart.activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(7));
        }
        dart.idle();
        Device.network(dart.activity, "checking");
        dart.idle();
        Device.network(dart.activity, "blocked");
        dart.idle();
        // The block lifts on the capabilities it was put on (checking); then the network is validated.
        Device.network(dart.activity, "online");
        dart.idle();
        // Traced: "online" is the first report after listen; "offline" comes from lost; "checking"
        // then "online" come from announce and validation. The onLost call adds nothing. Then come
        // "checking", "offline" when blocked, and "checking" then "online" as the block lifts.
        assertEquals(Arrays.asList("network_events \"online\"", "network_events \"offline\"", "network_events \"checking\"",
                "network_events \"online\"", "network_events \"checking\"", "network_events \"offline\"",
                "network_events \"checking\"", "network_events \"online\""), dart.events);
    }

    @Test
    public void theHighestRateAtTheCurrentResolutionIsAskedAndUndoneOnStop() {
        // The activity starts with a preferred rate of 120 and display mode id 0. The SDK level is
        // then forced to reach the mode-id and per-view frame-rate paths.
        RefreshRateController controller = dart.activity.getRefreshRateController();
        WindowManager.LayoutParams attributes = dart.activity.getWindow().getAttributes();
        assertEquals(120f, attributes.preferredRefreshRate, 0f);
        assertEquals(0, attributes.preferredDisplayModeId);

        View flutterView = ((ViewGroup) dart.activity.findViewById(android.R.id.content)).getChildAt(0);
        View surfaceView = ((ViewGroup) flutterView).getChildAt(0);
        float original = flutterView.getRequestedFrameRate();
        int sdk = Build.VERSION.SDK_INT;
        try {
            // At SDK level 33, the request is made through preferredDisplayModeId, which becomes
            // 1.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
            controller.applyBestRefreshRate();
            assertEquals(1, dart.activity.getWindow().getAttributes().preferredDisplayModeId);

            // At level 36, the rate of 120 is asked on both the Flutter view and its first child
            // surface view, and a frame-rate callback is kept for the surface view. stop must put
            // both views back to the rate they had before and empty the callback map.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 36);
            controller.applyBestRefreshRate();
            assertEquals(120f, flutterView.getRequestedFrameRate(), 0f);
            assertEquals(120f, surfaceView.getRequestedFrameRate(), 0f);
            assertTrue(controller.getFrameRateCallbacks().containsKey(surfaceView));
            controller.stop();
            assertEquals(original, flutterView.getRequestedFrameRate(), 0f);
            assertEquals(original, surfaceView.getRequestedFrameRate(), 0f);
            assertTrue(controller.getFrameRateCallbacks().isEmpty());
        } finally {
            // SDK_INT is a static field shared by every test in the process, so it is restored
            // even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
