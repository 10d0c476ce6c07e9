/*
 * Receives the engine's init status and reposts it to the plugin's main-looper handler as an
 * EngineInitTask. The task carries the engine generation captured when this engine was created.
 */
package app.bridge;

import android.speech.tts.TextToSpeech;

public final class InitListener implements TextToSpeech.OnInitListener {
    public final SystemSpeechPlugin plugin;
    public final int engineGeneration;

    public InitListener(SystemSpeechPlugin systemSpeechPlugin, int engineGeneration) {
        this.plugin = systemSpeechPlugin;
        this.engineGeneration = engineGeneration;
    }

    @Override
    public final void onInit(int status) {
        plugin.handler.post(new EngineInitTask(plugin, this.engineGeneration, status));
    }
}
