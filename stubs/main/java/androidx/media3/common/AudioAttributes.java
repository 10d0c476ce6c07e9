package androidx.media3.common;

/**
 * Stand-in for the media engine's AudioAttributes: its content type (1 for speech), and
 * getAudioAttributesV21() gives the holder of the platform attributes audioAttributes.
 */
public final class AudioAttributes {
    public int contentType;
    public final Object audioAttributes;

    public AudioAttributes(android.media.AudioAttributes platform) {
        this.audioAttributes = platform;
    }

    public AudioAttributes getAudioAttributesV21() {
        return this;
    }
}
