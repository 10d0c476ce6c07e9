package A1;

/** Stand-in for the media engine's decoded output. */
public class k_2 {
}
