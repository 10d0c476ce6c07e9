package events;

import android.net.NetworkCapabilities;

import java.util.LinkedHashMap;
import java.util.Map;

import app.bridge.ApkInstallAction;
import app.bridge.InstallerPlugin;
import app.bridge.NetworkStatusPlugin;
import app.bridge.VerifiedUpdate;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Runs on the main thread. Kind 1 answers an installer task: the verified update for "inspect",
 * else the installer opened for it. Kind 2 applies changed network capabilities.
 */
public final class NetworkTask implements Runnable {
    public final Object plugin;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public NetworkTask(Object plugin, Object first, Object second, Object third, int kind) {
        this.plugin = plugin;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            InstallerPlugin installer = (InstallerPlugin) plugin;
            MethodChannel.Result result = (MethodChannel.Result) second;
            VerifiedUpdate update = (VerifiedUpdate) third;
            // A reply after detach is dropped, as for failures.
            if (!installer.attached) {
                return;
            }
            if ("inspect".equals(((MethodCall) first).method)) {
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("path", update.file.getPath());
                reply.put("version", update.version);
                reply.put("build", update.build);
                result.onSuccess(reply);
            } else {
                installer.runOnActivity(result, new ApkInstallAction(installer, result, update));
            }
            return;
        }
        NetworkStatusPlugin status = (NetworkStatusPlugin) plugin;
        // Ignored when the listener was replaced or the network is no longer tracked.
        if (status.sink != first || !Intrinsics.areEqual(status.activeNetwork, second)) {
            return;
        }
        status.capabilities = (NetworkCapabilities) third;
        status.emitStatus(NetworkStatusPlugin.statusFor(status.capabilities, status.blocked));
    }
}
