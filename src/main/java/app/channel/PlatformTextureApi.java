package app.channel;

/**
 * Texture ids are registered as long values but removed by an int id.
 */
public interface PlatformTextureApi {
  public long registerTexture(TextureRequest texture);

  public void unregisterTexture(TextureRequest texture);

  public void bindSurface(SurfaceTarget target, D0.g_2 texture);

  public void setRotation(int rotation);

  public void setSize(int width, int height);

  public void setEnabled(boolean enabled);

  public void updatePointer(int id, double x, double y);

  public void removeTexture(int textureId);

  public void setTextEditingState(EditingState state);
}
