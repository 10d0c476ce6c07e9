package app.dispatch;

import app.bridge.DocumentRequest;
import app.channel.NativeMethodHandler;

/** The failure twin of TaskRunnable case 9: fails a document request that is still current. */
public record DispatchRunnable(int kind, NativeMethodHandler handler, DocumentRequest pending) implements Runnable {
    @Override
    public void run() {
        if (!handler.busy) {
            handler.pendingRequest = null;
            pending.result.onError("document", "Document could not be read or written", null);
        }
    }
}
