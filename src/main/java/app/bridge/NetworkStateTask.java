/*
 * Applies a lost or available network event to the plugin's state on the handler thread. Kind 0
 * means lost, and any other kind means available.
 */
package app.bridge;

import android.net.Network;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.plugin.common.EventChannel;

public final class NetworkStateTask implements Runnable {
    public final int kind;
    public final Network network;
    public final NetworkStatusPlugin plugin;
    public final EventChannel.EventSink sink;

    public NetworkStateTask(NetworkStatusPlugin plugin, EventChannel.EventSink sink, Network network, int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.sink = sink;
        this.network = network;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Losing a network other than the active one is ignored, as the default network
                // may already have changed.
                if (plugin.sink == this.sink && Intrinsics.areEqual(plugin.activeNetwork, this.network)) {
                    plugin.activeNetwork = null;
                    plugin.capabilities = null;
                    plugin.blocked = false;
                    plugin.emitStatus("offline");
                    return;
                }
                return;
            // A newly available network becomes active at once, even if another was active.
            // Capabilities and blocked are cleared, so the status stays checking until new
            // capabilities arrive.
            default:
                if (plugin.sink == this.sink) {
                    plugin.activeNetwork = this.network;
                    plugin.capabilities = null;
                    plugin.blocked = false;
                    plugin.emitStatus("checking");
                    return;
                }
                return;
        }
    }
}
