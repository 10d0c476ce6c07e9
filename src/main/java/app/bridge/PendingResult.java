/*
 * A value holder whose equality and hash code depend on both the method name and the result
 * object.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

/** Keeps the name of a pending method call together with its result. */
public final class PendingResult {
    public final String method;
    public final MethodChannel.Result result;

    public PendingResult(String method, MethodChannel.Result result) {
        this.method = method;
        this.result = result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingResult)) {
            return false;
        }
        PendingResult pending = (PendingResult) other;
        return method.equals(pending.method) && result.equals(pending.result);
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the method hash plus the result hash, so equal pairs give equal
        // hashes; a null method or result throws NullPointerException here and in equals.
        return result.hashCode() + method.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Pending(method=" + method + ", result=" + result + ")";
    }
}
