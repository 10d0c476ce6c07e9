package androidx.media3.common;

/** Stand-in for the media engine's MimeTypes: 1 audio, 2 video, 3 text, -1 unknown. */
public final class MimeTypes {
    private MimeTypes() {
    }

    public static int getTrackType(String mimeType) {
        if (mimeType == null) {
            return -1;
        }
        return mimeType.startsWith("audio/") ? 1 : mimeType.startsWith("video/") ? 2 : mimeType.startsWith("text/") ? 3 : -1;
    }
}
