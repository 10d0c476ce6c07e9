/*
 * Applies a blocked-status change for a network to the plugin's state on the handler thread, then
 * emits the status derived from it.
 */
package app.bridge;

import android.net.Network;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.plugin.common.EventChannel;

public final class NetworkBlockedTask implements Runnable {
    public final boolean blocked;
    public final Network network;
    public final NetworkStatusPlugin plugin;
    public final EventChannel.EventSink sink;

    public NetworkBlockedTask(NetworkStatusPlugin plugin, EventChannel.EventSink sink, Network network, boolean blocked) {
        this.plugin = plugin;
        this.sink = sink;
        this.network = network;
        this.blocked = blocked;
    }

    @Override
    public final void run() {
        // Drops stale events: either the listener has changed since the callback was registered,
        // or the network is no longer the active one.
        if (plugin.sink != this.sink || !Intrinsics.areEqual(plugin.activeNetwork, this.network)) {
            return;
        }
        plugin.blocked = this.blocked;
        // Recomputes with the current capabilities. Validated internet gives offline while blocked
        // is true, and online once it is false.
        plugin.emitStatus(NetworkStatusPlugin.statusFor(plugin.capabilities, this.blocked));
    }
}
