package sync;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.media.codec.AdapterConfiguration;
import app.media.codec.AdapterFactory;
import app.media.codec.CodecAdapter;
import video.FrameRenderedListener;
import androidx.media3.decoder.CryptoInfo;

/** Stand-in for the media engine's synchronous codec adapter factory: a CodecAdapter over MediaCodec. */
public class SyncAdapterFactory implements AdapterFactory {
    public SyncAdapterFactory(int variant) {
    }

    @Override
    public CodecAdapter createAdapter(AdapterConfiguration configuration) throws IOException {
        MediaCodec codec = MediaCodec.createByCodecName(configuration.codecInfo.name);
        Adapter adapter = new Adapter(codec);
        adapter.configure(configuration);
        codec.start();
        return adapter;
    }

    /** Polls the codec for its buffers. */
    public static class Adapter implements CodecAdapter {
        public final MediaCodec codec;

        public Adapter(MediaCodec codec) {
            this.codec = codec;
        }

        void configure(AdapterConfiguration configuration) {
            // No MediaCrypto and no flags are passed; the engine's adapter passes the
            // configuration's crypto object and flags.
            codec.configure(configuration.mediaFormat, configuration.surface, null, 0);
        }

        @Override
        public int dequeueInputBufferIndex() {
            return codec.dequeueInputBuffer(0);
        }

        @Override
        public int dequeueOutputBufferIndex(MediaCodec.BufferInfo info) {
            return codec.dequeueOutputBuffer(info, 0);
        }

        @Override
        public MediaFormat getOutputFormat() {
            return codec.getOutputFormat();
        }

        @Override
        public ByteBuffer getInputBuffer(int index) {
            return codec.getInputBuffer(index);
        }

        @Override
        public ByteBuffer getOutputBuffer(int index) {
            return codec.getOutputBuffer(index);
        }

        @Override
        public void queueInputBuffer(int index, CryptoInfo cryptoInfo, long presentationTimeUs, int flags) {
            // Queues secure data at offset 0; the engine's queueInputBuffer queues plain data with
            // a given offset and size.
            codec.queueSecureInputBuffer(index, 0, cryptoInfo.frameworkCryptoInfo, presentationTimeUs, flags);
        }

        @Override
        public void queueSecureInputBuffer(int index, int offset, long presentationTimeUs, int flags) {
            // Queues plain data up to the buffer's limit; the engine's queueSecureInputBuffer
            // takes crypto info and queues encrypted data.
            codec.queueInputBuffer(index, offset, codec.getInputBuffer(index).limit() - offset, presentationTimeUs, flags);
        }

        @Override
        public void releaseOutputBufferAt(long timestampNs, int index) {
            codec.releaseOutputBuffer(index, timestampNs);
        }

        @Override
        public void releaseOutputBuffer(int index, boolean render) {
            codec.releaseOutputBuffer(index, render);
        }

        @Override
        public void setOutputSurface(Surface surface) {
            codec.setOutputSurface(surface);
        }

        @Override
        public void flush() {
            codec.flush();
        }

        @Override
        public void release() {
            codec.release();
        }

        @Override
        public void setOnFrameRenderedListener(FrameRenderedListener listener, Handler handler) {
            codec.setOnFrameRenderedListener((c, presentationTimeUs, nanoTime) -> listener.onFrameRendered(this, presentationTimeUs, nanoTime), handler);
        }

        @Override
        public void setVideoScalingMode(int mode) {
            codec.setVideoScalingMode(mode);
        }

        @Override
        public void setParameters(Bundle params) {
            codec.setParameters(params);
        }
    }
}
