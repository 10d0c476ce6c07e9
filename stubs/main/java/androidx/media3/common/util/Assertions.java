/*
 * Both checks always run here, while media3 skips them when MediaLibraryInfo.ASSERTIONS_ENABLED is
 * false.
 */
package androidx.media3.common.util;

/** Stand-in for the media engine's Assertions. */
public final class Assertions {
    private Assertions() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
