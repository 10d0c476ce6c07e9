/*
 * Forwards system audio focus changes to an AudioFocusHandler: a permanent loss first triggers its
 * loss handling, then every change, loss included, is sent as an onAudioFocusChanged event with
 * the raw focus code.
 */
package app.audio;

import android.media.AudioManager;

import i.AudioFocusHandler;

/// OnAudioFocusChangeListener，把系统焦点状态转给 [AudioFocusHandler]。
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioFocusHandler focusHandler;

    public AudioFocusListener(AudioFocusHandler focusHandler) {
        this.focusHandler = focusHandler;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            focusHandler.onFocusLoss();
        }
        focusHandler.sendEvent("onAudioFocusChanged", focusChange);
    }
}
