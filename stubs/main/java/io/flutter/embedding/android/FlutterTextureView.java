package io.flutter.embedding.android;

import android.content.Context;
import android.view.TextureView;

/** Stand-in for the Flutter embedding's FlutterTextureView. */
public class FlutterTextureView extends TextureView {
    public FlutterTextureView(Context context) {
        super(context);
    }
}
