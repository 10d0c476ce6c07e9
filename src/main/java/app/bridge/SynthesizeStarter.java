/*
 * Runs once an engine is ready for a synthesize request. It checks that the request is still
 * current, meaning the request generation is unchanged, the plugin is attached and the shared
 * completion flag is unset. If so, it hands all request data to a VoiceCheckTask on the plugin's
 * executor. If not, it reports a cancellation through the once-only callback.
 */
package app.bridge;

import android.speech.tts.TextToSpeech;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class SynthesizeStarter implements Function1 {
    public final int generation;
    public final SystemSpeechPlugin plugin;
    public final Ref.BooleanRef state;
    public final OnceResultCallback resultCallback;
    public final File outputFile;
    public final String voice;
    public final String requestId;
    public final String text;

    public SynthesizeStarter(int generation, SystemSpeechPlugin plugin, Ref.BooleanRef state, OnceResultCallback resultCallback, File outputFile, String voice, String requestId, String text) {
        this.generation = generation;
        this.plugin = plugin;
        this.state = state;
        this.resultCallback = resultCallback;
        this.outputFile = outputFile;
        this.voice = voice;
        this.requestId = requestId;
        this.text = text;
    }

    @Override
    public final Object invoke(Object engine) {
        TextToSpeech tts = (TextToSpeech) engine;
        Intrinsics.checkNotNullParameter(tts, "tts");
        // requestGeneration is bumped by cancel, by detach and by every accepted synthesize. A
        // mismatch therefore means this request was superseded while the engine was starting.
        if (generation == plugin.requestGeneration && !plugin.detached && !state.element) {
            plugin.executor.execute(new VoiceCheckTask(generation, plugin, tts, outputFile, voice, resultCallback, state, requestId, text));
        } else {
            // Because resultCallback completes only once, this error does nothing if the request
            // was already answered.
            resultCallback.onError("TTS_CANCELLED", "合成已取消", null);
        }
        return Unit.INSTANCE;
    }
}
