package app.channel;

/** Named by PlatformTextureApi; nothing calls it yet. */
public final class EditingState {
}
