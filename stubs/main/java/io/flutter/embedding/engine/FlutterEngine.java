package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flutter engine: plugins.add attaches a plugin to the engine and, while an
 * activity is attached, to it; dartExecutor is the messenger.
 */
public class FlutterEngine {
    public final F1.b_2 dartExecutor = new F1.b_2();
    public final Plugins plugins = new Plugins();
    public final K1.FlutterPluginBinding binding;
    public E1.ActivityBindingImpl activityBinding;

    public FlutterEngine(Context context) {
        binding = new K1.FlutterPluginBinding(context.getApplicationContext(), dartExecutor);
    }

    public final class Plugins {
        public final List<K1.FlutterPlugin> attached = new ArrayList<>();

        public void add(K1.FlutterPlugin plugin) {
            attached.add(plugin);
            plugin.onAttachedToEngine(binding);
            if (activityBinding != null && plugin instanceof L1.ActivityAware) {
                ((L1.ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void attachToActivity(Activity activity) {
        activityBinding = new E1.ActivityBindingImpl(activity);
        for (K1.FlutterPlugin plugin : plugins.attached) {
            if (plugin instanceof L1.ActivityAware) {
                ((L1.ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void detachFromActivity() {
        for (K1.FlutterPlugin plugin : plugins.attached) {
            if (plugin instanceof L1.ActivityAware) {
                ((L1.ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activityBinding = null;
    }

    public void destroy() {
        if (activityBinding != null) {
            detachFromActivity();
        }
        for (K1.FlutterPlugin plugin : plugins.attached) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.attached.clear();
    }
}
