package E1;

import android.app.Activity;

import java.util.HashSet;

/** Stand-in for the Flutter embedding's activity binding: the activity and its result listeners. */
public final class ActivityBindingImpl implements L1.ActivityPluginBinding {
    public final Activity activity;
    public final HashSet<O1.ActivityResultListener> onActivityResultListeners = new HashSet<>();

    public ActivityBindingImpl(Activity activity) {
        this.activity = activity;
    }
}
