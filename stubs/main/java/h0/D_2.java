package h0;

/** Stand-in for the media engine's MediaPeriodId. */
public final class D_2 {
}
