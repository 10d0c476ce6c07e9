/*
 * Wraps an IllegalStateException from a decoder as a DecoderException, adding the decoder name to
 * the message and an integer error code taken from MediaCodec.CodecException.
 */
package app.media.codec;

import android.media.MediaCodec;
import android.os.Build;
import androidx.media3.common.util.Util;
import androidx.media3.decoder.DecoderException;


/** 封装解码失败异常与错误码。 */
public class DecoderFailedException extends DecoderException {
	/** 错误码（来自 MediaCodec.CodecException，API 23 以下从诊断信息解析）。 */
	public final int errorCode;

    /** 携带解码器名称与原始异常。 */
    public DecoderFailedException(IllegalStateException e, CodecInfo codecInfo) {
		// With a null codecInfo the message reads "Decoder failed: null".
		super("Decoder failed: " + (codecInfo == null ? null : codecInfo.name), e);
        // Diagnostic info is read only on API 21 and above and only from a CodecException, so the
        // parser receives null otherwise; on API 23 and above a non-CodecException yields error
        // code 0.
        String diag = Util.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !(e instanceof MediaCodec.CodecException)
            ? null
            : ((MediaCodec.CodecException) e).getDiagnosticInfo();
        // API 23 以下没有 getErrorCode，改从诊断信息解析错误码。
        errorCode = Util.SDK_INT < Build.VERSION_CODES.M ?
            (Util.getErrorCodeFromPlatformDiagnosticsInfo(diag))
            : ((e instanceof MediaCodec.CodecException) ? ((MediaCodec.CodecException) e).getErrorCode() : 0);
	}
}
