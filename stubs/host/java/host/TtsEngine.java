package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the device's TTS engine, for runs and tests (a Robolectric shadow of TextToSpeech):
 * installed as the TTS service "host.tts" with a label, beside the OEM engine "com.oplus.tts". It
 * answers the engine's start with success from another thread, offers four voices, and writes a WAV
 * of the text for synthesizeToFile, reporting done through the utterance listener from another
 * thread. answersStart and finishes, set only by a test's own call, make it never answer.
 */
@Implements(TextToSpeech.class)
public class TtsEngine {
    public static volatile boolean answersStart = true;
    public static volatile boolean finishes = true;
    public static final Set<Voice> VOICES = new LinkedHashSet<>(Arrays.asList(
            new Voice("zh-offline", Locale.forLanguageTag("zh-CN"), Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet()),
            new Voice("zh-network", Locale.forLanguageTag("zh-CN"), Voice.QUALITY_VERY_HIGH, Voice.LATENCY_HIGH, true, Collections.emptySet()),
            new Voice("zh-missing", Locale.forLanguageTag("zh-TW"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.singleton("notInstalled")),
            new Voice("en-us", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet())));

    @RealObject
    TextToSpeech tts;

    /** Lists the engines as installed TTS services. */
    public static void install(Context context) {
        answersStart = true;
        finishes = true;
        for (String name : new String[] {"host.tts", "com.oplus.tts"}) {
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = name;
            info.serviceInfo.name = name + ".Engine";
            info.serviceInfo.applicationInfo = new ApplicationInfo();
            info.serviceInfo.applicationInfo.packageName = name;
            info.serviceInfo.nonLocalizedLabel = name.equals("host.tts") ? "Host speech" : "OEM speech";
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), info);
        }
    }

    /** Answers the engine's start with success, from another thread. */
    @Implementation
    protected int initTts() {
        TextToSpeech.OnInitListener listener = ReflectionHelpers.getField(tts, "mInitListener");
        if (answersStart) {
            new Thread(() -> listener.onInit(TextToSpeech.SUCCESS)).start();
        }
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected Set<Voice> getVoices() {
        return new LinkedHashSet<>(VOICES);
    }

    @Implementation
    protected int setVoice(Voice voice) {
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) {
        UtteranceProgressListener listener = ReflectionHelpers.getField(tts, "mUtteranceProgressListener");
        if (finishes) {
            new Thread(() -> {
                listener.onStart(utteranceId);
                try {
                    writeWav(text.toString(), file);
                    listener.onDone(utteranceId);
                } catch (IOException e) {
                    listener.onError(utteranceId, TextToSpeech.ERROR_OUTPUT);
                }
            }).start();
        }
        return TextToSpeech.SUCCESS;
    }

    /** A 16-bit mono 8 kHz WAV with 10 ms of tone for each character. */
    static void writeWav(String text, File file) throws IOException {
        int samples = 80 * text.length();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(16000));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                out.writeShort(Short.reverseBytes((short) (i % (8 + text.charAt(i / 80) % 32) < 4 ? 8000 : -8000)));
            }
        }
    }

    @Implementation
    protected int stop() {
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected void shutdown() {
    }
}
