package app.bridge;

import app.channel.ResultHandler;

public record ReplyRunnable(ResultHandler result, String value, int mode) implements Runnable {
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
