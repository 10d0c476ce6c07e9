/*
 * Checks that a requested system voice can synthesize offline Chinese, then prepares the engine
 * and output file before synthesis starts. Every outcome is posted to the plugin's handler:
 * failures as a TtsErrorTask with the matching mode, success as a SynthesisStartTask carrying the
 * same generation, cancel flag, text, cache key and callback. A stale generation or a detached
 * plugin returns before any engine call and posts nothing, so in that case this task never answers
 * the callback.
 */
package app.bridge;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.io.File;
import java.util.Locale;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.collections.EmptySet;

public final class VoiceCheckTask implements Runnable {
    public final SystemSpeechPlugin engine;
    public final TextToSpeech tts;
    public final String voiceName;
    public final String text;
    public final String cacheKey;
    public final File outputFile;
    public final OnceResultCallback callback;
    public final Ref.BooleanRef options;
    public final int generation;

    public VoiceCheckTask(int generation, SystemSpeechPlugin engine, TextToSpeech tts, File outputFile, String voiceName, OnceResultCallback callback, Ref.BooleanRef options, String text, String cacheKey) {
        this.generation = generation;
        this.engine = engine;
        this.tts = tts;
        this.outputFile = outputFile;
        this.voiceName = voiceName;
        this.callback = callback;
        this.options = options;
        this.text = text;
        this.cacheKey = cacheKey;
    }

    @Override
    public final void run() {
        final VoiceCheckTask task = this;
        final int generation = task.generation;
        final SystemSpeechPlugin engine = task.engine;
        final TextToSpeech tts = task.tts;
        final File outputFile = task.outputFile;
        final String voiceName = task.voiceName;
        final OnceResultCallback callback = task.callback;
        final Ref.BooleanRef options = task.options;
        final String text = task.text;
        final String cacheKey = task.cacheKey;
        final Set emptySet = EmptySet.INSTANCE;
        try {
            if (generation != engine.requestGeneration || engine.detached) return;
            Iterable voicesIter = tts.getVoices();
            if (voicesIter == null) {
                voicesIter = emptySet;
            }
            Voice voice = null;
            // The voice is matched by exact name, and the first match wins.
            for (Object v : voicesIter) {
                if (Intrinsics.areEqual(((Voice) v).getName(), voiceName)) {
                    voice = (Voice) v;
                    break;
                }
            }
            // A missing voice, one needing the network, a non-Chinese locale and a notInstalled
            // feature all report the same TTS_OFFLINE error, so the caller cannot tell these cases
            // apart.
            if (voice == null) {
                engine.handler.post(new TtsErrorTask(callback, 0));
                return;
            }
            if (voice.isNetworkConnectionRequired()) {
                engine.handler.post(new TtsErrorTask(callback, 0));
                return;
            }
            final Locale locale = voice.getLocale();
            Intrinsics.checkNotNullExpressionValue(locale, "getLocale(...)");
            if (TtsLocaleUtils.toChineseLocaleTag(locale) == null) {
                engine.handler.post(new TtsErrorTask(callback, 0));
                return;
            }
            Set features = voice.getFeatures();
            if (features == null) {
                features = emptySet;
            }
            if (features.contains("notInstalled")) {
                engine.handler.post(new TtsErrorTask(callback, 0));
                return;
            }
            // Any setVoice result but SUCCESS reports TTS_VOICE.
            if (tts.setVoice(voice) != TextToSpeech.SUCCESS) {
                engine.handler.post(new TtsErrorTask(callback, 1));
                return;
            }
            // Rate and pitch are reset to 1.0 on every check, so earlier settings on this engine
            // do not carry over.
            tts.setSpeechRate(1.0f);
            tts.setPitch(1.0f);
            // Parent directories are created and any old output file deleted so synthesis writes a
            // fresh file; the results of mkdirs and delete are not checked.
            final File parent = outputFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            outputFile.delete();
            // The start of synthesis is posted rather than run here, and that task checks the
            // generation again, along with the cancel flag.
            engine.handler.post(new SynthesisStartTask(generation, engine, options, outputFile, text, callback, tts, cacheKey));
        } catch (final Exception e) {
            engine.handler.post(new TtsErrorTask(callback, 2));
        }
    }
}
