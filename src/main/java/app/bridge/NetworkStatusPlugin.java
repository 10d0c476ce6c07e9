/*
 * Reports the device's connectivity to Flutter as a stream of status strings: online, offline,
 * checking or unknown. Listening on the event channel registers a default-network callback, reads
 * a snapshot of the active network and emits its status. Later events are posted back as tasks
 * that update activeNetwork, capabilities and blocked, then emit again. emitStatus sends only
 * changes. stopMonitoring runs on cancel, before every new listen and on detach; it unregisters
 * the callback and resets all that state. A separate method channel is served by a ChannelListener
 * of kind 22.
 */
package app.bridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import common.ChannelListener;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

public final class NetworkStatusPlugin implements FlutterPlugin, EventChannel.StreamHandler {
    public Network activeNetwork;
    public NetworkMonitorCallback callback;
    public NetworkCapabilities capabilities;
    public ConnectivityManager connectivityManager;
    public EventChannel eventChannel;
    public EventChannel.EventSink sink;
    public MethodChannel statusChannel;
    /**
     * Main-looper handler that NetworkMonitorCallback posts its tasks to.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean blocked = false;
    /**
     * The last status computed. It is updated even while no sink exists, so repeats are still
     * suppressed.
     */
    public String lastStatus = null;

    /**
     * blocked wins outright. Otherwise null capabilities give checking, a missing internet
     * capability gives offline, and internet gives online only when validated. For example,
     * INTERNET without VALIDATED, not blocked, gives checking.
     */
    public static String statusFor(NetworkCapabilities networkCapabilities, boolean blocked) {
        Boolean hasInternet = networkCapabilities != null ? Boolean.valueOf(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) : null;
        boolean validated = networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (blocked) {
            return "offline";
        }
        if (hasInternet != null) {
            if (!hasInternet.booleanValue()) {
                return "offline";
            }
            if (validated) {
                return "online";
            }
        }
        return "checking";
    }

    public final void emitStatus(String status) {
        // A null lastStatus, as after a reset, means the next status is always sent.
        if (!Intrinsics.areEqual(this.lastStatus, status)) {
            this.lastStatus = status;
            EventChannel.EventSink eventSink = this.sink;
            if (eventSink != null) {
                eventSink.success(status);
            }
        }
    }

    public final void stopMonitoring() {
        NetworkMonitorCallback networkMonitorCallback = this.callback;
        if (networkMonitorCallback != null) {
            // unregisterNetworkCallback throws IllegalArgumentException for a callback that is not
            // registered. That is ignored, so the reset below always happens.
            try {
                ConnectivityManager connectivityManager = this.connectivityManager;
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkMonitorCallback);
                }
            } catch (IllegalArgumentException unused) {
            }
        }
        this.callback = null;
        this.sink = null;
        this.activeNetwork = null;
        this.capabilities = null;
        // Clearing lastStatus makes the next listener receive its first status even when it equals
        // the last one sent.
        this.lastStatus = null;
        this.blocked = false;
    }

    @Override
    public final void onListen(EventChannel.EventSink sink) {
        // Clears any earlier registration, so at most one callback is active. sink is set only
        // afterwards, because stopMonitoring nulls it.
        stopMonitoring();
        this.sink = sink;
        ConnectivityManager connectivityManager = this.connectivityManager;
        // getSystemService may have returned null, and then the status is unknown.
        if (connectivityManager == null) {
            emitStatus("unknown");
            return;
        }
        NetworkMonitorCallback networkMonitorCallback = new NetworkMonitorCallback(this, sink);
        try {
            // Registered before the snapshot is read, so changes after registration reach the
            // plugin through the callback.
            connectivityManager.registerDefaultNetworkCallback(networkMonitorCallback);
            this.callback = networkMonitorCallback;
            Network activeNetwork = connectivityManager.getActiveNetwork();
            this.activeNetwork = activeNetwork;
            // Capabilities may be null here, which statusFor turns into checking.
            this.capabilities = activeNetwork != null ? connectivityManager.getNetworkCapabilities(activeNetwork) : null;
            emitStatus(activeNetwork == null ? "offline" : statusFor(this.capabilities, false));
        } catch (SecurityException unused) {
            // Registration or lookup was refused for lack of permission, so the listener gets
            // unknown instead of an error.
            emitStatus("unknown");
        }
    }

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Context applicationContext = binding.applicationContext;
        // May be null; onListen then reports unknown.
        this.connectivityManager = applicationContext.getSystemService(ConnectivityManager.class);
        BinaryMessenger binaryMessenger = binding.binaryMessenger;
        EventChannel eventChannel = new EventChannel(binaryMessenger, "org.example.wenku8/network_events");
        eventChannel.setStreamHandler(this);
        this.eventChannel = eventChannel;
        MethodChannel methodChannel = new MethodChannel(binaryMessenger, "org.example.wenku8/network_status");
        methodChannel.setMethodCallHandler(new ChannelListener(22, this));
        this.statusChannel = methodChannel;
    }

    @Override
    public final void onCancel() {
        stopMonitoring();
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Monitoring stops first, before the channels lose their handlers.
        stopMonitoring();
        EventChannel eventChannel = this.eventChannel;
        if (eventChannel != null) {
            eventChannel.setStreamHandler(null);
        }
        MethodChannel methodChannel = this.statusChannel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        this.eventChannel = null;
        this.statusChannel = null;
        this.connectivityManager = null;
    }
}
