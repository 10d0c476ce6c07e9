/*
 * Starts the app through the Dart-side driver and checks the result. It expects seven attached
 * plugins and ten message handlers, with the activity handed to the reader-controls and installer
 * plugins, and the refresh-rate controller running until the activity pauses.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.bridge.InstallerPlugin;
import app.bridge.ReaderControlsPlugin;

public class StartTest extends AppTest {
    @Test
    public void startAttachesThePluginsAndAnswersLocalTools() {
        assertEquals(7, dart.activity.getFlutterEngine().plugins.attached.size());
        assertEquals(10, dart.messenger.handlers.size());
        for (Object plugin : dart.activity.getFlutterEngine().plugins.attached) {
            if (plugin instanceof ReaderControlsPlugin) assertSame(dart.activity, ((ReaderControlsPlugin) plugin).activity);
            if (plugin instanceof InstallerPlugin) assertSame(dart.activity, ((InstallerPlugin) plugin).activity);
        }
        assertTrue(dart.activity.getRefreshRateController().getActive());

        // A call that succeeds with null yields a null value. An unknown method comes back as the
        // null envelope, which Reply reads as not implemented.
        assertNull(dart.call("local_tools", "keepScreenOn", true).value);
        assertEquals(true, dart.call("local_tools", "getKeepScreenOn", null).value);
        assertTrue(dart.call("local_tools", "noSuchMethod", null).notImplemented);

        // Pausing the activity is what stops the refresh-rate controller.
        dart.controller.pause();
        assertFalse(dart.activity.getRefreshRateController().getActive());
    }
}
