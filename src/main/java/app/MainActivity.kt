/*
 * Adds the app's method-channel plugins to the Flutter engine once it is configured, and ties a
 * refresh-rate controller to the foreground lifetime: started after each resume, stopped before
 * each pause.
 */
package app

import app.bridge.CloudSourcesPlugin
import app.bridge.CustomSpeechPlugin
import app.bridge.InstallerPlugin
import app.bridge.NetworkStatusPlugin
import app.bridge.ReaderControlsPlugin
import app.bridge.RefreshRateController
import app.bridge.SystemSpeechPlugin
import app.bridge.WenkuPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/** The app's start: the engine gets the seven plugins, and the refresh rate is raised while resumed. */
class MainActivity : FlutterActivity() {
    /**
     * Built on first access, at the first onResume when the activity already exists, then reused
     * across every later resume and pause.
     */
    val refreshRateController by lazy { RefreshRateController(this) }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(WenkuPlugin())
        flutterEngine.plugins.add(SystemSpeechPlugin())
        flutterEngine.plugins.add(CustomSpeechPlugin())
        flutterEngine.plugins.add(CloudSourcesPlugin())
        flutterEngine.plugins.add(InstallerPlugin())
        flutterEngine.plugins.add(NetworkStatusPlugin())
        flutterEngine.plugins.add(ReaderControlsPlugin())
    }

    override fun onResume() {
        super.onResume()
        refreshRateController.start()
    }

    override fun onPause() {
        // Stop runs before the superclass pause, mirroring onResume, where start runs after the
        // superclass resume.
        refreshRateController.stop()
        super.onPause()
    }
}
