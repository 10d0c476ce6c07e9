/*
 * Runs one deferred task picked by caseId and reads owner, target and payload as the types that
 * case expects. Cases 0 and 1 feed media period and format updates into playback analytics, and
 * cases 2 and 3 report failures to a Flutter result. Cases 4 and 5 run a CloudStore job and return
 * its value on the UI thread, and cases 6 and 7 read or write an AES-GCM encrypted config in
 * shared preferences, replying through a Handler. Cases 8 and 9 read, write or import a document
 * by Uri, and any other caseId handles a speech timeout. Several cases chain by building a new
 * TaskRunnable with another caseId, so the argument order there must match the receiving case.
 */
package app.tasks;

import app.bridge.CloudSourcesPlugin;
import app.bridge.CustomSpeechPlugin;
import app.bridge.InstallerPlugin;
import app.bridge.OnceResultCallback;
import app.bridge.DocumentRequest;
import app.bridge.ReplyRunnable;
import app.bridge.ReplyTask;
import app.bridge.SystemSpeechPlugin;
import app.channel.NativeMethodHandler;
import app.dispatch.DispatchRunnable;
import storage.CloudStore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.List;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.io.CloseableKt;
import com.google.common.collect.ImmutableList;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.exoplayer.MediaPeriodQueue;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Runnable that runs one of several deferred tasks, chosen by {@code caseId}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Each value from 0 to 9 has its own case; every other value falls to the speech timeout
     * branch.
     */
    public final int caseId;
    /**
     * Untyped slots whose classes change with caseId; a mismatch throws ClassCastException when
     * run() casts them.
     */
    public final Object owner, target, payload;

    public TaskRunnable(Object owner, Object target, Object payload, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (caseId) {
            case 0: {
                MediaPeriodQueue owner = (MediaPeriodQueue) this.owner;
                ImmutableList.Builder target = (ImmutableList.Builder) this.target;
                MediaSource.MediaPeriodId payload = (MediaSource.MediaPeriodId) this.payload;
                DefaultAnalyticsCollector collector = owner.analyticsCollector;
                ImmutableList queue = target.build(); DefaultAnalyticsCollector.MediaPeriodQueueTracker tracker = collector.mediaPeriodQueueTracker; Player player = collector.player;
                // Both null checks run before any tracker field is written, so a missing player or
                // tracker leaves the tracker unchanged.
                Objects.requireNonNull(player); Objects.requireNonNull(tracker); tracker.mediaPeriodQueue = ImmutableList.copyOf(queue);
                // For a non-empty queue the head becomes the playing period and payload the
                // reading period, which must then be non-null; an empty queue leaves both fields
                // as they were, though mediaPeriodQueue is still replaced.
                if (!queue.isEmpty()) {
                    tracker.playingMediaPeriod = (MediaSource.MediaPeriodId) queue.get(0);
                    if (payload == null) throw new NullPointerException();
                    tracker.readingMediaPeriod = payload;
                }
                // The current player period is looked up only when none is set yet, using the
                // queue and playing period stored just above.
                if (tracker.currentPlayerMediaPeriod == null)
                    tracker.currentPlayerMediaPeriod = DefaultAnalyticsCollector.MediaPeriodQueueTracker.findCurrentPlayerMediaPeriodInQueue(player, tracker.mediaPeriodQueue, tracker.playingMediaPeriod, tracker.period);
                // Timelines are refreshed on every run of this case, including when the queue is
                // empty.
                tracker.updateMediaPeriodTimelines(((ExoPlayerImpl) player).getCurrentTimeline()); return;
            }
            case 1: {
                MediaSourceEventListener.EventDispatcher owner = (MediaSourceEventListener.EventDispatcher) this.owner;
                MediaSourceEventListener target = (MediaSourceEventListener) this.target;
                MediaLoadData payload = (MediaLoadData) this.payload;
                target.onDownstreamFormatChanged(owner.windowIndex, owner.mediaPeriodId, payload); return;
            }
            case 2: {
                InstallerPlugin owner = (InstallerPlugin) this.owner;
                MethodChannel.Result target = (MethodChannel.Result) this.target;
                Exception payload = (Exception) this.payload;
                // When the plugin is no longer attached the error is dropped and the result is not
                // answered here; a null exception message is replaced by a fixed fallback text.
                if (owner.attached) {
                    String message = payload.getMessage();
                    if (message == null) message = "安装包无法验证，请重新下载";
                    target.onError("APK_REJECTED", message, null);
                }
                return;
            }
            case 3: {
                CloudStore owner = (CloudStore) this.owner;
                MethodChannel.Result target = (MethodChannel.Result) this.target;
                Exception payload = (Exception) this.payload;
                // A disposed store gets no error reply; as in case 2, a null message falls back to
                // fixed text, sent with the code document.
                if (owner.disposed) return;
                String message = payload.getMessage();
                if (message == null) message = "文件操作失败，请重试";
                target.onError("document", message, null);
                return;
            }
            case 4: {
                Function0 work = (Function0) this.owner;
                CloudStore task = (CloudStore) this.target;
                Activity activity = task.activity;
                MethodChannel.Result result = (MethodChannel.Result) this.payload;
                // work runs on the thread that runs this task. Its value goes to case 5 and any
                // Exception to case 3, both through runOnUiThread with the store as owner and the
                // result as target, the order those cases read.
                try {
                    Object value = work.invoke();
                    activity.runOnUiThread(new TaskRunnable(task, result, value, 5));
                } catch (Exception error) {
                    activity.runOnUiThread(new TaskRunnable(task, result, error, 3));
                }
                return;
            }
            case 5: {
                CloudStore task = (CloudStore) this.owner;
                MethodChannel.Result result = (MethodChannel.Result) this.target;
                Object value = this.payload;
                // Success is delivered only while the store is not disposed, matching the check in
                // case 3.
                if (!task.disposed) result.onSuccess(value);
                return;
            }
            case 6: {
                CloudSourcesPlugin plugin = (CloudSourcesPlugin) owner;
                Handler handler = plugin.mainHandler;
                MethodCall call = (MethodCall) target;
                MethodChannel.Result pendingResult = (MethodChannel.Result) payload;
                try {
                    // The config entry is stored as Base64(IV) + ':' + Base64(ciphertext), both
                    // without line wrapping; the write branch below produces this form and the
                    // read branch parses it.
                    SharedPreferences prefs = plugin.context.getSharedPreferences("cloud_sources_secure", Context.MODE_PRIVATE);

                    String value = null;

                    if (Intrinsics.areEqual(call.method, "read")) {
                        String stored = prefs.getString("config", null);
                        if (stored != null) {
                            // Base64 output never contains ':', so a well-formed entry splits into
                            // exactly two parts and anything else fails the requirement. The first
                            // part is the IV for GCM with a 128-bit tag.
                            List<String> parts = StringsKt.split(stored, new char[]{':'}, false, 0);
                            if (parts.size() != 2) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            cipher.init(Cipher.DECRYPT_MODE, plugin.getOrCreateKey(), new GCMParameterSpec(128, Base64.decode(parts.get(0), Base64.NO_WRAP)));
                            byte[] plain = cipher.doFinal(Base64.decode(parts.get(1), Base64.NO_WRAP));
                            Intrinsics.checkNotNullExpressionValue(plain, "doFinal(...)");
                            value = new String(plain, Charsets.UTF_8);
                        }
                    } else {
                        // Any method other than read is handled as a write: a null or non-String
                        // argument removes the entry, and a String is encrypted and stored.
                        Object arg = call.arguments;
                        String config = arg instanceof String ? (String) arg : null;
                        if (config == null) {
                            // commit() writes synchronously and returns false on failure, which is
                            // turned into an exception so the caller gets the failure reply.
                            if (!prefs.edit().remove("config").commit()) {
                                throw new IllegalStateException("Check failed.");
                            }
                        } else {
                            // The cap counts UTF-16 chars, not bytes; a 65537-char config is
                            // rejected before any encryption.
                            if (config.length() > 65536) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }

                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            // Encryption starts without parameters so the provider picks a fresh
                            // IV, which getIV() then reads so it can be stored next to the
                            // ciphertext.
                            cipher.init(Cipher.ENCRYPT_MODE, plugin.getOrCreateKey());
                            String payload = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(cipher.doFinal(config.getBytes(Charsets.UTF_8)), Base64.NO_WRAP);
                            if (!prefs.edit().putString("config", payload).commit()) {
                                throw new IllegalStateException("Check failed.");
                            }
                        }
                    }

                    // value is null both for a read with no stored entry and after any write.
                    handler.post(new ReplyRunnable(pendingResult, value, 0));
                } catch (Exception unused) {
                    // Every exception, including a decryption failure of an altered entry, leads
                    // to the same failure reply; the cause is not passed on.
                    handler.post(new ReplyTask(pendingResult, 0));
                }
                return;
            }
            case 7: {
                CustomSpeechPlugin plugin = (CustomSpeechPlugin) owner;
                Handler handler = plugin.mainHandler;
                MethodCall call = (MethodCall) target;
                MethodChannel.Result pendingResult = (MethodChannel.Result) payload;
                try {
                    // Same storage scheme as case 6, with its own preferences file, a stricter
                    // method check and a smaller size limit.
                    SharedPreferences prefs = plugin.context.getSharedPreferences("custom_speech_secure", Context.MODE_PRIVATE);

                    String value = null;

                    String method = call.method;

                    if (Intrinsics.areEqual(method, "read")) {
                        String stored = prefs.getString("config", null);
                        if (stored != null) {
                            List<String> parts = StringsKt.split(stored, new char[]{':'}, false, 0);
                            if (parts.size() != 2) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            cipher.init(Cipher.DECRYPT_MODE, plugin.getOrCreateKey(), new GCMParameterSpec(128, Base64.decode(parts.get(0), Base64.NO_WRAP)));
                            byte[] plain = cipher.doFinal(Base64.decode(parts.get(1), Base64.NO_WRAP));
                            Intrinsics.checkNotNullExpressionValue(plain, "doFinal(...)");
                            value = new String(plain, Charsets.UTF_8);
                        }
                    } else {
                        // Unlike case 6, only read and write are accepted; any other method throws
                        // and ends in the failure reply.
                        if (!Intrinsics.areEqual(method, "write")) {
                            throw new IllegalArgumentException("Unsupported vault operation");
                        }

                        Object arg = call.arguments;
                        String config = arg instanceof String ? (String) arg : null;
                        if (config == null) {
                            if (!prefs.edit().remove("config").commit()) {
                                throw new IllegalStateException("Check failed.");
                            }
                        } else {
                            // For example, a 16384-char config is stored and a 16385-char one is
                            // rejected.
                            if (config.length() > 16384) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }

                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            cipher.init(Cipher.ENCRYPT_MODE, plugin.getOrCreateKey());
                            String payload = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(cipher.doFinal(config.getBytes(Charsets.UTF_8)), Base64.NO_WRAP);
                            if (!prefs.edit().putString("config", payload).commit()) {
                                throw new IllegalStateException("Check failed.");
                            }
                        }
                    }

                    // The final constructor argument is 1 here and 0 in case 6, for both the
                    // success and the failure reply.
                    handler.post(new ReplyRunnable(pendingResult, value, 1));
                } catch (Exception unused) {
                    handler.post(new ReplyTask(pendingResult, 1));
                }
                return;
            }
            case 8: {
                final DocumentRequest pending = (DocumentRequest) owner;
                final NativeMethodHandler handler = (NativeMethodHandler) target;
                final Uri uri = (Uri) payload;
                // The value from whichever branch runs goes to case 9 on the UI thread; any
                // Exception instead posts DispatchRunnable 12 with the handler and request.
                try {
                    Object value;
                    // A request is a legacy import when legacy is set, an export when exportPath
                    // is non-null, and otherwise a UTF-8 text read.
                    if (pending.legacy) {
                        value = handler.readLegacyBackup(uri);
                    } else if (pending.exportPath != null) {
                        // exportPath holds the text that is written into the document.
                        String text = pending.exportPath;
                        // Mode wt truncates the document so no old bytes remain after shorter
                        // content; a null stream ends in the not-writable error.
                        Closeable closeable = ((Activity) handler.host).getContentResolver().openOutputStream(uri, "wt");
                        if (closeable != null) {
                            OutputStream output = (OutputStream) closeable;
                            try {
                                byte[] bytes = text.getBytes(Charsets.UTF_8);
                                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                                output.write(bytes);
                                output.flush();
                            } catch (Throwable th) {
                                // On failure the stream is closed while the original throwable is
                                // kept, then that throwable is rethrown into the outer catch.
                                CloseableKt.closeFinally(closeable, th);
                                throw th;
                            }
                            output.close();
                            // An export reports true as its value.
                            value = true;
                        } else {
                            throw new IllegalStateException("Document is not writable");
                        }
                    } else {
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        Closeable readable = ((Activity) handler.host).getContentResolver().openInputStream(uri);
                        if (readable != null) {
                            InputStream input = (InputStream) readable;
                            try {
                                byte[] buffer = new byte[8192];
                                while (true) {
                                    int count = input.read(buffer);
                                    if (count < 0) {
                                        break;
                                    }
                                    // The limit is checked before each chunk is appended: with
                                    // 4194300 bytes held and 8 more read, the total 4194308
                                    // exceeds 4194304 and the read fails, while a document of
                                    // exactly 4194304 bytes is accepted.
                                    if (content.size() + count > 4194304) {
                                        throw new IllegalArgumentException("Document is too large");
                                    }
                                    content.write(buffer, 0, count);
                                }
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(readable, th);
                                throw th;
                            }
                            input.close();
                            CharsetDecoder decoder = Charsets.UTF_8.newDecoder();
                            // REPORT makes malformed or unmappable UTF-8 throw instead of
                            // producing replacement characters, so such a file ends in the failure
                            // path.
                            value = decoder.onMalformedInput(CodingErrorAction.REPORT)
                                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                                    .decode(ByteBuffer.wrap(content.toByteArray()))
                                    .toString();
                            Intrinsics.checkNotNull(value);
                        } else {
                            throw new IllegalStateException("Document is not readable");
                        }
                    }

                    ((Activity) handler.host).runOnUiThread(new TaskRunnable(handler, pending, (Serializable) value, 9));
                    return;
                } catch (Exception error) {
                    ((Activity) handler.host).runOnUiThread(new DispatchRunnable(12, handler, pending));
                    return;
                }
            }
            case 9: {
                NativeMethodHandler handler = (NativeMethodHandler) this.owner;
                DocumentRequest pending = (DocumentRequest) this.target;
                Serializable value = (Serializable) this.payload;
                // The request is answered and cleared only while the handler is not busy;
                // otherwise pendingRequest stays set and the result is not answered here.
                if (!handler.busy) {
                    handler.pendingRequest = null;
                    pending.result.onSuccess(value);
                }
                return;
            }
            default: {
                SystemSpeechPlugin plugin = (SystemSpeechPlugin) this.owner;

                String requestId = (String) target;
                OnceResultCallback result = (OnceResultCallback) payload;

                // The timeout acts only if the request it was scheduled for is still active; once
                // a different request id is active it does nothing. requestGeneration is
                // incremented before the error is sent and the job is cancelled with a fixed
                // message.
                if (Intrinsics.areEqual(plugin.activeRequestId, requestId)) {
                    plugin.requestGeneration++;
                    result.onError("TTS_TIMEOUT", "", null);
                    plugin.cancelJob("系统语音合成超时");
                }
                return;
            }
        }
    }
}
