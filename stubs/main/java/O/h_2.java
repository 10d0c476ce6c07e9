package O;

/** Stand-in for the media engine's Player. */
public interface h_2 {
}
