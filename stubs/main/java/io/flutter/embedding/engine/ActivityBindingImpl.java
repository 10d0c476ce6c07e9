package io.flutter.embedding.engine;

import android.app.Activity;

import java.util.HashSet;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

/** Stand-in for the Flutter embedding's activity binding: the activity and its result listeners. */
public final class ActivityBindingImpl implements ActivityPluginBinding {
    public final Activity activity;
    public final HashSet<PluginRegistry.ActivityResultListener> onActivityResultListeners = new HashSet<>();

    public ActivityBindingImpl(Activity activity) {
        this.activity = activity;
    }
}
