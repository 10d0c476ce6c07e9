/*
 * Checks that cloud_sources and custom_speech write config strings to encrypted shared
 * preferences, read them back, remove them when null is written, and refuse oversized values and
 * unknown methods.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

public class SecureSettingsTest extends AppTest {
    @Test
    public void configsAreStoredEncryptedAndReadBackUntilRemoved() {
        assertNull(dart.call("cloud_sources", "write", "{\"dav\": 1}").code);
        String stored = dart.activity.getSharedPreferences("cloud_sources_secure", Context.MODE_PRIVATE).getString("config", "");
        // The stored value is two base64 parts joined by a colon and contains none of the
        // plaintext.
        assertTrue(stored.matches("[A-Za-z0-9+/=]+:[A-Za-z0-9+/=]+"));
        assertFalse(stored.contains("dav"));
        assertEquals("{\"dav\": 1}", dart.call("cloud_sources", "read", null).value);
        // Writing null removes the config, so read then returns null.
        assertNull(dart.call("cloud_sources", "write", null).code);
        assertNull(dart.call("cloud_sources", "read", null).value);

        assertNull(dart.call("custom_speech", "write", "{\"voice\": 2}").code);
        assertEquals("{\"voice\": 2}", dart.call("custom_speech", "read", null).value);
    }

    @Test
    public void oversizedConfigsAndUnknownMethodsAreRefused() {
        // cloud_sources refuses 65537 characters (64 KiB + 1), and custom_speech refuses 16385 (16
        // KiB + 1). An unknown method gets a "secure_storage" error from custom_speech but "not
        // implemented" from cloud_sources.
        assertEquals("secure_storage", dart.call("cloud_sources", "write", "x".repeat(65537)).code);
        assertEquals("secure_storage", dart.call("custom_speech", "write", "x".repeat(16385)).code);
        assertEquals("secure_storage", dart.call("custom_speech", "delete", null).code);
        assertTrue(dart.call("cloud_sources", "delete", null).notImplemented);
    }
}
