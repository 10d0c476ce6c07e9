package L1;

/** Stand-in for the Flutter embedding's ActivityPluginBinding; E1.ActivityBindingImpl implements it. */
public interface ActivityPluginBinding {
}
