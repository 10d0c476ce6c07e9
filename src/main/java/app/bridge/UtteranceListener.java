package app.bridge;

import android.speech.tts.UtteranceProgressListener;

/**
 * Each engine callback is reposted to the main-thread handler, so currentJob is read and cleared
 * there rather than on the engine's thread.
 */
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
        SystemSpeechPlugin systemSpeechPlugin = this.plugin;
        systemSpeechPlugin.handler.post(new ErrorReporter(systemSpeechPlugin, utteranceId, 3));
    }

    @Override
    public final void onDone(String utteranceId) {
        SystemSpeechPlugin systemSpeechPlugin = this.plugin;
        systemSpeechPlugin.handler.post(new ErrorReporter(systemSpeechPlugin, utteranceId, 2));
    }

    @Override
    public final void onStop(String utteranceId, boolean interrupted) {
        SystemSpeechPlugin systemSpeechPlugin = this.plugin;
        // A stopped or interrupted utterance is reported as cancelled (type 4).
        systemSpeechPlugin.handler.post(new ErrorReporter(systemSpeechPlugin, utteranceId, 4));
    }

    @Override
    public final void onError(String utteranceId, int errorCode) {
        // Three error codes are classed as TTS_CONTENT; every other code is classed as TTS_SYNTH.
        String code = errorCode != -8 && errorCode != -3 && errorCode != -1 ? "TTS_SYNTH" : "TTS_CONTENT";
        SystemSpeechPlugin systemSpeechPlugin = this.plugin;
        systemSpeechPlugin.handler.post(new TtsCallbackTask(systemSpeechPlugin, utteranceId, errorCode, code));
    }
}
