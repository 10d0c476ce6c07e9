/*
 * Starts synthesis of one utterance once its voice has been checked. It records the job on the
 * plugin, installs the progress listener on the engine and hands the actual synthesis to the
 * plugin's executor, passing on the same generation, engine, cache key, file and text.
 */
package app.bridge;

import android.speech.tts.TextToSpeech;

import java.io.File;
import kotlin.jvm.internal.Ref;

public final class SynthesisStartTask implements Runnable {
    public final SystemSpeechPlugin engine;
    public final TextToSpeech tts;
    public final String text;
    public final String cacheKey;
    public final File outputFile;
    public final OnceResultCallback callback;
    public final Ref.BooleanRef options;
    public final int generation;

    public SynthesisStartTask(int generation, SystemSpeechPlugin engine, Ref.BooleanRef options, File outputFile, String text, OnceResultCallback callback, TextToSpeech tts, String cacheKey) {
        this.generation = generation;
        this.engine = engine;
        this.options = options;
        this.outputFile = outputFile;
        this.text = text;
        this.callback = callback;
        this.tts = tts;
        this.cacheKey = cacheKey;
    }

    @Override
    public final void run() {
        // A stale request, a detached plugin, or options.element drops the job and its file without
        // calling callback.
        if (generation != engine.requestGeneration || engine.detached || options.element) {
            outputFile.delete();
            return;
        }
        // The job, holding the text, output file and callback together, is recorded before the
        // listener is set and the synthesis is queued, so it is already in place when either of
        // them runs.
        engine.currentJob = new SynthesisJob(text, outputFile, callback);
        tts.setOnUtteranceProgressListener(new UtteranceListener(engine));
        engine.executor.execute(new SynthesizeTask(generation, engine, tts, cacheKey, outputFile, text));
    }
}
