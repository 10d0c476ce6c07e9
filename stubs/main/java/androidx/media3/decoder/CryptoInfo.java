package androidx.media3.decoder;

import android.media.MediaCodec;

/** Stand-in for the media engine's CryptoInfo: the platform crypto info of one sample. */
public final class CryptoInfo {
    public final MediaCodec.CryptoInfo frameworkCryptoInfo = new MediaCodec.CryptoInfo();
}
