/*
 * Runs on the plugin's main-looper handler and ends the synthesis job for one utterance id through
 * finishJob. The numeric type picks the message and code. Ids that no longer match the current job
 * are ignored by finishJob.
 */
package app.bridge;

public final class ErrorReporter implements Runnable {
    public final int type;
    public final SystemSpeechPlugin plugin;
    public final String utteranceId;

    public ErrorReporter(SystemSpeechPlugin systemSpeechPlugin, String utteranceId, int type) {
        this.type = type;
        this.plugin = systemSpeechPlugin;
        this.utteranceId = utteranceId;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                plugin.finishJob(utteranceId, "系统引擎未接受这一段离线合成请求", "TTS_CONTENT");
                return;
            case 1:
                plugin.finishJob(utteranceId, "离线语音合成失败", "TTS_SYNTH");
                return;
            case 2:
                // Type 2 is the completion path: with a null error, finishJob reports the file
                // path if the file has at least 45 bytes, or TTS_CONTENT if not.
                plugin.finishJob(utteranceId, null, "TTS_SYNTH");
                return;
            case 3:
                plugin.finishJob(utteranceId, "这一段离线语音合成失败", "TTS_CONTENT");
                return;
            // Any other type, including the 4 posted for a stopped utterance, reports the job as
            // cancelled.
            default:
                plugin.finishJob(utteranceId, "合成已取消", "TTS_CANCELLED");
                return;
        }
    }
}
