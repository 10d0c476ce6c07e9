package sync;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.util.ArrayDeque;

import app.media.codec.AdapterConfiguration;
import app.media.codec.AdapterFactory;
import app.media.codec.CodecAdapter;

/**
 * Stand-in for the media engine's asynchronous codec adapter factory: a CodecAdapter over
 * MediaCodec whose callback runs on its own handler thread and queues the buffers it offers.
 */
public class AsyncAdapterFactory implements AdapterFactory {
    public final int trackType;

    public AsyncAdapterFactory(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public CodecAdapter createAdapter(AdapterConfiguration configuration) throws IOException {
        HandlerThread thread = new HandlerThread("codec-callback-" + trackType);
        thread.start();
        MediaCodec codec = MediaCodec.createByCodecName(configuration.codecInfo.name);
        Adapter adapter = new Adapter(codec, thread);
        codec.setCallback(adapter.callback, new Handler(thread.getLooper()));
        adapter.configure(configuration);
        codec.start();
        return adapter;
    }

    /** Hands out the buffers that the callback queued. */
    public static final class Adapter extends SyncAdapterFactory.Adapter {
        public final HandlerThread thread;
        public final ArrayDeque<Integer> inputs = new ArrayDeque<>();
        public final ArrayDeque<Object[]> outputs = new ArrayDeque<>();
        final MediaCodec.Callback callback = new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                synchronized (inputs) {
                    inputs.add(index);
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                synchronized (inputs) {
                    outputs.add(new Object[] {index, info});
                }
            }

            // Codec errors are dropped; the engine's asynchronous adapter stores the error and
            // throws it from the next dequeue call.
            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            }

            // Format changes are dropped, so dequeueOutputBufferIndex never reports
            // INFO_OUTPUT_FORMAT_CHANGED; the engine's adapter queues the new format and returns
            // that index.
            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            }
        };

        Adapter(MediaCodec codec, HandlerThread thread) {
            super(codec);
            this.thread = thread;
        }

        @Override
        public int dequeueInputBufferIndex() {
            synchronized (inputs) {
                return inputs.isEmpty() ? MediaCodec.INFO_TRY_AGAIN_LATER : inputs.poll();
            }
        }

        @Override
        public int dequeueOutputBufferIndex(MediaCodec.BufferInfo info) {
            synchronized (inputs) {
                Object[] output = outputs.poll();
                if (output == null) {
                    return MediaCodec.INFO_TRY_AGAIN_LATER;
                }
                MediaCodec.BufferInfo from = (MediaCodec.BufferInfo) output[1];
                info.set(from.offset, from.size, from.presentationTimeUs, from.flags);
                return (Integer) output[0];
            }
        }

        @Override
        public void flush() {
            synchronized (inputs) {
                inputs.clear();
                outputs.clear();
            }
            codec.flush();
            codec.start();
        }

        @Override
        public void release() {
            super.release();
            thread.quit();
        }
    }
}
