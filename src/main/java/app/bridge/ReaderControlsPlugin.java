/*
 * Tracks the current activity so its window brightness can be restored, and serves a method
 * channel through a ChannelListener of kind 23. resetBrightness clears the brightnessOverridden
 * flag and hands the window back to the system brightness. It runs whenever the activity detaches,
 * including for configuration changes, and when the engine detaches, so no override outlives the
 * activity or the engine binding.
 */
package app.bridge;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import common.ChannelListener;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.embedding.engine.ActivityBindingImpl;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

public final class ReaderControlsPlugin implements FlutterPlugin, ActivityAware {
    /**
     * Null while no activity is attached.
     */
    public Activity activity;
    public MethodChannel channel;
    public boolean brightnessOverridden;
    public long timestamp;

    public final void resetBrightness() {
        Window window;
        this.brightnessOverridden = false;
        Activity activity = this.activity;
        // With no activity or window there is nothing to restore, but the flag has already been
        // cleared.
        if (activity == null || (window = activity.getWindow()) == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE returns brightness to the system setting. The edited attributes
        // take effect only through setAttributes.
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(attributes);
    }

    @Override
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Casts to ActivityBindingImpl to read its activity field, so any other binding type
        // throws ClassCastException.
        this.activity = ((ActivityBindingImpl) binding).activity;
    }

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = new MethodChannel(binding.binaryMessenger, "org.example.wenku8/reader_controls");
        methodChannel.setMethodCallHandler(new ChannelListener(23, this));
        this.channel = methodChannel;
    }

    @Override
    public final void onDetachedFromActivity() {
        resetBrightness();
        this.activity = null;
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        // A configuration change also resets brightness and drops the activity. Reattaching
        // restores the activity but not the override.
        onDetachedFromActivity();
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        resetBrightness();
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        this.channel = null;
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Reattaching after a configuration change is handled like a first attach.
        onAttachedToActivity(binding);
    }
}
