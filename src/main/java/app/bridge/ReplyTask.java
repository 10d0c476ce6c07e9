/*
 * Sends one fixed reply to a Flutter method result. As a Runnable, the reply can be handed to an
 * executor or handler and is sent on whatever thread runs it.
 */
package app.bridge;

import java.util.HashMap;
import io.flutter.plugin.common.MethodChannel;

/**
 * Depending on kind, kinds 0 to 5 pass a code and message to onError, kinds 6 and 7 pass null to
 * onSuccess, and kind 8, kind 9 and any other kind pass a new empty map to onSuccess.
 */
public final class ReplyTask implements Runnable {
    /**
     * Only 0 to 9 have their own cases; every other value falls to the default.
     */
    public final int kind;
    public final MethodChannel.Result result;

    public ReplyTask(MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 1 share the secure_storage code and differ only in message. No error
                // passes details.
                this.result.onError("secure_storage", "无法读取或保存本机网盘连接，请重试", null);
                return;
            case 1:
                this.result.onError("secure_storage", "语音接口配置未保存或无法读取，请重试", null);
                return;
            case 2:
                this.result.onError("TTS_VOICE", "读取系统音色失败，请重新检测", null);
                return;
            case 3:
                this.result.onError("REVIEW_ENCODING", "Characters outside the review encoding", null);
                return;
            case 4:
                this.result.onError("LEGACY_API_ERROR", "Request or local storage failed", null);
                return;
            case 5:
                this.result.onError("LEGACY_API_RUNTIME", "Legacy runtime unavailable", null);
                return;
            case 6:
                // A Result takes a single reply, so each task instance should run only once.
                this.result.onSuccess(null);
                return;
            case 7:
                this.result.onSuccess(null);
                return;
            case 8:
                // A new map is built on each run, so separate replies never share one instance.
                this.result.onSuccess(new HashMap<>());
                return;
            case 9:
                this.result.onSuccess(new HashMap<>());
                return;
            default:
                this.result.onSuccess(new HashMap<>());
                return;
        }
    }
}
