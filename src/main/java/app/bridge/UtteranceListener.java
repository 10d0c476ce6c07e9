/*
 * Turns engine progress callbacks for an utterance into tasks on the plugin's main-looper handler,
 * where finishJob settles the job. Completion posts type 2, an error without a code posts type 3,
 * and a stop posts type 4 for cancellation. onStart does nothing.
 */
package app.bridge;

import android.speech.tts.UtteranceProgressListener;

public final class UtteranceListener extends UtteranceProgressListener {
    public final SystemSpeechPlugin plugin;

    public UtteranceListener(SystemSpeechPlugin systemSpeechPlugin) {
        this.plugin = systemSpeechPlugin;
    }

    @Override
    public final void onStart(String utteranceId) {
    }

    @Override
    public final void onError(String utteranceId) {
        plugin.handler.post(new ErrorReporter(plugin, utteranceId, 3));
    }

    @Override
    public final void onDone(String utteranceId) {
        plugin.handler.post(new ErrorReporter(plugin, utteranceId, 2));
    }

    @Override
    public final void onStop(String utteranceId, boolean interrupted) {
        plugin.handler.post(new ErrorReporter(plugin, utteranceId, 4));
    }

    @Override
    public final void onError(String utteranceId, int errorCode) {
        // Codes -8, -3 and -1 map to TTS_CONTENT and every other code to TTS_SYNTH. For example,
        // -5 gives TTS_SYNTH.
        String code = errorCode != -8 && errorCode != -3 && errorCode != -1 ? "TTS_SYNTH" : "TTS_CONTENT";
        plugin.handler.post(new TtsCallbackTask(plugin, utteranceId, errorCode, code));
    }
}
