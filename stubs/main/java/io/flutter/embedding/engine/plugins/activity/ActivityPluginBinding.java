package io.flutter.embedding.engine.plugins.activity;

/** Stand-in for the Flutter embedding's ActivityPluginBinding; ActivityBindingImpl implements it. */
public interface ActivityPluginBinding {
}
