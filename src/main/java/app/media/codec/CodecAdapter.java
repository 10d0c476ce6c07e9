/*
 * Declares the operations callers run on a MediaCodec through an adapter: indices returned by the
 * two dequeue methods identify the buffers passed to the get, queue and release methods. Input is
 * queued either with a CryptoInfo or as a secure buffer at an offset. Output buffers are released
 * either at a nanosecond timestamp or with a render flag.
 */
package app.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;

import video.FrameRenderedListener;
import androidx.media3.decoder.CryptoInfo;

public interface CodecAdapter {
	int dequeueInputBufferIndex();
	int dequeueOutputBufferIndex(MediaCodec.BufferInfo info);
  MediaFormat getOutputFormat();
  ByteBuffer getInputBuffer(int index);
  ByteBuffer getOutputBuffer(int index);
  void queueInputBuffer(int index, CryptoInfo cryptoInfo, long presentationTimeUs, int flags);
  void queueSecureInputBuffer(int index, int offset, long presentationTimeUs, int flags);
  void releaseOutputBufferAt(long timestampNs, int index);
  void releaseOutputBuffer(int index, boolean render);
  void setOutputSurface(Surface surface);
  void flush();
	void release();
  void setOnFrameRenderedListener(FrameRenderedListener listener, Handler handler);
  void setVideoScalingMode(int mode);
	void setParameters(Bundle params);
  /**
   * Unless an implementation overrides this, it reports false for any listener.
   */
  default boolean isAvailable(BufferListener input) { return false; }
}
