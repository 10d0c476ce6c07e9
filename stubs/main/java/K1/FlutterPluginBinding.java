package K1;

import android.content.Context;

/** Stand-in for the Flutter embedding's FlutterPluginBinding. */
public final class FlutterPluginBinding {
    public final Context applicationContext;
    public final O1.BinaryMessenger binaryMessenger;

    public FlutterPluginBinding(Context applicationContext, O1.BinaryMessenger binaryMessenger) {
        this.applicationContext = applicationContext;
        this.binaryMessenger = binaryMessenger;
    }
}
