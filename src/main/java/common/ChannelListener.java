/*
 * Dispatches calls for two plugins through one handler class, chosen by kind. Kind 22 casts the
 * plugin to NetworkStatusPlugin and answers a one-off connectivity status. Any other kind casts it
 * to ReaderControlsPlugin and sets or resets the window's screen brightness. The kind and the
 * plugin object must match, or the cast throws.
 */
package common;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.WindowManager;

import app.bridge.NetworkStatusPlugin;
import app.bridge.ReaderControlsPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Method-call handler of two small channels: kind 22 answers network_status, kind 23 serves
 * reader_controls.
 */
public final class ChannelListener implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final Object plugin;

    public ChannelListener(int kind, Object plugin) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any kind other than 22 falls through to the reader-controls branch below.
        if (kind == 22) {
            if (!"status".equals(call.method)) {
                result.notImplemented();
                return;
            }
            // The current status, as the first event after listen would give it.
            ConnectivityManager manager = ((NetworkStatusPlugin) plugin).connectivityManager;
            if (manager == null) {
                result.onSuccess("unknown");
                return;
            }
            try {
                Network network = manager.getActiveNetwork();
                // No active network means offline; otherwise the capabilities are classified with
                // the blocked flag passed as false.
                result.onSuccess(network == null ? "offline" : NetworkStatusPlugin.statusFor(manager.getNetworkCapabilities(network), false));
            } catch (SecurityException e) {
                result.onSuccess("unknown");
            }
            return;
        }
        ReaderControlsPlugin controls = (ReaderControlsPlugin) plugin;
        if ("resetBrightness".equals(call.method)) {
            controls.resetBrightness();
            result.onSuccess(null);
            return;
        }
        if (!"setBrightness".equals(call.method)) {
            result.notImplemented();
            return;
        }
        Activity activity = controls.activity;
        if (activity == null || activity.getWindow() == null) {
            result.onError("NO_ACTIVITY", "请在阅读页面调整亮度", null);
            return;
        }
        // A non-number argument becomes NaN, which fails both comparisons below and is rejected,
        // as are 1.5 and -0.1; 0.0 and 1.0 are accepted.
        double value = call.arguments instanceof Number ? ((Number) call.arguments).doubleValue() : Double.NaN;
        if (!(value >= 0 && value <= 1)) {
            result.onError("brightness", "亮度须在 0 到 1 之间", null);
            return;
        }
        // The window attributes are read, changed and written back, since setAttributes is what
        // applies the new brightness; the flag then records that this window's brightness was
        // overridden.
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = (float) value;
        activity.getWindow().setAttributes(attributes);
        controls.brightnessOverridden = true;
        result.onSuccess(null);
    }
}
