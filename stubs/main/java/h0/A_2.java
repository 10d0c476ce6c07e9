package h0;

/** Stand-in for the media engine's MediaLoadData. */
public final class A_2 {
}
