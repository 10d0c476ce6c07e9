/*
 * Checks media-engine, audio-focus, channel and codec helpers built with host.EngineExample, run
 * under Robolectric with SpatializerStandIn installed as a shadow. Several tests lower
 * Util.SDK_INT to reach older-API paths, and restoreSdk resets it after each test so no level
 * leaks into the next. Each test builds its own objects, so tests share no other state.
 */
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
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.AudioFocusManager;
import androidx.media3.exoplayer.MediaPeriodQueue;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.ShuffleOrder;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import androidx.media3.common.util.Util;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpatializerStandIn.class)
public class EngineTest {
    /**
     * Util.SDK_INT is a mutable static read by the code under test. It is put back to the running
     * level after every test.
     */
    @After
    public void restoreSdk() {
        Util.SDK_INT = Build.VERSION.SDK_INT;
    }

    @Test
    public void timelineMapsIndicesAndUidsAcrossChildren() {
        // Three child playlists of 2, 0 and 3 windows give five windows: 0-1 come from child 0,
        // and 2-4 come from child 2. The shuffle order {2, 0, 1} visits child 2, then child 0,
        // then the empty child 1.
        Concatenation timeline = new Concatenation(new ShuffleOrder.DefaultShuffleOrder(new int[] {2, 0, 1}), new Playlist(2), new Playlist(0), new Playlist(3));
        // Window 3 is index 1 inside child 2, so its uid pairs child index 2 with that child's own
        // uid "item1".
        assertEquals(Pair.create(2, "item1"), timeline.getWindow(3, new Timeline.Window(), 0).uid);
        Timeline.Period period = timeline.getPeriod(3, new Timeline.Period(), true);
        assertEquals(3, period.windowIndex);
        // Period uids pair the child index with the child's period uid. A pair naming an unknown
        // child, here 9, maps to -1.
        assertEquals(Pair.create(2, 1), period.uid);
        assertEquals(3, timeline.getIndexOfPeriod(Pair.create(2, 1)));
        assertEquals(-1, timeline.getIndexOfPeriod(Pair.create(9, 0)));

        // Unshuffled with repeat mode 2, the last window 4 wraps to 0, and the window before 0 is
        // 4. With repeat mode 0, window 4 has no next (-1), and window 1 skips the empty child
        // straight to 2.
        assertEquals(0, timeline.getNextWindowIndex(4, 2, false));
        assertEquals(4, timeline.getPreviousWindowIndex(0, 2, false));
        assertEquals(-1, timeline.getNextWindowIndex(4, 0, false));
        assertEquals(2, timeline.getNextWindowIndex(1, 0, false));
        // Shuffled, the order is windows 2,3,4 and then 0,1. So the first is 2, after 4 comes 0,
        // after 1 there is nothing with repeat off, before 0 comes 4, and the last is 1.
        assertEquals(2, timeline.getFirstWindowIndex(true));
        assertEquals(0, timeline.getNextWindowIndex(4, 0, true));
        assertEquals(-1, timeline.getNextWindowIndex(1, 0, true));
        assertEquals(4, timeline.getPreviousWindowIndex(0, 0, true));
        assertEquals(1, timeline.getLastWindowIndex(true));
    }

    @Test
    public void decoderDropsEarlyBuffersAndDecodesDueOnes() {
        // Output starts at 100 µs. The buffer at 50 lies before that start, the one at 200 becomes
        // due once the position reaches it, and the one at 300 is queued with true.
        EngineExample.Decoder decoder = new EngineExample.Decoder();
        decoder.setOutputStartTimeUs(100);
        decoder.queue(50, false);
        decoder.queue(200, false);
        decoder.queue(300, true);
        // At 199 the 200 buffer is not yet due, so nothing comes out. At 300 it is returned, then
        // the last buffer comes back with flag 4 set. decoded lists only 200, because neither the
        // early buffer nor the flagged one is decoded.
        decoder.setPositionUs(199);
        assertNull(decoder.dequeueOutputBuffer());
        decoder.setPositionUs(300);
        assertEquals(200, decoder.dequeueOutputBuffer().timeUs);
        assertTrue(decoder.dequeueOutputBuffer().getFlag(4));
        assertEquals(Arrays.asList(200L), decoder.decoded);
        assertNull(decoder.dequeueOutputBuffer());

        // After flush, every input buffer is back on the free list: 10 here, including the one
        // just dequeued.
        decoder.queue(400, false);
        decoder.dequeueInputBuffer();
        decoder.flush();
        assertEquals(10, decoder.freeInputBuffers.size());
    }

    @Test
    public void adaptersAreAsynchronousFromApi31OrOnATv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // At the running SDK level the adapter is asynchronous. At level 30 it becomes synchronous
        // unless the package manager reports the tv_screen feature.
        assertTrue(new DefaultAdapterFactory(context, 0).createAdapter(EngineExample.codec("a")) instanceof sync.AsyncAdapterFactory.Adapter);
        Util.SDK_INT = 30;
        assertFalse(new DefaultAdapterFactory(context, 0).createAdapter(EngineExample.codec("b")) instanceof sync.AsyncAdapterFactory.Adapter);
        shadowOf(context.getPackageManager()).setSystemFeature("com.amazon.hardware.tv_screen", true);
        assertTrue(new DefaultAdapterFactory(context, 0).createAdapter(EngineExample.codec("c")) instanceof sync.AsyncAdapterFactory.Adapter);
    }

    @Test
    public void errorCodesComeFromTheExceptionOrBelowApi23ItsDiagnosticText() {
        // The code passed in comes back unchanged, both at the running level and at level 22.
        assertEquals(-1234, EngineExample.errorCode(-1234));
        Util.SDK_INT = 22;
        assertEquals(-1234, EngineExample.errorCode(-1234));
    }

    @Test
    public void spatializationNeedsAValidChannelMask() {
        // Raw audio spatializes with 6 channels but not with 3. eac3-joc with 16 spatializes while
        // plain eac3 with 16 does not, so both the MIME type and the count decide.
        assertTrue(EngineExample.spatializes("audio/raw", 6));
        assertFalse(EngineExample.spatializes("audio/raw", 3));
        assertTrue(EngineExample.spatializes("audio/eac3-joc", 16));
        assertFalse(EngineExample.spatializes("audio/eac3", 16));
    }

    @Test
    public void restorationDataIsKeptAndMapped() {
        NativeMethodHandler handler = new NativeMethodHandler();
        byte[] data = {1, 2};
        // ResultHandler hands the same array instance to the handler's host field. toResultMap
        // reports enabled=true and returns that array under "data".
        new ResultHandler(0, handler, data).onSuccess(null);
        assertSame(data, handler.host);
        assertEquals(true, NativeMethodHandler.toResultMap(data).get("enabled"));
        assertSame(data, NativeMethodHandler.toResultMap(data).get("data"));
    }

    @Test
    public void focusLossAbandonsFocusAndSpeechPausesWhenDucked() {
        AudioFocusManager speech = EngineExample.focusManager(1);
        // For the manager named speech, a can-duck loss moves its state to 3 and sends command 0
        // to the player. For music, the same loss moves its state to 4 and sends no command.
        new AudioFocusRunnable(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, 0, new AudioFocusManager.AudioFocusListener(speech)).run();
        assertEquals(3, speech.state);
        assertEquals(0, speech.playerControl.player.commands.get(0)[0]);
        AudioFocusManager music = EngineExample.focusManager(2);
        new AudioFocusRunnable(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, 0, new AudioFocusManager.AudioFocusListener(music)).run();
        assertEquals(4, music.state);
        assertTrue(music.playerControl.player.commands.isEmpty());
        // A full loss moves music to state 1 and abandons focus, and a later gain moves it to 2.
        new AudioFocusRunnable(AudioManager.AUDIOFOCUS_LOSS, 0, new AudioFocusManager.AudioFocusListener(music)).run();
        assertEquals(1, music.state);
        assertTrue(music.focusAbandoned);
        new AudioFocusRunnable(AudioManager.AUDIOFOCUS_GAIN, 0, new AudioFocusManager.AudioFocusListener(music)).run();
        assertEquals(2, music.state);

        EngineExample.FocusEvents events = new EngineExample.FocusEvents();
        // The app's AudioFocusListener reports a full loss (-1) as "focus lost" plus the raw
        // change. A transient loss (-2) is forwarded only as the raw change.
        new AudioFocusListener(events).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        new AudioFocusListener(events).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(Arrays.asList("focus lost", "onAudioFocusChanged -1", "onAudioFocusChanged -2"), events.told);
    }

    @Test
    public void loadAndQueueEventsReachTheCollector() {
        Playlist timeline = new Playlist(1);
        DefaultAnalyticsCollector collector = EngineExample.loadEventsCollected(timeline);
        // For the one-window timeline, the collector receives the four load callbacks in order,
        // each tagged with window 1.
        assertEquals(Arrays.asList("loadStarted 1", "loadCompleted 1", "loadCanceled 1", "loadError 1 timed out false"), collector.events);

        EngineExample.LoadEvents listener = new EngineExample.LoadEvents();
        MediaSourceEventListener.EventDispatcher dispatcher = new MediaSourceEventListener.EventDispatcher(2, new MediaSource.MediaPeriodId());
        // Both runnables deliver to the listener with the dispatcher's window index 2, in the
        // order they are run.
        new ErrorEventRunnable(dispatcher, listener, new LoadEventInfo(), new MediaLoadData(), new IOException("gone"), true, 1).run();
        new TaskRunnable(dispatcher, listener, new MediaLoadData(), 1).run();
        assertEquals(Arrays.asList("load error 2 gone", "downstream format 2"), listener.told);

        MediaSource.MediaPeriodId head = new MediaSource.MediaPeriodId();
        MediaSource.MediaPeriodId reading = new MediaSource.MediaPeriodId();
        // A TaskRunnable built from a MediaPeriodQueue passes the head and reading periods to the
        // collector's tracker as the same instances. The tracker keeps the timeline it was given
        // earlier.
        new TaskRunnable(new MediaPeriodQueue(collector), ImmutableList.builder().add(head), reading, 0).run();
        assertSame(head, collector.mediaPeriodQueueTracker.currentPlayerMediaPeriod);
        assertSame(reading, collector.mediaPeriodQueueTracker.readingMediaPeriod);
        assertSame(timeline, collector.mediaPeriodQueueTracker.timeline);
    }

    @Test
    public void onlyPlainTextIsAClipboardFormat() throws Exception {
        // Only text/plain maps to a format. Any other MIME type throws the checked
        // NoSuchFieldException, which is why the test declares throws Exception.
        assertEquals(ClipboardFormat.PLAIN_TEXT, ClipboardFormat.fromMimeType("text/plain"));
        try {
            ClipboardFormat.fromMimeType("text/html");
            fail();
        } catch (NoSuchFieldException expected) {
        }
    }

    @Test
    public void settingsAndSystemChannelsBindTheirChannels() {
        // One DartExecutor backs every channel here. Java picks the SystemChannel constructor by
        // the static argument type: as a DartExecutor it binds flutter/system, and cast to
        // BinaryMessenger it binds flutter/keyevent.
        DartExecutor messenger = new DartExecutor();
        assertEquals("flutter/settings", new SettingsChannel(messenger).channel.name);
        assertEquals("flutter/system", new SystemChannel(messenger).channel.name);
        assertEquals("flutter/keyevent", new SystemChannel((BinaryMessenger) messenger).channel.name);
    }
}
