package androidx.media3.decoder;

/** Stand-in for the media engine's DecoderException. */
public class DecoderException extends Exception {
    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
