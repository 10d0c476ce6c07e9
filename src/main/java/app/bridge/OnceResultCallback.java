package app.bridge;

import app.tasks.TaskRunnable;

/**
 * Answers a channel result at most once. Success, not-implemented and error each check and set the
 * shared request flag first. They then free the plugin's active slot and synthesis timeout before
 * passing the answer on.
 */
public final class OnceResultCallback implements O1.o_2 {
    public final h2.m_2 state;
    public final SystemSpeechPlugin plugin;
    public final String requestId;
    public final N1.l_2 result;

    public OnceResultCallback(h2.m_2 state, SystemSpeechPlugin plugin, String requestId, N1.l_2 result) {
        this.state = state;
        this.plugin = plugin;
        this.requestId = requestId;
        this.result = result;
    }

    @Override
    public final void a(Object obj) {
        // The success action is built before the check but runs only on the first answer.
        g2.a_2 action = new CloudSyncTask(4, result, obj);
        h2.m_2 requestState = this.state;
        if (!requestState.k) {
            requestState.k = true;
            SystemSpeechPlugin systemSpeechPlugin = this.plugin;
            // The active slot is cleared only while it still holds this request id, so a late
            // answer cannot free a newer request.
            if (h2.h_2.a(systemSpeechPlugin.activeRequestId, this.requestId)) {
                systemSpeechPlugin.activeRequestId = null;
                systemSpeechPlugin.activeResult = null;
            }
            TaskRunnable taskRunnable = systemSpeechPlugin.synthTimeout;
            if (taskRunnable != null) {
                systemSpeechPlugin.handler.removeCallbacks(taskRunnable);
            }
            systemSpeechPlugin.synthTimeout = null;
            action.e();
        }
    }

    @Override
    public final void b() {
        h2.m_2 requestState = this.state;
        if (!requestState.k) {
            requestState.k = true;
            SystemSpeechPlugin systemSpeechPlugin = this.plugin;
            if (h2.h_2.a(systemSpeechPlugin.activeRequestId, this.requestId)) {
                systemSpeechPlugin.activeRequestId = null;
                systemSpeechPlugin.activeResult = null;
            }
            TaskRunnable taskRunnable = systemSpeechPlugin.synthTimeout;
            if (taskRunnable != null) {
                systemSpeechPlugin.handler.removeCallbacks(taskRunnable);
            }
            systemSpeechPlugin.synthTimeout = null;
            // Any answer after the first, such as a timeout firing after cancel, is ignored.
            this.result.b();
        }
    }

    @Override
    public final void c(String code, String message, Object details) {
        h2.h_2.e(code, "code");
        h2.m_2 requestState = this.state;
        if (!requestState.k) {
            requestState.k = true;
            SystemSpeechPlugin systemSpeechPlugin = this.plugin;
            if (h2.h_2.a(systemSpeechPlugin.activeRequestId, this.requestId)) {
                systemSpeechPlugin.activeRequestId = null;
                systemSpeechPlugin.activeResult = null;
            }
            TaskRunnable taskRunnable = systemSpeechPlugin.synthTimeout;
            if (taskRunnable != null) {
                systemSpeechPlugin.handler.removeCallbacks(taskRunnable);
            }
            systemSpeechPlugin.synthTimeout = null;
            this.result.c(code, message, details);
        }
    }
}
