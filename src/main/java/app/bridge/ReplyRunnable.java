/*
 * Delivers value to a Flutter result when run, suited to posting through a Handler; every mode
 * calls onSuccess with the same value.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

public record ReplyRunnable(MethodChannel.Result result, Object value, int mode) implements Runnable {
    @Override
    public void run() {
        switch (mode) {
            case 0:
                result.onSuccess(value);
                break;
            default:
                result.onSuccess(value);
                break;
        }
    }
}
