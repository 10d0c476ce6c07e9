package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Stand-in for the Flutter embedding's FlutterActivity: shows a FlutterView holding a
 * FlutterSurfaceView, makes the engine, attaches itself to it, lets configureFlutterEngine add
 * plugins, and forwards activity results to the binding's listeners.
 */
public class FlutterActivity extends Activity {
    public FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterView view = new FlutterView(this);
        view.addView(new FlutterSurfaceView(this));
        setContentView(view);
        flutterEngine = new FlutterEngine(this);
        flutterEngine.attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    /**
     * The body is empty, so no plugins are registered unless a subclass adds them; the real
     * FlutterActivity registers the app's generated plugins here by default.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterEngine.activityBinding == null) {
            return;
        }
        for (PluginRegistry.ActivityResultListener listener : new java.util.ArrayList<>(flutterEngine.activityBinding.onActivityResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
