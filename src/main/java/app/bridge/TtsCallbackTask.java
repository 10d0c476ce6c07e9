/*
 * Runs one of three plugin callbacks, chosen by the constructor used. Mode 1 reads the engine's
 * voices and turns each into a map, mode 0 then hands that list to the Flutter result, and mode 2
 * reports a failed synthesis job to the plugin. The fields are shared between modes and change
 * meaning: code is the engine generation in modes 0 and 1 but an error code in mode 2, while
 * payload and callback hold voices, an engine, a result or strings. Mode 1 never answers directly;
 * it posts either a mode 0 task or a ReplyTask to the plugin's handler.
 */
package app.bridge;

import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import io.flutter.plugin.common.MethodChannel;

public final class TtsCallbackTask implements Runnable {
    public final int mode; // 0 = 用预 build 的 voices 调 callback | 1 = 跑 getVoices 转成 map 列表 | 2 = 合成失败回报
    public final SystemSpeechPlugin engine;
    /**
     * Engine generation in modes 0 and 1; in mode 2 the numeric error code shown in the failure
     * message.
     */
    public final int code;
    public final Object payload;
    public final Object callback;

    public TtsCallbackTask(SystemSpeechPlugin engine, int generation, MethodChannel.Result callback, ArrayList voices) {
        mode = 0;
        this.engine = engine;
        this.code = generation;
        this.callback = callback;
        this.payload = voices;
    }

    public TtsCallbackTask(TextToSpeech tts, SystemSpeechPlugin engine, int generation, MethodChannel.Result callback) {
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
                MethodChannel.Result callback = (MethodChannel.Result) this.callback;
                ArrayList voices = (ArrayList) this.payload;
                // If the generation has moved on or the plugin is detached, the list is out of
                // date, and the caller is still answered, with TTS_CANCELLED instead of the stale
                // voices.
                if (engine.detached || code != engine.engineGeneration) {
                    callback.onError("TTS_CANCELLED", "音色检测已取消，请重新检测", null);
                } else {
                    callback.onSuccess(voices);
                }
                break;
            }
            case 1: {
                final TextToSpeech tts = (TextToSpeech) this.payload;
                final Handler handler = engine.handler;
                final MethodChannel.Result callback = (MethodChannel.Result) this.callback;
                Iterable voices = EmptySet.INSTANCE;
                try {
                    voices = tts.getVoices();
                    if (voices == null) {
                        voices = EmptySet.INSTANCE;
                    }
                    // Capacity is the voice count when getVoices returned a collection, otherwise
                    // the default of 10.
                    final ArrayList mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(voices, 10));
                    for (Voice voice : (Iterable<Voice>) voices) {
                        final String name = voice.getName();
                        final Pair idPair = new Pair("id", name);
                        final Locale locale = voice.getLocale();
                        Intrinsics.checkNotNullExpressionValue(locale, "getLocale(...)");
                        // Chinese voices get the normalized zh-style tag; any other locale falls
                        // back to its plain language tag, so an en-US voice is reported as en-US.
                        String localeTag = TtsLocaleUtils.toChineseLocaleTag(locale);
                        if (localeTag == null) localeTag = voice.getLocale().toLanguageTag();
                        final Pair localePair = new Pair("locale", localeTag);
                        final Integer quality = voice.getQuality();
                        final Pair qualityPair = new Pair("quality", quality);
                        final Integer latency = voice.getLatency();
                        final Pair latencyPair = new Pair("latency", latency);
                        final Boolean networkRequired = voice.isNetworkConnectionRequired();
                        final Pair networkRequiredPair = new Pair("networkRequired", networkRequired);
                        Iterable features = voice.getFeatures();
                        if (features == null) {
                            features = EmptySet.INSTANCE;
                        }
                        final List featuresList = CollectionsKt.toList(features);
                        final Pair featuresPair = new Pair("features", featuresList);
                        // Each entry has the keys id, locale, quality, latency, networkRequired
                        // and features, with features copied into a list that is empty when the
                        // voice reports none.
                        final Map item = MapsKt.mapOf(new Pair[]{idPair, localePair, qualityPair, latencyPair, networkRequiredPair, featuresPair});
                        mapped.add(item);
                    }
                    // The list goes back through the handler as a mode 0 task with the same
                    // generation, which is where the staleness check happens.
                    handler.post(new TtsCallbackTask(engine, code, callback, mapped));
                } catch (final Exception e) {
                    // Any exception while reading or mapping voices answers the result through a
                    // ReplyTask with mode 2 instead of a voice list.
                    handler.post(new ReplyTask(callback, 2));
                }
                break;
            }
            default: {
                String text = (String) this.callback;
                String error = (String) this.payload;
                // The message embeds the code, so code 5 gives 离线语音合成失败（5）; the first string
                // argument and the error text are passed to finishJob unchanged.
                engine.finishJob(text, "离线语音合成失败（" + code + "）", error);
                break;
            }
        }
    }
}
