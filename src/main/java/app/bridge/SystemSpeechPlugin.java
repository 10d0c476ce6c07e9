/*
 * Serves the system speech channel for Flutter: it lists installed engines, opens the system
 * speech settings, lists voices, synthesizes text to a WAV file in the cache directory, and
 * cancels requests. A single TextToSpeech instance is started on demand by requestEngine. Callers
 * that arrive while it starts wait in pendingCallbacks until notifyPendingCallbacks releases them.
 * engineGeneration marks stale engine starts and requestGeneration marks stale synthesis requests;
 * both are read from the executor thread. Only one synthesis runs at a time. While activeRequestId
 * or currentJob is set, new synthesize calls get TTS_BUSY.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import app.tasks.TaskRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class SystemSpeechPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * The application context is set in onAttachedToEngine; any read before that throws through
     * the Kotlin uninitialized-property check.
     */
    public Context context;
    /**
     * Package name of the engine that tts belongs to or that is starting.
     */
    public String currentEngine;
    /**
     * Fallback task that delivers an ERROR status 15000 ms after an engine start;
     * notifyPendingCallbacks removes it.
     */
    public EngineInitTask initTimeout;
    public TextToSpeech tts;
    /**
     * True from the creation of an engine until notifyPendingCallbacks runs.
     */
    public boolean initializing;
    /**
     * Volatile because SynthesizeStarter and SynthesizeTask read it on other threads.
     */
    public volatile boolean detached;
    public volatile int engineGeneration;
    public volatile int requestGeneration;
    public MethodChannel channel;
    public String activeRequestId;
    /**
     * The once-only callback of the active request. cancel and detach complete it with
     * TTS_CANCELLED.
     */
    public OnceResultCallback activeResult;
    /**
     * The file job in progress. finishJob clears it, and while it is set, requestEngine refuses
     * every engine request.
     */
    public SynthesisJob currentJob;
    /**
     * Timeout posted 30000 ms after a synthesize is accepted. It is removed by OnceResultCallback
     * or finishJob.
     */
    public TaskRunnable synthTimeout;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs the blocking engine calls in the order they are submitted. It is shut
     * down on detach.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory());
    /**
     * Holds EngineWaiter entries that wait for the engine now starting.
     */
    public final ArrayList pendingCallbacks = new ArrayList();

    /**
     * Dispatches on the method name. Checking the hash and then equals means a name whose hash
     * collides still falls through to notImplemented.
     */
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            Intrinsics.checkNotNullParameter(call, "call");
            String method = call.method;
            if (method != null) {
                switch (method.hashCode()) {
                    case -1603842447:
                        if (method.equals("engines")) {
                            Context context = this.context;
                            if (context != null) {
                                // Lists every service that answers the system TTS_SERVICE intent.
                                Iterable<ResolveInfo> queryIntentServices = context.getPackageManager().queryIntentServices(new Intent("android.intent.action.TTS_SERVICE"), 0);
                                Intrinsics.checkNotNullExpressionValue(queryIntentServices, "queryIntentServices(...)");
                                ArrayList accepted = new ArrayList();
                                for (Object next : queryIntentServices) {
                                    ResolveInfo resolveInfo = (ResolveInfo) next;
                                    // A service is kept only if TtsLocaleUtils.isOemPackage
                                    // accepts its package name.
                                    if (TtsLocaleUtils.isOemPackage(resolveInfo.serviceInfo.packageName)) {
                                        accepted.add(next);
                                    }
                                }
                                // The size of accepted is used as the capacity, since it is a
                                // collection.
                                ArrayList engines = new ArrayList(CollectionsKt.collectionSizeOrDefault(accepted, 10));
                                for (ResolveInfo resolveInfo : (Iterable<ResolveInfo>) accepted) {
                                    Pair[] pairs = new Pair[2];
                                    pairs[0] = new Pair("id", resolveInfo.serviceInfo.packageName);
                                    // The display name is the service label loaded through the
                                    // package manager.
                                    pairs[1] = new Pair("name", resolveInfo.loadLabel(context.getPackageManager()).toString());
                                    engines.add(MapsKt.mapOf(pairs));
                                }
                                // keep only the first entry for each engine id
                                HashSet seenIds = new HashSet();
                                ArrayList uniqueEngines = new ArrayList();
                                for (Object engine : engines) {
                                    // HashSet.add returns false for an id already seen. For
                                    // example, two services from the same package yield a single
                                    // map.
                                    if (seenIds.add((String) ((Map) engine).get("id"))) {
                                        uniqueEngines.add(engine);
                                    }
                                }
                                result.onSuccess(uniqueEngines);
                                return;
                            }
                            // A missing context throws here; the outer catch rethrows the
                            // exception unchanged.
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        result.notImplemented();
                        return;
                    case -1367724422:
                        if (method.equals("cancel")) {
                            String requestId = (String) call.argument("requestId");
                            // Only the active request can be cancelled. Any other or missing id is
                            // a no-op, yet the call still succeeds.
                            if (requestId != null && Intrinsics.areEqual(this.activeRequestId, requestId)) {
                                // Bumping the generation makes any queued SynthesizeStarter or
                                // SynthesizeTask for this request see a mismatch and stop.
                                this.requestGeneration++;
                                OnceResultCallback onceResultCallback = this.activeResult;
                                if (onceResultCallback != null) {
                                    // The caller's pending synthesize is answered with
                                    // TTS_CANCELLED before the file job is torn down.
                                    onceResultCallback.onError("TTS_CANCELLED", "合成已取消", null);
                                }
                                cancelJob("合成已取消");
                                // If the engine is still starting, it is abandoned: the generation
                                // bump leaves the pending init with an older generation. Waiters
                                // are released with a null engine, so each EngineWaiter answers
                                // TTS_INIT with the cancel message.
                                if (this.initializing) {
                                    this.engineGeneration++;
                                    shutdownEngine();
                                    this.tts = null;
                                    this.currentEngine = null;
                                    notifyPendingCallbacks(null, "合成已取消");
                                }
                            }
                            result.onSuccess(null);
                            return;
                        }
                        result.notImplemented();
                        return;
                    case -810990207:
                        if (method.equals("voices")) {
                            // The voice listing is done by a PageActionHandler action, which runs
                            // with the engine once it is ready.
                            requestEngine((String) call.argument("engine"), result, new PageActionHandler(this, result, 2));
                            return;
                        }
                        result.notImplemented();
                        return;
                    case 598183978:
                        if (method.equals("synthesize")) {
                            String requestId = (String) call.argument("requestId");
                            // Missing arguments become empty strings, which then fail the pattern
                            // or blank checks below and end in TTS_INPUT.
                            if (requestId == null) {
                                requestId = "";
                            }
                            String text = (String) call.argument("text");
                            if (text == null) {
                                text = "";
                            }
                            String voice = (String) call.argument("voice");
                            if (voice == null) {
                                voice = "";
                            }
                            String requestedPath = (String) call.argument("path");
                            if (requestedPath == null) {
                                requestedPath = "";
                            }
                            File file = null;
                            try {
                                // Canonicalizing resolves relative parts and links before the
                                // cache-directory check. If it throws, file stays null and the
                                // request is rejected.
                                file = new File(requestedPath).getCanonicalFile();
                            } catch (Exception e) {
                            }
                            // The request id must be exactly 32 lowercase hex characters.
                            boolean matches = Pattern.compile("[a-f0-9]{32}").matcher(requestId).matches();
                            if (matches) {
                                if (!StringsKt.isBlank(text)) {
                                    // The text limit is the smaller of the engine's maximum input
                                    // length and 3500. For example, with an engine limit of 4000,
                                    // a 3501-character text is rejected.
                                    matches = text.length() <= Math.min(TextToSpeech.getMaxSpeechInputLength(), 3500);
                                    if (matches) {
                                        if (file != null) {
                                            String path = file.getPath();
                                            Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                                            Context context = this.context;
                                            if (context != null) {
                                                // the output must stay inside the app's cache directory
                                                matches = StringsKt.startsWith(path, context.getCacheDir().getCanonicalPath() + File.separator, false);
                                                if (matches) {
                                                    String name = file.getName();
                                                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                                                    // The file name must be 64 lowercase hex characters
                                                    // followed by .wav.part.
                                                    matches = Pattern.compile("[a-f0-9]{64}\\.wav\\.part").matcher(name).matches();
                                                    if (matches) {
                                                        // This busy check runs only after all input checks
                                                        // pass, so invalid input still gets TTS_INPUT.
                                                        if (this.activeRequestId != null || this.currentJob != null) {
                                                            result.onError("TTS_BUSY", "系统语音正在准备上一段", null);
                                                            return;
                                                        }
                                                        // The new generation identifies this request; cancel
                                                        // and detach bump the counter past it.
                                                        this.requestGeneration++;
                                                        int generation = this.requestGeneration;
                                                        this.activeRequestId = requestId;
                                                        // The flag is shared by the once-only callback and
                                                        // the starter. It lets the starter see that the
                                                        // request has already been answered.
                                                        Ref.BooleanRef requestState = new Ref.BooleanRef();
                                                        OnceResultCallback callback = new OnceResultCallback(requestState, this, requestId, result);
                                                        this.activeResult = callback;
                                                        TaskRunnable timeout = new TaskRunnable(this, requestId, callback, 10);
                                                        this.handler.postDelayed(timeout, 30000L);
                                                        this.synthTimeout = timeout;
                                                        // The once-only callback is passed as the result, so
                                                        // engine errors also free the active slot and clear
                                                        // the timeout.
                                                        requestEngine((String) call.argument("engine"), callback, new SynthesizeStarter(generation, this, requestState, callback, file, voice, requestId, text));
                                                        return;
                                                    }
                                                }
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                                throw null;
                                            }
                                        }
                                    }
                                }
                            }
                            // Every failed input check, whether id, text, path or file name, ends
                            // here.
                            result.onError("TTS_INPUT", "语音文本或缓存位置无效", null);
                            return;
                        }
                        result.notImplemented();
                        return;
                    case 1434631203:
                        if (method.equals("settings")) {
                            try {
                                Context context = this.context;
                                if (context != null) {
                                    // NEW_TASK is required because the activity is started from
                                    // the application context, not from an Activity.
                                    context.startActivity(new Intent("com.android.settings.TTS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    result.onSuccess(null);
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            } catch (Exception e2) {
                                // Any failure to open the settings screen, such as no activity
                                // handling the intent, is reported as TTS_SETTINGS.
                                result.onError("TTS_SETTINGS", "请在手机设置搜索文字转语音，安装中文语音数据后重新检测", null);
                                return;
                            }
                        } else {
                            result.notImplemented();
                            return;
                        }
                    default:
                        result.notImplemented();
                        return;
                }
            } else {
                result.notImplemented();
            }
        } catch (Throwable thrown) {
            // Anything thrown inside the dispatch is rethrown unchanged, checked exceptions
            // included.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing without a current job. Otherwise it queues a TtsShutdownTask for the current
     * engine on the executor, then finishes the job with TTS_CANCELLED. Because the error is
     * non-null, finishJob also deletes the partial file.
     */
    public final void cancelJob(String message) {
        SynthesisJob job = this.currentJob;
        if (job != null) {
            TextToSpeech textToSpeech = this.tts;
            TtsShutdownTask ttsJobTask = new TtsShutdownTask(this, textToSpeech, 1);
            this.executor.execute(ttsJobTask);
            finishJob(job.id, message, "TTS_CANCELLED");
        }
    }

    /**
     * Ends an engine start. It cancels the init timeout, clears initializing, and calls every
     * waiter with the engine or null plus the error.
     */
    public final void notifyPendingCallbacks(TextToSpeech textToSpeech, String error) {
        EngineInitTask taskRunnable = this.initTimeout;
        if (taskRunnable != null) {
            this.handler.removeCallbacks(taskRunnable);
        }
        this.initTimeout = null;
        this.initializing = false;
        // The waiters are copied and the list cleared before the calls. A waiter that calls
        // requestEngine can then queue a new entry without changing the list being iterated.
        Iterable callbacks = CollectionsKt.toList(this.pendingCallbacks);
        this.pendingCallbacks.clear();
        Iterator it = callbacks.iterator();
        while (it.hasNext()) {
            ((Function2) it.next()).invoke(textToSpeech, error);
        }
    }

    /**
     * Completes the current job only if requestId matches its id, so reports for older utterances
     * are dropped. The job and its timeout are cleared before the result is sent.
     */
    public final void finishJob(String requestId, String error, String code) {
        SynthesisJob job = this.currentJob;
        if (job != null) {
            MethodChannel.Result callback = job.result;
            File file = job.file;
            if (Intrinsics.areEqual(requestId, job.id)) {
                this.currentJob = null;
                TaskRunnable taskRunnable = this.synthTimeout;
                if (taskRunnable != null) {
                    this.handler.removeCallbacks(taskRunnable);
                }
                this.synthTimeout = null;
                // a file no larger than a bare WAV header holds no audio
                if (error != null || !file.exists() || file.length() < 45) {
                    file.delete();
                    String fallback = "系统语音没有生成有效音频";
                    // A supplied error keeps its own code; a null error on a bad file falls back
                    // to TTS_CONTENT.
                    callback.onError(error == null ? "TTS_CONTENT" : code, error == null ? fallback : error, null);
                    return;
                }
                // On success the caller receives the file's path.
                callback.onSuccess(file.getPath());
            }
        }
    }

    /**
     * Queues the current engine for a TtsShutdownTask on the executor. Callers set tts to null
     * themselves.
     */
    public final void shutdownEngine() {
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            TtsShutdownTask ttsJobTask = new TtsShutdownTask(this, textToSpeech, 0);
            this.executor.execute(ttsJobTask);
        }
    }

    /**
     * Delivers a ready engine for pkgName to action, or queues the caller while the engine starts.
     * The package must pass isOemPackage, the plugin must be attached, and the package must be an
     * installed TTS service. Outcomes: TTS_BUSY while a file job runs; direct use of an idle
     * engine of the same package; queueing behind a start of the same package; a fresh start when
     * idle; and TTS_BUSY while a different package is starting.
     */
    public final void requestEngine(String pkgName, MethodChannel.Result result, Function1 action) {
        if (TtsLocaleUtils.isOemPackage(pkgName) && !this.detached) {
            Context context = this.context;
            if (context != null) {
                List<ResolveInfo> queryIntentServices = context.getPackageManager().queryIntentServices(new Intent("android.intent.action.TTS_SERVICE"), 0);
                Intrinsics.checkNotNullExpressionValue(queryIntentServices, "queryIntentServices(...)");
                if (!queryIntentServices.isEmpty()) {
                    for (ResolveInfo resolveInfo : queryIntentServices) {
                        if (Intrinsics.areEqual(resolveInfo.serviceInfo.packageName, pkgName)) {
                            if (this.currentJob != null) {
                                result.onError("TTS_BUSY", "系统语音正在准备上一段", null);
                                return;
                            }
                            // A matching package with a null tts falls through and starts a new
                            // engine.
                            if (Intrinsics.areEqual(this.currentEngine, pkgName) && !this.initializing) {
                                TextToSpeech textToSpeech = this.tts;
                                if (textToSpeech != null) {
                                    action.invoke(textToSpeech);
                                    return;
                                }
                            }
                            // Joining is allowed when no start is running, or when the running
                            // start is for this same package.
                            if (!this.initializing || Intrinsics.areEqual(this.currentEngine, pkgName)) {
                                this.pendingCallbacks.add(new EngineWaiter(result, action));
                                if (this.initializing) {
                                    return;
                                }
                                // The previous engine is released before the new one is created,
                                // which may be for a different package.
                                shutdownEngine();
                                this.tts = null;
                                this.currentEngine = pkgName;
                                this.initializing = true;
                                // The new generation identifies this start; both the timeout task
                                // and the InitListener carry it.
                                this.engineGeneration++;
                                int generation = this.engineGeneration;
                                // If the engine never reports, this task delivers an ERROR status
                                // after 15000 ms.
                                EngineInitTask taskRunnable = new EngineInitTask(this, generation, TextToSpeech.ERROR);
                                this.handler.postDelayed(taskRunnable, 15000L);
                                this.initTimeout = taskRunnable;
                                this.tts = new TextToSpeech(context, new InitListener(this, generation), pkgName);
                                return;
                            } else {
                                // A start for another package is running, so this request is
                                // refused instead of switching engines midway.
                                result.onError("TTS_BUSY", "系统语音引擎正在切换", null);
                                return;
                            }
                        }
                    }
                }
                // Also reached when no TTS services are installed at all.
                result.onError("TTS_ENGINE", "该系统语音引擎尚未安装，请重新检测", null);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        // Reached for an unsupported package or once the plugin is detached.
        result.onError("TTS_ENGINE", "请选择受支持的系统语音引擎", null);
    }

    /**
     * Stores the application context and registers this object on the system_speech channel.
     */
    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Context applicationContext = binding.applicationContext;
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.context = applicationContext;
        MethodChannel methodChannel = new MethodChannel(binding.binaryMessenger, "org.example.wenku8/system_speech");
        this.channel = methodChannel;
        methodChannel.setMethodCallHandler(this);
    }

    /**
     * Marks the plugin detached and bumps both generations first, so work already queued or
     * starting sees itself as stale. It then answers the active request, cancels the file job,
     * releases waiters, and queues the engine shutdown. These tasks are submitted before
     * executor.shutdown, which still runs tasks already submitted.
     */
    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.detached = true;
        this.engineGeneration++;
        this.requestGeneration++;
        OnceResultCallback onceResultCallback = this.activeResult;
        if (onceResultCallback != null) {
            onceResultCallback.onError("TTS_CANCELLED", "合成已取消", null);
        }
        cancelJob("语音引擎已关闭");
        notifyPendingCallbacks(null, "语音引擎已关闭");
        shutdownEngine();
        this.tts = null;
        this.executor.shutdown();
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            // Unregistering the handler stops further method calls from reaching this object.
            methodChannel.setMethodCallHandler(null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
