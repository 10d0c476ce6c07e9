/*
 * Reports a voice check failure to a once-only result callback, choosing the error code and
 * message by mode: TTS_OFFLINE for mode 0, TTS_VOICE for mode 1 and TTS_SYNTH for any other value.
 */
package app.bridge;

public final class TtsErrorTask implements Runnable {
    public final int mode; // 0 = 无可用的离线中文音色 | 1 = setVoice 失败 | 2 = 检测过程异常
    public final OnceResultCallback callback;

    public TtsErrorTask(OnceResultCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                callback.onError("TTS_OFFLINE", "该音色没有可用的离线中文语音数据，请重新检测或安装语音数据", null);
                break;
            }
            case 1: {
                callback.onError("TTS_VOICE", "该系统音色暂未就绪", null);
                break;
            }
            default: {
                callback.onError("TTS_SYNTH", "离线语音合成失败，请重试", null);
                break;
            }
        }
    }
}
