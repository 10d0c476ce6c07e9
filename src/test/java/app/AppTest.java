package app;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.DartSide;
import host.ArchiveSignatures;
import host.RealSigningInfo;
import host.RealSurfaceView;
import host.TtsEngine;

/** Starts the app before each test; dart sends the calls as the Dart side would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TtsEngine.class, ArchiveSignatures.class, RealSigningInfo.class, RealSurfaceView.class})
public abstract class AppTest {
    protected DartSide dart;

    @Before
    public void startApp() {
        dart = new DartSide();
    }
}
