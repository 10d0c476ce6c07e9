package io.flutter.view;

/** Stand-in for the embedding's TextureRegistry, for the texture entry that PlatformTextureApi names. */
public interface TextureRegistry {
    interface SurfaceTextureEntry {
    }
}
