package app.media.codec;

import android.media.MediaFormat;
import android.view.Surface;
import androidx.media3.common.Format;

/** What a codec adapter is made for: the codec, its media format, the track's format and an output surface. */
public final class AdapterConfiguration {
    public final CodecInfo codecInfo;
    public final MediaFormat mediaFormat;
    public final Format format;
    public final Surface surface;

    public AdapterConfiguration(CodecInfo codecInfo, MediaFormat mediaFormat, Format format, Surface surface) {
        this.codecInfo = codecInfo;
        this.mediaFormat = mediaFormat;
        this.format = format;
        this.surface = surface;
    }
}
