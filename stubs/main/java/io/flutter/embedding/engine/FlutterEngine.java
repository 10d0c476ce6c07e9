package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;

/**
 * Stand-in for the Flutter engine: plugins.add attaches a plugin to the engine and, while an
 * activity is attached, to it; dartExecutor is the messenger.
 */
public class FlutterEngine {
    public final DartExecutor dartExecutor = new DartExecutor();
    public final Plugins plugins = new Plugins();
    public final FlutterPlugin.FlutterPluginBinding binding;
    public ActivityBindingImpl activityBinding;

    public FlutterEngine(Context context) {
        binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor);
    }

    public final class Plugins {
        public final List<FlutterPlugin> attached = new ArrayList<>();

        /**
         * Adding the same plugin again attaches it a second time; the real engine's registry skips
         * a plugin class that is already registered and only logs a warning.
         */
        public void add(FlutterPlugin plugin) {
            attached.add(plugin);
            plugin.onAttachedToEngine(binding);
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void attachToActivity(Activity activity) {
        activityBinding = new ActivityBindingImpl(activity);
        for (FlutterPlugin plugin : plugins.attached) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins.attached) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activityBinding = null;
    }

    public void destroy() {
        if (activityBinding != null) {
            detachFromActivity();
        }
        for (FlutterPlugin plugin : plugins.attached) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.attached.clear();
    }
}
