package D0;

/** Stand-in for the embedding's texture entry, which PlatformTextureApi names. */
public final class g_2 {
}
