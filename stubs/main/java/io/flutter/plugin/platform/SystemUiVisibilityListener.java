package io.flutter.plugin.platform;

import android.util.Pair;

/**
 * Stand-in for the embedding's platform plugin's system UI visibility listener: plugin holds the
 * platform plugin, whose second value is its platform channel.
 */
public final class SystemUiVisibilityListener {
    public final Pair plugin;

    public SystemUiVisibilityListener(Pair plugin) {
        this.plugin = plugin;
    }
}
