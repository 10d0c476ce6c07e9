/*
 * Tests the system_speech channel against the host.tts engine: listing engines and voices, opening
 * settings, and synthesizing into a .wav.part file under the cache's tts folder. It checks input
 * rules, that only one synthesis runs at a time, cancel and timeout, and a start timeout. The
 * static TtsEngine flags finishes and answersStart are set at the start of a test so the engine
 * never finishes or never starts. The main looper is then advanced by hand to reach the deadlines.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.DartSide;
import host.TtsEngine;

public class SpeechTest extends AppTest {
    /**
     * 32 lowercase hex characters, the form requestId must have.
     */
    static final String ID = "0123456789abcdef0123456789abcdef";

    Map<String, Object> request(String text, String voice, String path) {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("requestId", ID);
        request.put("text", text);
        request.put("voice", voice);
        request.put("path", path);
        request.put("engine", "host.tts");
        return request;
    }

    String output() {
        // The output name is the id written twice plus .wav.part, placed under cache/tts, a
        // location synthesize accepts.
        return new File(dart.activity.getCacheDir(), "tts/" + ID + ID + ".wav.part").getPath();
    }

    DartSide.Reply call(String method, Object arguments) {
        return dart.call("system_speech", method, arguments);
    }

    @Test
    public void enginesAndVoicesAreListed() {
        assertEquals("[{id=host.tts, name=Host speech}]", call("engines", null).value.toString());
        List<?> voices = (List<?>) call("voices", Collections.singletonMap("engine", "host.tts")).value;
        assertEquals(4, voices.size());
        assertEquals("zh-CN", ((Map<?, ?>) voices.get(0)).get("locale"));
        assertEquals(Collections.singletonList("notInstalled"), ((Map<?, ?>) voices.get(2)).get("features"));
        assertEquals("TTS_ENGINE", call("voices", Collections.singletonMap("engine", "com.oplus.tts")).code);
        assertNull(call("settings", null).code);
        // The settings call starts the system TTS settings screen through the application context.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(dart.activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void synthesisWritesAWavOfTheTextWithAnOfflineChineseVoice() {
        assertEquals(output(), call("synthesize", request("你好", "zh-offline", output())).value);
        // A 44-byte WAV header plus 320 bytes (2 × 80 × 2) of audio.
        assertEquals(44 + 2 * 80 * 2, new File(output()).length());
        // Voices zh-network and zh-missing cannot be used offline, so both fail with TTS_OFFLINE.
        assertEquals("TTS_OFFLINE", call("synthesize", request("你好", "zh-network", output())).code);
        assertEquals("TTS_OFFLINE", call("synthesize", request("你好", "zh-missing", output())).code);
    }

    @Test
    public void synthesisRefusesBadInput() {
        Map<String, Object> badId = request("你好", "zh-offline", output());
        badId.put("requestId", "not-hex");
        assertEquals("TTS_INPUT", call("synthesize", badId).code);
        assertEquals("TTS_INPUT", call("synthesize", request(" ", "zh-offline", output())).code);
        // The same file name under the files folder instead of cache/tts is refused with
        // TTS_INPUT.
        String outside = new File(dart.activity.getFilesDir(), ID + ID + ".wav.part").getPath();
        assertEquals("TTS_INPUT", call("synthesize", request("你好", "zh-offline", outside)).code);
    }

    @Test
    public void oneSynthesisAtATimeUntilCancelledOrTimedOut() {
        TtsEngine.finishes = false;
        // With finishes false, the first synthesis never completes, so after the 300 ms wait it is
        // still open and a second request gets TTS_BUSY. Cancelling by requestId ends it with
        // TTS_CANCELLED and removes the partial file.
        DartSide.Reply first = dart.await(dart.post("system_speech", "synthesize", request("你好", "zh-offline", output())), Duration.ofMillis(300), () -> false);
        assertEquals("TTS_BUSY", call("synthesize", request("再见", "zh-offline", output())).code);
        assertNull(call("cancel", Collections.singletonMap("requestId", ID)).code);
        assertEquals("TTS_CANCELLED", first.code);
        assertFalse(new File(output()).exists());

        DartSide.Reply second = dart.await(dart.post("system_speech", "synthesize", request("你好", "zh-offline", output())), Duration.ofMillis(300), () -> false);
        // Moving the main looper 30 seconds ahead passes the synthesis deadline, so the second
        // request fails with TTS_TIMEOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("TTS_TIMEOUT", second.code);
    }

    @Test
    public void anEngineThatNeverStartsFailsAfterFifteenSeconds() {
        TtsEngine.answersStart = false;
        DartSide.Reply voices = dart.post("system_speech", "voices", Collections.singletonMap("engine", "host.tts"));
        // With answersStart false, the voices call is still pending after 14 s and fails with
        // TTS_INIT once the 15th second passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(voices.done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("TTS_INIT", voices.code);
    }
}
