/*
 * Creates the threads for the plugin's single-thread executor, each named wenku-system-speech and
 * marked daemon.
 */
package app.bridge;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "wenku-system-speech");
        thread.setDaemon(true);
        return thread;
    }
}
