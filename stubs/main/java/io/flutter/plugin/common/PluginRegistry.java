package io.flutter.plugin.common;

import android.content.Intent;

/** Stand-in for the Flutter embedding's PluginRegistry, for its ActivityResultListener. */
public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
