package io.flutter.plugin.platform;

/** Stand-in for the embedding's platform plugin: b holds its channel holder. */
public final class c_2 {
    public final A0.d_2 b;

    public c_2(A0.d_2 b) {
        this.b = b;
    }
}
