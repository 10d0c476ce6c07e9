package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the Flutter embedding's FlutterView. */
public class FlutterView extends FrameLayout {
    public FlutterView(Context context) {
        super(context);
    }
}
