package app.bridge;

import N1.ResultHandler;

public record ReplyRunnable(ResultHandler result, Object value, int mode) implements Runnable {
    @Override
    public void run() {
        // Every mode sends value as a success; mode does not change the reply.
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
