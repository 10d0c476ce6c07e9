/*
 * Stops or shuts down a TextToSpeech engine as a runnable task, depending on mode.
 */
package app.bridge;

import android.speech.tts.TextToSpeech;
import kotlin.ResultKt;

public final class TtsShutdownTask implements Runnable {
    public final int mode; // 0 = [TextToSpeech.shutdown] | 其他 = [TextToSpeech.stop]
    public final TextToSpeech tts;

    public TtsShutdownTask(SystemSpeechPlugin engine, TextToSpeech newTts, int mode) {
        this.mode = mode;
        this.tts = newTts;
    }

    @Override
    public final void run() {
        // Exceptions from shutdown or stop are caught and turned into a failure value that is not
        // used, so these calls never throw out of the task.
        switch (mode) {
            case 0: {
                try {
                    tts.shutdown();
                } catch (Throwable t) {
                    ResultKt.createFailure(t);
                }
                break;
            }
            default: {
                // Only the stop path checks for a null engine, doing nothing in that case.
                if (tts == null) break;
                try {
                    tts.stop();
                } catch (Throwable t) {
                    ResultKt.createFailure(t);
                }
                break;
            }
        }
    }
}
