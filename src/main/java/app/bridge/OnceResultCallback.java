/*
 * Wraps one synthesize request's channel result so that only the first completion reaches it.
 * onSuccess, notImplemented and onError all set the shared flag first; later calls do nothing. The
 * flag is also read by SynthesizeStarter, so a request that has already finished is treated as
 * cancelled. Each completion frees the plugin's active-request slot and removes the pending
 * synthesis timeout before forwarding.
 */
package app.bridge;

import app.tasks.TaskRunnable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function0;
import io.flutter.plugin.common.MethodChannel;

public final class OnceResultCallback implements MethodChannel.Result {
    public final Ref.BooleanRef state;
    public final SystemSpeechPlugin plugin;
    public final String requestId;
    public final MethodChannel.Result result;

    public OnceResultCallback(Ref.BooleanRef state, SystemSpeechPlugin plugin, String requestId, MethodChannel.Result result) {
        this.state = state;
        this.plugin = plugin;
        this.requestId = requestId;
        this.result = result;
    }

    @Override
    public final void onSuccess(Object obj) {
        // The forwarding of obj is wrapped as a Function0 here, but it runs only after the
        // once-only guard has passed.
        Function0 action = new CloudSyncTask(4, result, obj);
        // The flag is set before anything is forwarded. A call that re-enters while this
        // completion is still running then finds it already done.
        if (!state.element) {
            state.element = true;
            // The active slot is cleared only if it still holds this request id. This keeps
            // another request's slot intact.
            if (Intrinsics.areEqual(plugin.activeRequestId, this.requestId)) {
                plugin.activeRequestId = null;
                plugin.activeResult = null;
            }
            // Completion cancels the timeout so it cannot fire for a request that has already
            // ended.
            TaskRunnable taskRunnable = plugin.synthTimeout;
            if (taskRunnable != null) {
                plugin.handler.removeCallbacks(taskRunnable);
            }
            plugin.synthTimeout = null;
            action.invoke();
        }
    }

    @Override
    public final void notImplemented() {
        if (!state.element) {
            state.element = true;
            if (Intrinsics.areEqual(plugin.activeRequestId, this.requestId)) {
                plugin.activeRequestId = null;
                plugin.activeResult = null;
            }
            TaskRunnable taskRunnable = plugin.synthTimeout;
            if (taskRunnable != null) {
                plugin.handler.removeCallbacks(taskRunnable);
            }
            plugin.synthTimeout = null;
            this.result.notImplemented();
        }
    }

    @Override
    public final void onError(String code, String message, Object details) {
        // A null code makes the Kotlin null check throw before any state changes.
        Intrinsics.checkNotNullParameter(code, "code");
        if (!state.element) {
            state.element = true;
            if (Intrinsics.areEqual(plugin.activeRequestId, this.requestId)) {
                plugin.activeRequestId = null;
                plugin.activeResult = null;
            }
            TaskRunnable taskRunnable = plugin.synthTimeout;
            if (taskRunnable != null) {
                plugin.handler.removeCallbacks(taskRunnable);
            }
            plugin.synthTimeout = null;
            this.result.onError(code, message, details);
        }
    }
}
