package app.bridge;

import android.speech.tts.TextToSpeech;

/**
 * Queued while an engine starts. A null engine fails the request with TTS_INIT, using a default
 * message when none is given.
 */
public final class EngineWaiter implements g2.p_2 {
    public final O1.o_2 resultCallback;
    public final g2.l_2 engineAction;

    public EngineWaiter(O1.o_2 result, g2.l_2 action) {
        this.resultCallback = result;
        this.engineAction = action;
    }

    @Override
    public final Object f(Object tts, Object error) {
        O1.o_2 result = resultCallback;
        g2.l_2 engineReceiver = engineAction;
        String message = (String) error;
        TextToSpeech textToSpeech = (TextToSpeech) tts;
        if (textToSpeech == null) {
            if (message == null) {
                message = "语音引擎尚未就绪";
            }
            result.c("TTS_INIT", message, null);
        } else {
            // An exception from the queued action becomes a TTS_VOICE error instead of escaping
            // into notifyPendingCallbacks.
            try {
                engineReceiver.b(textToSpeech);
            } catch (Exception e) {
                result.c("TTS_VOICE", "读取系统音色失败，可重新检测", null);
            }
        }
        return V1.g_2.a;
    }
}
