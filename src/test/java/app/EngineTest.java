package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Pair;

import com.google.common.collect.ImmutableList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;

import app.audio.AudioFocusListener;
import app.channel.ClipboardFormat;
import app.channel.NativeMethodHandler;
import app.channel.ResultHandler;
import app.channel.SettingsChannel;
import app.channel.SystemChannel;
import app.media.codec.DefaultAdapterFactory;
import app.tasks.AudioFocusRunnable;
import app.tasks.ErrorEventRunnable;
import app.tasks.TaskRunnable;
import host.EngineExample;
import host.EngineExample.Concatenation;
import host.EngineExample.Playlist;
import host.SpatializerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpatializerStandIn.class)
public class EngineTest {
    @After
    public void restoreSdk() {
        util.Util.SDK_INT = Build.VERSION.SDK_INT;
    }

    @Test
    public void timelineMapsIndicesAndUidsAcrossChildren() {
        Concatenation timeline = new Concatenation(new h0.Z_2(new int[] {2, 0, 1}), new Playlist(2), new Playlist(0), new Playlist(3));
        assertEquals(Pair.create(2, "item1"), timeline.m(3, new O.U_2(), 0).a);
        O.T_2 period = timeline.f(3, new O.T_2(), true);
        assertEquals(3, period.c);
        assertEquals(Pair.create(2, 1), period.b);
        assertEquals(3, timeline.b(Pair.create(2, 1)));
        assertEquals(-1, timeline.b(Pair.create(9, 0)));

        assertEquals(0, timeline.e(4, 2, false));
        assertEquals(4, timeline.k(0, 2, false));
        assertEquals(-1, timeline.e(4, 0, false));
        assertEquals(2, timeline.e(1, 0, false));
        assertEquals(2, timeline.a(true));
        assertEquals(0, timeline.e(4, 0, true));
        assertEquals(-1, timeline.e(1, 0, true));
        assertEquals(4, timeline.k(0, 0, true));
        assertEquals(1, timeline.c(true));
    }

    @Test
    public void decoderDropsEarlyBuffersAndDecodesDueOnes() {
        EngineExample.Decoder decoder = new EngineExample.Decoder();
        decoder.a(100);
        decoder.queue(50, false);
        decoder.queue(200, false);
        decoder.queue(300, true);
        decoder.b(199);
        assertNull(decoder.d());
        decoder.b(300);
        assertEquals(200, decoder.d().m);
        assertTrue(decoder.d().c(4));
        assertEquals(Arrays.asList(200L), decoder.decoded);
        assertNull(decoder.d());

        decoder.queue(400, false);
        decoder.e();
        decoder.flush();
        assertEquals(10, decoder.freeInputBuffers.size());
    }

    @Test
    public void adaptersAreAsynchronousFromApi31OrOnATv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new DefaultAdapterFactory(context, 0).createAdapter(EngineExample.codec("a")) instanceof sync.AsyncAdapterFactory.Adapter);
        util.Util.SDK_INT = 30;
        assertFalse(new DefaultAdapterFactory(context, 0).createAdapter(EngineExample.codec("b")) instanceof sync.AsyncAdapterFactory.Adapter);
        shadowOf(context.getPackageManager()).setSystemFeature("com.amazon.hardware.tv_screen", true);
        assertTrue(new DefaultAdapterFactory(context, 0).createAdapter(EngineExample.codec("c")) instanceof sync.AsyncAdapterFactory.Adapter);
    }

    @Test
    public void errorCodesComeFromTheExceptionOrBelowApi23ItsDiagnosticText() {
        assertEquals(-1234, EngineExample.errorCode(-1234));
        util.Util.SDK_INT = 22;
        assertEquals(-1234, EngineExample.errorCode(-1234));
    }

    @Test
    public void spatializationNeedsAValidChannelMask() {
        assertTrue(EngineExample.spatializes("audio/raw", 6));
        assertFalse(EngineExample.spatializes("audio/raw", 3));
        assertTrue(EngineExample.spatializes("audio/eac3-joc", 16));
        assertFalse(EngineExample.spatializes("audio/eac3", 16));
    }

    @Test
    public void restorationDataIsKeptAndMapped() {
        NativeMethodHandler handler = new NativeMethodHandler();
        byte[] data = {1, 2};
        new ResultHandler(0, handler, data).onSuccess(null);
        assertSame(data, handler.host);
        assertEquals(true, NativeMethodHandler.toResultMap(data).get("enabled"));
        assertSame(data, NativeMethodHandler.toResultMap(data).get("data"));
    }

    @Test
    public void focusLossAbandonsFocusAndSpeechPausesWhenDucked() {
        V.f_2 speech = EngineExample.focusManager(1);
        new AudioFocusRunnable(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, 0, new V.e_2(speech)).run();
        assertEquals(3, speech.state);
        assertEquals(0, speech.c.a.commands.get(0)[0]);
        V.f_2 music = EngineExample.focusManager(2);
        new AudioFocusRunnable(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, 0, new V.e_2(music)).run();
        assertEquals(4, music.state);
        assertTrue(music.c.a.commands.isEmpty());
        new AudioFocusRunnable(AudioManager.AUDIOFOCUS_LOSS, 0, new V.e_2(music)).run();
        assertEquals(1, music.state);
        assertTrue(music.focusAbandoned);
        new AudioFocusRunnable(AudioManager.AUDIOFOCUS_GAIN, 0, new V.e_2(music)).run();
        assertEquals(2, music.state);

        EngineExample.FocusEvents events = new EngineExample.FocusEvents();
        new AudioFocusListener(events).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        new AudioFocusListener(events).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(Arrays.asList("focus lost", "onAudioFocusChanged -1", "onAudioFocusChanged -2"), events.told);
    }

    @Test
    public void loadAndQueueEventsReachTheCollector() {
        Playlist timeline = new Playlist(1);
        W.e_2 collector = EngineExample.loadEventsCollected(timeline);
        assertEquals(Arrays.asList("loadStarted 1", "loadCompleted 1", "loadCanceled 1", "loadError 1 timed out false"), collector.events);

        EngineExample.LoadEvents listener = new EngineExample.LoadEvents();
        a0.e_2 dispatcher = new a0.e_2(2, new h0.D_2());
        new ErrorEventRunnable(dispatcher, listener, new h0.v_2(), new h0.A_2(), new IOException("gone"), true, 1).run();
        new TaskRunnable(dispatcher, listener, new h0.A_2(), 1).run();
        assertEquals(Arrays.asList("load error 2 gone", "downstream format 2"), listener.told);

        h0.D_2 head = new h0.D_2();
        h0.D_2 reading = new h0.D_2();
        new TaskRunnable(new V.X_2(collector), ImmutableList.builder().add(head), reading, 0).run();
        assertSame(head, collector.n.d);
        assertSame(reading, collector.n.f);
        assertSame(timeline, collector.n.timeline);
    }

    @Test
    public void onlyPlainTextIsAClipboardFormat() throws Exception {
        assertEquals(ClipboardFormat.PLAIN_TEXT, ClipboardFormat.fromMimeType("text/plain"));
        try {
            ClipboardFormat.fromMimeType("text/html");
            fail();
        } catch (NoSuchFieldException expected) {
        }
    }

    @Test
    public void settingsAndSystemChannelsBindTheirChannels() {
        F1.b_2 messenger = new F1.b_2();
        assertEquals("flutter/settings", new SettingsChannel(messenger).channel.name);
        assertEquals("flutter/system", new SystemChannel(messenger).channel.name);
        assertEquals("flutter/keyevent", new SystemChannel((O1.BinaryMessenger) messenger).channel.name);
    }
}
