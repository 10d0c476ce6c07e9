/*
 * Receives default-network events from ConnectivityManager and turns each one into a task posted
 * to the plugin's main-looper handler, so the plugin's fields change only on that thread. Every
 * task carries the sink that was current when this callback was created. This lets a task ignore
 * events left over from an earlier listen session once onListen has installed a new sink.
 */
package app.bridge;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import events.NetworkTask;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.plugin.common.EventChannel;

public final class NetworkMonitorCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkStatusPlugin plugin;
    public final EventChannel.EventSink sink;

    public NetworkMonitorCallback(NetworkStatusPlugin plugin, EventChannel.EventSink sink) {
        this.plugin = plugin;
        this.sink = sink;
    }

    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // Kind 1 selects the available branch of NetworkStateTask.
        this.plugin.handler.post(new NetworkStateTask(this.plugin, this.sink, network, 1));
    }

    public final void onBlockedStatusChanged(Network network, boolean blocked) {
        Intrinsics.checkNotNullParameter(network, "network");
        this.plugin.handler.post(new NetworkBlockedTask(this.plugin, this.sink, network, blocked));
    }

    public final void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(caps, "caps");
        // Capabilities are passed to a NetworkTask of kind 2 with the same plugin, sink and
        // network.
        this.plugin.handler.post(new NetworkTask(this.plugin, this.sink, network, caps, 2));
    }

    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // Kind 0 selects the lost branch, which clears state only if this network is still the
        // active one.
        this.plugin.handler.post(new NetworkStateTask(this.plugin, this.sink, network, 0));
    }
}
