package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

/** Stand-in for the Flutter embedding's FlutterPlugin. */
public interface FlutterPlugin {
    /** Stand-in for the Flutter embedding's FlutterPluginBinding. */
    final class FlutterPluginBinding {
        /**
         * Only context and messenger here; the real binding also holds the engine.
         */
        public final Context applicationContext;
        public final BinaryMessenger binaryMessenger;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
        }
    }

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);
}
