package i;

/** Stand-in for the engine's audio focus handler, which the engine hands to AudioFocusListener. */
public interface AudioFocusHandler {
    void onFocusLoss();

    void sendEvent(String name, int value);
}
