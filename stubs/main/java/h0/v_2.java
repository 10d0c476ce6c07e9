package h0;

/** Stand-in for the media engine's LoadEventInfo. */
public final class v_2 {
}
