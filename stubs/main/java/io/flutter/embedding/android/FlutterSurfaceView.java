package io.flutter.embedding.android;

import android.content.Context;
import android.view.SurfaceView;

/** Stand-in for the Flutter embedding's FlutterSurfaceView. */
public class FlutterSurfaceView extends SurfaceView {
    public FlutterSurfaceView(Context context) {
        super(context);
    }
}
