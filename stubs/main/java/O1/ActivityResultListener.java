package O1;

import android.content.Intent;

/** Stand-in for the Flutter embedding's ActivityResultListener. */
public interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
