/*
 * Runs on the plugin's executor and asks the engine to write text to outputFile under utteranceId.
 * Nothing happens if the request generation has moved on or the plugin is detached. Failures are
 * posted to the main-looper handler as ErrorReporter tasks: type 0 for a refusal and type 1 for an
 * exception. A SUCCESS return posts nothing here.
 */
package app.bridge;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.io.File;

public final class SynthesizeTask implements Runnable {
    public final int generation;
    public final SystemSpeechPlugin service;
    public final TextToSpeech tts;
    public final String text;
    public final File outputFile;
    public final String utteranceId;

    public SynthesizeTask(int generation, SystemSpeechPlugin service, TextToSpeech tts, String text, File file, String utteranceId) {
        this.generation = generation;
        this.service = service;
        this.tts = tts;
        this.text = text;
        this.outputFile = file;
        this.utteranceId = utteranceId;
    }

    @Override
    public final void run() {
        int result;
        // The check is repeated on the worker thread, because a cancel may have arrived after the
        // task was queued.
        if (generation == service.requestGeneration && !service.detached) {
            try {
                // The Bundle of synthesis parameters is empty, so the engine uses its own defaults
                // for this utterance.
                result = tts.synthesizeToFile(text, new Bundle(), outputFile, utteranceId);
                // Any result but SUCCESS means the engine refused the request, which is reported
                // as type 0.
                if (result != TextToSpeech.SUCCESS) {
                    service.handler.post(new ErrorReporter(service, utteranceId, 0));
                }
            } catch (Exception e) {
                // An exception thrown by the engine call is reported as type 1, which maps to
                // TTS_SYNTH.
                service.handler.post(new ErrorReporter(service, utteranceId, 1));
            }
        }
    }
}
