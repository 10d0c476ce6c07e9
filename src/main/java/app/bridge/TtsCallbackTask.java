package app.bridge;

import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The fields are reused per mode. In modes 0 and 1, code is the engine generation. In mode 2, code
 * is the error code, callback holds the job text, and payload holds the error detail.
 */
public final class TtsCallbackTask implements Runnable {
    public final int mode; // 0 = 用预 build 的 voices 调 callback | 1 = 跑 getVoices 转成 map 列表 | 2 = 合成失败回报
    public final SystemSpeechPlugin engine;
    public final int code;
    public final Object payload;
    public final Object callback;

    public TtsCallbackTask(SystemSpeechPlugin engine, int generation, N1.l_2 callback, ArrayList voices) {
        mode = 0;
        this.engine = engine;
        this.code = generation;
        this.callback = callback;
        this.payload = voices;
    }

    public TtsCallbackTask(TextToSpeech tts, SystemSpeechPlugin engine, int generation, N1.l_2 callback) {
        mode = 1;
        this.payload = tts;
        this.engine = engine;
        this.code = generation;
        this.callback = callback;
    }

    public TtsCallbackTask(SystemSpeechPlugin engine, String msg, int code, String error) {
        mode = 2;
        this.engine = engine;
        this.callback = msg;
        this.code = code;
        this.payload = error;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                SystemSpeechPlugin engine = this.engine;
                int code = this.code;
                N1.l_2 callback = (N1.l_2) this.callback;
                ArrayList voices = (ArrayList) this.payload;
                // The generation is checked again on the handler because the plugin may detach or
                // re-init while voices are read. engineGeneration is compared, not
                // requestGeneration.
                if (engine.detached || code != engine.engineGeneration) {
                    callback.c("TTS_CANCELLED", "音色检测已取消，请重新检测", null);
                } else {
                    callback.a(voices);
                }
                break;
            }
            case 1: {
                final TextToSpeech tts = (TextToSpeech) this.payload;
                final SystemSpeechPlugin engine = this.engine;
                final Handler handler = engine.handler;
                final int code = this.code;
                final N1.l_2 callback = (N1.l_2) this.callback;
                // A null voice set counts as empty, so the caller gets an empty list rather than
                // an error.
                Iterable voices = W1.o_2.k;
                try {
                    voices = tts.getVoices();
                    if (voices == null) {
                        voices = W1.o_2.k;
                    }
                    final ArrayList mapped = new ArrayList(W1.f_2.G(voices));
                    for (Voice voice : (Iterable<Voice>) voices) {
                        final String name = voice.getName();
                        final V1.b_2 pair = new V1.b_2("id", name);
                        final Set chineseLanguages = TtsLocaleUtils.chineseLanguages;
                        final Locale locale = voice.getLocale();
                        h2.h_2.d(locale, "getLocale(...)");
                        // Chinese voices get the normalized zh-<suffix> tag. Other voices keep
                        // their own language tag.
                        String localeTag = TtsLocaleUtils.toChineseLocaleTag(locale);
                        if (localeTag == null) localeTag = voice.getLocale().toLanguageTag();
                        final V1.b_2 pair1 = new V1.b_2("locale", localeTag);
                        final Integer quality = voice.getQuality();
                        final V1.b_2 pair4 = new V1.b_2("quality", quality);
                        final Integer latency = voice.getLatency();
                        final V1.b_2 pair5 = new V1.b_2("latency", latency);
                        final Boolean networkRequired = voice.isNetworkConnectionRequired();
                        final V1.b_2 pair6 = new V1.b_2("networkRequired", networkRequired);
                        // A null feature set becomes an empty list, so "features" is always
                        // present in each map.
                        Iterable features = voice.getFeatures();
                        if (features == null) {
                            features = W1.o_2.k;
                        }
                        final List featuresList = W1.d_2.L(features);
                        final V1.b_2 pair7 = new V1.b_2("features", featuresList);
                        // Each voice becomes a map with the keys id, locale, quality, latency,
                        // networkRequired and features.
                        final Map item = W1.p_2.Y(new V1.b_2[]{pair, pair1, pair4, pair5, pair6, pair7});
                        mapped.add(item);
                    }
                    // The result is posted back so mode 0 delivers it and applies the generation
                    // check.
                    handler.post(new TtsCallbackTask(engine, code, callback, mapped));
                } catch (final Exception e) {
                    // Any exception while reading voices produces a single reply, with no partial
                    // list.
                    handler.post(new ReplyTask(callback, 2));
                }
                break;
            }
            default: {
                SystemSpeechPlugin engine = this.engine;
                String text = (String) this.callback;
                int code = this.code;
                String error = (String) this.payload;
                // The code is put into the message. For example, code -3 gives "离线语音合成失败（-3）".
                engine.finishJob(text, "离线语音合成失败（" + code + "）", error);
                break;
            }
        }
    }
}
