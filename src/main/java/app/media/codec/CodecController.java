/*
 * Declares a codec controller's lifecycle (start, resume, flush, shutdown), its plain and secure
 * input queueing, and parameter updates.
 */
package app.media.codec;

import android.os.Bundle;
import androidx.media3.decoder.CryptoInfo;


public interface CodecController {
	void start();
	void queueInputBuffer(int index, CryptoInfo cryptoInfo, long presentationTimeUs, int flags);
	void queueSecureInputBuffer(int index, int offset, long presentationTimeUs, int flags);
	void resumeWork();
	void flush();
	void shutdown();
  void setParameters(Bundle params);
}
