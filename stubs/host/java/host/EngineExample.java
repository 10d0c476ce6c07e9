/*
 * Runs the app's engine parts as one Robolectric JUnit test, started from main, which exits with 0
 * on success and 1 otherwise. It prints what each part computed: timelines, a subtitle decoder,
 * codec adapters and error codes, spatializer queries, audio focus, platform-channel calls, load
 * events and clipboard formats.
 */
package host;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Pair;

import com.google.common.collect.ImmutableList;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioFocusListener;
import app.channel.ClipboardFormat;
import app.channel.NativeMethodHandler;
import app.channel.ResultHandler;
import app.channel.SettingsChannel;
import app.channel.SystemChannel;
import app.decoder.DecoderPipeline;
import app.decoder.QueuedInputBuffer;
import app.media.codec.AdapterConfiguration;
import app.media.codec.CodecAdapter;
import app.media.codec.CodecInfo;
import app.media.codec.DecoderFailedException;
import app.media.codec.DefaultAdapterFactory;
import app.tasks.AudioFocusRunnable;
import app.tasks.ConcatenatedTimeline;
import app.tasks.ErrorEventRunnable;
import app.tasks.PairEventRunnable;
import app.tasks.TaskRunnable;
import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.AudioFocusManager;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.exoplayer.MediaPeriodQueue;
import androidx.media3.exoplayer.MediaSourceList;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.ShuffleOrder;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleOutputBuffer;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.SystemUiVisibilityListener;
import androidx.media3.common.util.Util;

/**
 * The README's engine example: plays the part of the media engine and the Flutter engine that call
 * the app's engine parts, with the subclasses and handlers such an engine hands in, and prints what
 * each part computed.
 */
public final class EngineExample {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Run.class).wasSuccessful() ? 0 : 1);
    }

    /** A child timeline of count windows, one period each; a period's uid is its index. */
    public static final class Playlist extends Timeline {
        public final int count;

        public Playlist(int count) {
            this.count = count;
        }

        @Override
        public int getFirstWindowIndex(boolean shuffle) {
            return count == 0 ? -1 : 0;
        }

        @Override
        public int getIndexOfPeriod(Object uid) {
            return uid instanceof Integer && (Integer) uid < count ? (Integer) uid : -1;
        }

        @Override
        public int getLastWindowIndex(boolean shuffle) {
            return count - 1;
        }

        @Override
        public int getNextWindowIndex(int index, int repeatMode, boolean shuffle) {
            return repeatMode == 1 ? index : index < count - 1 ? index + 1 : repeatMode == 2 ? 0 : -1;
        }

        @Override
        public Timeline.Period getPeriod(int index, Timeline.Period period, boolean setIds) {
            period.uid = setIds ? index : null;
            period.windowIndex = index;
            return period;
        }

        @Override
        public Timeline.Period getPeriodByUid(Object uid, Timeline.Period period) {
            return getPeriod(getIndexOfPeriod(uid), period, true);
        }

        @Override
        public int getPreviousWindowIndex(int index, int repeatMode, boolean shuffle) {
            return repeatMode == 1 ? index : index > 0 ? index - 1 : repeatMode == 2 ? count - 1 : -1;
        }

        @Override
        public Object getUidOfPeriod(int index) {
            return index;
        }

        @Override
        public Timeline.Window getWindow(int index, Timeline.Window window, long defaultPositionProjectionUs) {
            window.uid = "item" + index;
            window.firstPeriodIndex = index;
            window.lastPeriodIndex = index;
            return window;
        }

        /**
         * media3's Timeline makes isEmpty final and derives it from getWindowCount; the Timeline
         * here lets it be overridden.
         */
        @Override
        public boolean isEmpty() {
            return count == 0;
        }
    }

    /** Playlists one after another, in the order given or shuffled; a child's uid is its index. */
    public static final class Concatenation extends ConcatenatedTimeline {
        final Playlist[] children;
        final int[] first;

        public Concatenation(ShuffleOrder.DefaultShuffleOrder shuffleOrder, Playlist... children) {
            super(shuffleOrder);
            this.children = children;
            first = new int[children.length];
            for (int i = 1; i < children.length; i++) {
                first[i] = first[i - 1] + children[i - 1].count;
            }
        }

        @Override
        public int getChildIndexForPeriod(int periodIndex) {
            return getChildIndexForWindow(periodIndex);
        }

        @Override
        public int getChildIndexForWindow(int windowIndex) {
            for (int i = 0; i < children.length; i++) {
                if (windowIndex < first[i] + children[i].count) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Object getChildUid(int childIndex) {
            return childIndex;
        }

        @Override
        public int getChildIndexByUid(Object childUid) {
            return childUid instanceof Integer && (Integer) childUid < children.length ? (Integer) childUid : -1;
        }

        @Override
        public int getFirstPeriodIndex(int childIndex) {
            return first[childIndex];
        }

        @Override
        public int getFirstWindowIndex(int childIndex) {
            return first[childIndex];
        }

        @Override
        public Timeline getTimeline(int childIndex) {
            return children[childIndex];
        }

        @Override
        public boolean isEmpty() {
            return getFirstWindowIndex(false) == -1;
        }
    }

    /** A decoder whose every input gives one output, counting what it decoded. */
    public static final class Decoder extends DecoderPipeline {
        public final List<Long> decoded = new ArrayList<>();

        @Override
        public Subtitle createOutput() {
            // media3's Subtitle is an interface and can't be created with new, unlike the Subtitle
            // used here.
            return new Subtitle();
        }

        @Override
        public void decode(QueuedInputBuffer buffer) {
            decoded.add(buffer.timeUs);
        }

        @Override
        public boolean hasNewOutput() {
            return true;
        }

        /** Takes an input buffer, times it and queues it. */
        public void queue(long timeUs, boolean endOfStream) {
            QueuedInputBuffer buffer = (QueuedInputBuffer) dequeueInputBuffer();
            buffer.timeUs = timeUs;
            if (endOfStream) {
                // Flag 4 is media3's end-of-stream buffer flag.
                buffer.addFlag(4);
            }
            queueInputBuffer(buffer);
        }
    }

    /** A focus handler recording what it is told. */
    public static final class FocusEvents implements i.AudioFocusHandler {
        public final List<String> told = new ArrayList<>();

        @Override
        public void onFocusLoss() {
            told.add("focus lost");
        }

        @Override
        public void sendEvent(String name, int value) {
            told.add(name + " " + value);
        }
    }

    /** A load listener recording what reaches it. */
    public static final class LoadEvents implements MediaSourceEventListener {
        public final List<String> told = new ArrayList<>();

        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            told.add("downstream format " + windowIndex);
        }

        @Override
        public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            told.add("load error " + windowIndex + " " + error.getMessage());
        }
    }

    /** The focus manager of a player, for content type contentType (1: speech). */
    public static AudioFocusManager focusManager(int contentType) {
        // media3's AudioFocusManager needs a context, a handler and a control, and its
        // PlayerControl is an interface; here both are built bare and wired up by field.
        AudioFocusManager manager = new AudioFocusManager();
        manager.playerControl = new AudioFocusManager.PlayerControl();
        manager.playerControl.player = new ExoPlayerImpl();
        manager.audioAttributes = new androidx.media3.common.AudioAttributes(null);
        manager.audioAttributes.contentType = contentType;
        return manager;
    }

    /** Adds a codec under name, which echoes its input, as the device would offer it. */
    public static AdapterConfiguration codec(String name) {
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        // media3's Format has final fields set through Format.Builder; this Format is built empty
        // and written directly.
        Format format = new Format();
        format.sampleMimeType = "audio/mp4a-latm";
        return new AdapterConfiguration(new CodecInfo(name), MediaFormat.createAudioFormat(format.sampleMimeType, 44100, 2), format, null);
    }

    /** The code a codec error reports, as the engine's exception reads it. */
    public static int errorCode(int code) {
        MediaCodec.CodecException exception = ReflectionHelpers.callConstructor(MediaCodec.CodecException.class,
                ClassParameter.from(int.class, code), ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "codec error"));
        return new DecoderFailedException(exception, new CodecInfo("example.decoder")).errorCode;
    }

    /** Whether the device spatializes audio of that type and channel count. */
    public static boolean spatializes(String mimeType, int channelCount) {
        NativeMethodHandler handler = new NativeMethodHandler();
        handler.host = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).getSpatializer();
        Format format = new Format();
        format.sampleMimeType = mimeType;
        format.channelCount = channelCount;
        format.sampleRate = 48000;
        return handler.canSpatialize(new androidx.media3.common.AudioAttributes(new AudioAttributes.Builder().build()), format);
    }

    /** The analytics collector of a player on the timeline, once period 1's four load events went through the forwarder. */
    public static DefaultAnalyticsCollector loadEventsCollected(Timeline timeline) {
        // media3's DefaultAnalyticsCollector needs a Clock and ExoPlayerImpl needs a builder, and
        // neither offers the writable player or timeline fields used here.
        DefaultAnalyticsCollector collector = new DefaultAnalyticsCollector();
        ExoPlayerImpl player = new ExoPlayerImpl();
        player.timeline = timeline;
        collector.player = player;
        Pair forwarder = new Pair(null, new MediaSourceList(collector));
        // media3's MediaPeriodId has no constructor without arguments; it needs at least a period
        // uid.
        Pair<Integer, MediaSource.MediaPeriodId> period = Pair.create(1, new MediaSource.MediaPeriodId());
        for (int kind = 0; kind < 3; kind++) {
            new PairEventRunnable(forwarder, period, new LoadEventInfo(), new MediaLoadData(), kind).run();
        }
        new ErrorEventRunnable(forwarder, period, new LoadEventInfo(), new MediaLoadData(), new IOException("timed out"), false, 0).run();
        return collector;
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = SpatializerStandIn.class)
    public static final class Run {
        @Test
        public void run() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Concatenation timeline = new Concatenation(new ShuffleOrder.DefaultShuffleOrder(new int[] {2, 0, 1}), new Playlist(2), new Playlist(0), new Playlist(3));
            List<String> next = new ArrayList<>();
            for (int i = timeline.getFirstWindowIndex(false), steps = 0; steps < 6; i = timeline.getNextWindowIndex(i, 2, false), steps++) {
                next.add(i + " " + timeline.getWindow(i, new Timeline.Window(), 0).uid);
            }
            System.out.println("timeline repeating all: " + next);
            List<Integer> shuffled = new ArrayList<>();
            for (int i = timeline.getFirstWindowIndex(true); i != -1; i = timeline.getNextWindowIndex(i, 0, true)) {
                shuffled.add(i);
            }
            System.out.println("timeline shuffled: " + shuffled + ", period 3 is " + timeline.getUidOfPeriod(3) + ", its index " + timeline.getIndexOfPeriod(timeline.getUidOfPeriod(3)));

            Decoder decoder = new Decoder();
            decoder.setOutputStartTimeUs(100);
            decoder.queue(50, false);
            decoder.queue(200, false);
            decoder.queue(300, true);
            decoder.setPositionUs(150);
            SubtitleOutputBuffer early = decoder.dequeueOutputBuffer();
            decoder.setPositionUs(300);
            SubtitleOutputBuffer output = decoder.dequeueOutputBuffer();
            SubtitleOutputBuffer end = decoder.dequeueOutputBuffer();
            System.out.println("decoder at 150: " + early + "; at 300: output at " + output.timeUs + ", then end of stream " + end.getFlag(4)
                    + "; decoded " + decoder.decoded + "; free inputs " + decoder.freeInputBuffers.size());
            output.release();
            decoder.queue(400, false);
            decoder.flush();
            System.out.println("decoder after release and flush: free outputs " + decoder.freeOutputBuffers.size() + ", free inputs " + decoder.freeInputBuffers.size());

            CodecAdapter adapter = new DefaultAdapterFactory(context, 0).createAdapter(codec("example.aac.decoder"));
            System.out.println("adapter on API " + Util.SDK_INT + ": " + adapter.getClass().getName());
            adapter.release();
            // media3's Util.SDK_INT is final, fixed to the running API level; here it can be set,
            // so the adapter factory and the error reading run as on other levels.
            Util.SDK_INT = 30;
            adapter = new DefaultAdapterFactory(context, 0).createAdapter(codec("example.aac.decoder.2"));
            System.out.println("adapter on API 30: " + adapter.getClass().getName());
            adapter.release();

            Util.SDK_INT = 22;
            int old = errorCode(-1234);
            Util.SDK_INT = android.os.Build.VERSION.SDK_INT;
            System.out.println("codec error code -1234: " + errorCode(-1234) + "; read from the diagnostic text below API 23: " + old);

            System.out.println("spatializes 5.1: " + spatializes("audio/raw", 6) + ", stereo: " + spatializes("audio/raw", 2)
                    + ", E-AC3 JOC with 16 channels: " + spatializes("audio/eac3-joc", 16) + ", 3 channels: " + spatializes("audio/raw", 3));

            NativeMethodHandler restoration = new NativeMethodHandler();
            byte[] data = {1, 2, 3};
            new ResultHandler(0, restoration, data).onSuccess(null);
            System.out.println("restoration data stored: " + (restoration.host == data) + "; result map " + NativeMethodHandler.toResultMap(data).keySet());

            AudioFocusManager speech = focusManager(1);
            new AudioFocusRunnable(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, 0, new AudioFocusManager.AudioFocusListener(speech)).run();
            AudioFocusManager music = focusManager(2);
            new AudioFocusRunnable(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, 0, new AudioFocusManager.AudioFocusListener(music)).run();
            int ducked = music.state;
            new AudioFocusRunnable(AudioManager.AUDIOFOCUS_LOSS, 0, new AudioFocusManager.AudioFocusListener(music)).run();
            System.out.println("audio focus: speech on transient loss: state " + speech.state + ", player commands " + speech.playerControl.player.commands.size()
                    + "; music: state " + ducked + ", then on loss state " + music.state + ", focus abandoned " + music.focusAbandoned);
            // Flutter's DartExecutor needs a FlutterJNI and an AssetManager and has no dartSide
            // field; Flutter's send takes a ByteBuffer, whereas this send gets the MethodCall
            // itself.
            DartExecutor messenger = new DartExecutor();
            List<Object> dart = new ArrayList<>();
            messenger.dartSide = new BinaryMessenger() {
                @Override
                public void setMessageHandler(String channel, MessageHandler handler) {
                }

                @Override
                public void send(String channel, Object message, BinaryMessenger.BinaryReply reply) {
                    dart.add(channel + " " + ((MethodCall) message).method + " " + ((MethodCall) message).arguments);
                }
            };
            MethodChannel platform = new MethodChannel(messenger, "flutter/platform");
            SystemUiVisibilityListener plugin = new SystemUiVisibilityListener(new Pair(null, new Pair(platform, null)));
            new AudioFocusRunnable(0, 1, plugin).run();
            new AudioFocusRunnable(4, 1, plugin).run();
            System.out.println("system UI visibility: " + dart);

            FocusEvents focus = new FocusEvents();
            new AudioFocusListener(focus).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
            new AudioFocusListener(focus).onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            System.out.println("focus listener: " + focus.told);

            DefaultAnalyticsCollector collector = loadEventsCollected(timeline);
            LoadEvents listener = new LoadEvents();
            MediaSourceEventListener.EventDispatcher dispatcher = new MediaSourceEventListener.EventDispatcher(2, new MediaSource.MediaPeriodId());
            new ErrorEventRunnable(dispatcher, listener, new LoadEventInfo(), new MediaLoadData(), new IOException("gone"), true, 1).run();
            new TaskRunnable(dispatcher, listener, new MediaLoadData(), 1).run();
            MediaSource.MediaPeriodId head = new MediaSource.MediaPeriodId();
            new TaskRunnable(new MediaPeriodQueue(collector), ImmutableList.builder().add(head), new MediaSource.MediaPeriodId(), 0).run();
            System.out.println("load events: collector: " + collector.events + "; listener: " + listener.told + "; queue head playing "
                    + (collector.mediaPeriodQueueTracker.currentPlayerMediaPeriod == head) + ", timeline taken " + (collector.mediaPeriodQueueTracker.timeline == timeline));

            System.out.println("clipboard text/plain: " + ClipboardFormat.fromMimeType("text/plain"));
            try {
                ClipboardFormat.fromMimeType("text/html");
            } catch (NoSuchFieldException e) {
                System.out.println("clipboard text/html: " + e.getMessage());
            }

            System.out.println("channels: " + new SettingsChannel(messenger).channel.name + ", " + new SystemChannel(messenger).channel.name
                    + ", " + new SystemChannel((BinaryMessenger) messenger).channel.name);
        }
    }
}
