/*
 * Declares calls that a platform implementation provides: texture registration, surface binding,
 * rotation, size, enable state, pointer updates and text editing state.
 */
package app.channel;

import io.flutter.view.TextureRegistry;

public interface PlatformTextureApi {
  public long registerTexture(TextureRequest texture);

  public void unregisterTexture(TextureRequest texture);

  public void bindSurface(SurfaceTarget target, TextureRegistry.SurfaceTextureEntry texture);

  public void setRotation(int rotation);

  public void setSize(int width, int height);

  public void setEnabled(boolean enabled);

  public void updatePointer(int id, double x, double y);

  public void removeTexture(int textureId);

  public void setTextEditingState(EditingState state);
}
