/*
 * Delivers the result of a TextToSpeech engine initialization to the plugin's waiting callers, as
 * a task that carries the engine generation it was created for and the init status.
 */
package app.bridge;

import android.speech.tts.TextToSpeech;

public final class EngineInitTask implements Runnable {
    public final SystemSpeechPlugin engine;
    public final int generation;
    public final int status;

    public EngineInitTask(SystemSpeechPlugin engine, int generation, int status) {
        this.engine = engine;
        this.generation = generation;
        this.status = status;
    }

    @Override
    public final void run() {
        // A plugin that is no longer initializing, a detached plugin or an older generation drops
        // the result silently, so a late init callback cannot reach a newer engine.
        if (!engine.initializing || engine.detached || generation != engine.engineGeneration) return;
        // Any status but SUCCESS fails every pending caller.
        if (status != TextToSpeech.SUCCESS) {
            // The engine is shut down and its field cleared before callers are told of the failure
            // with a null engine.
            engine.shutdownEngine();
            engine.tts = null;
            engine.notifyPendingCallbacks(null, "系统语音引擎初始化失败");
            return;
        }
        final TextToSpeech tts = engine.tts;
        engine.notifyPendingCallbacks(tts, null);
    }
}
