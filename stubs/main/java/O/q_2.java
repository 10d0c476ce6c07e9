package O;

/** Stand-in for the media engine's Format. */
public final class q_2 {
    public String sampleMimeType;
    public int channelCount = -1;
    public int sampleRate = -1;
}
