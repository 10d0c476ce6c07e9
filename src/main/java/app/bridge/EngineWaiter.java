/*
 * Bridges an engine start to one waiting caller: notifyPendingCallbacks passes in the engine (or
 * null) and an error text. A null engine becomes a TTS_INIT error on the channel result. Otherwise
 * the stored action runs with the engine, and any exception it throws becomes a TTS_VOICE error.
 */
package app.bridge;

import android.speech.tts.TextToSpeech;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import io.flutter.plugin.common.MethodChannel;

public final class EngineWaiter implements Function2 {
    public final MethodChannel.Result resultCallback;
    public final Function1 engineAction;

    public EngineWaiter(MethodChannel.Result result, Function1 action) {
        this.resultCallback = result;
        this.engineAction = action;
    }

    /**
     * Arguments arrive untyped from Function2 and are cast here; the return value is always Unit.
     */
    @Override
    public final Object invoke(Object tts, Object error) {
        MethodChannel.Result result = resultCallback;
        Function1 engineReceiver = engineAction;
        String message = (String) error;
        TextToSpeech textToSpeech = (TextToSpeech) tts;
        if (textToSpeech == null) {
            if (message == null) {
                // A null engine with no error text still needs a message, so a fixed not-ready
                // text is used.
                message = "语音引擎尚未就绪";
            }
            result.onError("TTS_INIT", message, null);
        } else {
            try {
                engineReceiver.invoke(textToSpeech);
            } catch (Exception e) {
                result.onError("TTS_VOICE", "读取系统音色失败，可重新检测", null);
            }
        }
        return Unit.INSTANCE;
    }
}
