package M0;

/** Stand-in for the media engine's decoder input buffer. */
public class i_2 extends U.f_2 {
}
