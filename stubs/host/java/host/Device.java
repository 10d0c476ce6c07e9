package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.Display;

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

/**
 * Stand-in for the device's display and connectivity, for runs and tests, through Robolectric: the
 * display's modes, and a Wi-Fi network whose state changes fire the callbacks the system would.
 */
public final class Device {
    public static final Network WIFI = ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI);

    private Device() {
    }

    /** 60 and 120 Hz at the display's current resolution, and 90 Hz at another. */
    public static void displayModes(Context context) {
        Display.Mode mode = context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY).getMode();
        int width = mode.getPhysicalWidth();
        int height = mode.getPhysicalHeight();
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(mode.getModeId(), width, height, 60f),
                new Display.Mode(mode.getModeId() + 1, width, height, 120f), new Display.Mode(mode.getModeId() + 2, width * 2, height * 2, 90f));
    }

    /**
     * none or lost: no network; checking: Wi-Fi with internet; online: validated too; blocked: Wi-Fi blocked, until
     * checking, online, none or lost. The device's state changes first; then each registered callback hears of it as the
     * system tells it, a network that comes up being announced, and a block lifted, before its capabilities.
     */
    public static void network(Context context, String state) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // This stand-in fires the callbacks itself, in the system's order.
        connectivity.setNetworkCallbacksEnabled(false);
        boolean up = WIFI.equals(manager.getActiveNetwork());
        boolean blocked = up && manager.getActiveNetworkInfo().getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        switch (state) {
            case "none":
            case "lost":
                connectivity.setActiveNetworkInfo(null);
                break;
            case "online":
                shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                // Falls through: the network is up, with these capabilities.
            case "checking":
                connectivity.setActiveNetworkInfo(wifiInfo(NetworkInfo.DetailedState.CONNECTED));
                connectivity.setNetworkCapabilities(WIFI, capabilities);
                break;
            case "blocked":
                if (up) {
                    connectivity.setActiveNetworkInfo(wifiInfo(NetworkInfo.DetailedState.BLOCKED));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown network state " + state);
        }
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(connectivity.getNetworkCallbacks())) {
            if (state.equals("online") || state.equals("checking")) {
                if (!up) {
                    callback.onAvailable(WIFI);
                } else if (blocked) {
                    callback.onBlockedStatusChanged(WIFI, false);
                }
                callback.onCapabilitiesChanged(WIFI, capabilities);
            } else if (up && state.equals("blocked")) {
                callback.onBlockedStatusChanged(WIFI, true);
            } else if (up) {
                callback.onLost(WIFI);
            }
        }
    }

    /** A connected Wi-Fi network's info, in the given detailed state. */
    private static NetworkInfo wifiInfo(NetworkInfo.DetailedState detailedState) {
        return ShadowNetworkInfo.newInstance(detailedState, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    }
}
