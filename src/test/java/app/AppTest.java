package app;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.DartSide;

/** Starts the app before each test; dart sends the calls as the Dart side would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected DartSide dart;

    @Before
    public void startApp() {
        dart = new DartSide();
    }
}
