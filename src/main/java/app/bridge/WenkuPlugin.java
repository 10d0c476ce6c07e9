/*
 * Flutter plugin that wires three method channels and manages the per-activity state two of them
 * depend on. onAttachedToEngine creates a RelayChannelHandler for the API channel and
 * ForwardingCallHandler instances for the tools and documents channels. Each activity attach
 * builds fresh activityState and documentState and registers for activity results, which are
 * routed by request code to whichever state has a pending picker. release tears down that state on
 * every detach. onDetachedFromEngine also clears the channel handlers and shuts down the API
 * executors.
 */
package app.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import io.flutter.embedding.engine.ActivityBindingImpl;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public final class WenkuPlugin implements FlutterPlugin, ActivityAware, PluginRegistry.ActivityResultListener {
    /**
     * Created per engine attachment, so it outlives activity attach and detach cycles.
     */
    public RelayChannelHandler api;
    public MethodChannel apiChannel;
    public ActivityPluginBinding binding;
    /**
     * Null whenever no activity is attached; ForwardingCallHandler checks it on each call.
     */
    public app.channel.NativeMethodHandler activityState;
    public storage.CloudStore documentState;
    public MethodChannel documentsChannel;
    public MethodChannel toolsChannel;

    @Override // PluginRegistry.ActivityResultListener
    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        app.channel.NativeMethodHandler localTools = this.activityState;
        // Request code 8019 belongs to the tools state. If that state exists but has nothing
        // pending, the method still ends at the final return true.
        if (localTools != null && requestCode == 8019) {
            DocumentRequest documentRequest = (DocumentRequest) localTools.pendingRequest;
            if (documentRequest != null) {
                // The intent can be null when the picker is cancelled.
                Uri data = intent != null ? intent.getData() : null;
                // The chosen Uri is processed on the tools executor, and the pending request stays
                // set for that task.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ((ExecutorService) localTools.executor).execute(new app.tasks.TaskRunnable(documentRequest, localTools, data, 8));
                    return true;
                }
                // On cancel or missing data, the pending request is cleared and answered. For
                // example, a cancelled export gets false, while other requests get null.
                localTools.pendingRequest = null;
                Object reply = documentRequest.exportPath != null ? Boolean.FALSE : null;
                documentRequest.result.onSuccess(reply);
                return true;
            }
        } else {
            storage.CloudStore documents = this.documentState;
            // Any code other than 8019 and 8020, or 8020 with no documents state, is left for
            // other listeners.
            if (documents == null || requestCode != 8020) {
                return false;
            }
            PendingResult pendingResult = documents.pendingRequest;
            if (pendingResult != null) {
                MethodChannel.Result pickResult = pendingResult.result;
                // Cleared before the result is handled, so a later activity result cannot answer
                // the same call twice.
                documents.pendingRequest = null;
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // Keeps first-seen order and drops a Uri that appears both in ClipData and in
                    // getData.
                    LinkedHashSet uris = new LinkedHashSet();
                    // Only pickBooks reads multi-select ClipData; other methods use getData alone.
                    if (Intrinsics.areEqual(pendingResult.method, "pickBooks")) {
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            int itemCount = clipData.getItemCount();
                            for (int i = 0; i < itemCount; i++) {
                                uris.add(clipData.getItemAt(i).getUri());
                            }
                        }
                    }
                    Uri data = intent.getData();
                    if (data != null) {
                        uris.add(data);
                    }
                    // An OK result that yields no Uri is answered with null.
                    if (uris.isEmpty()) {
                        pickResult.onSuccess(null);
                        return true;
                    }
                    Object first;
                    // The first element is the first ClipData item when there is one, otherwise
                    // the intent's data Uri.
                    if (uris instanceof List) {
                        List list = (List) uris;
                        if (list.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        first = list.get(0);
                    } else {
                        Iterator iterator = uris.iterator();
                        if (!iterator.hasNext()) {
                            throw new NoSuchElementException("Collection is empty.");
                        }
                        first = iterator.next();
                    }
                    Uri uri = (Uri) first;
                    // Hands runForResult the whole Uri set plus the first Uri, with pickResult for
                    // the answer.
                    documents.runForResult(pickResult, new PickBookTask(pendingResult, uris, documents, uri, intent));
                    return true;
                }
                // A non-OK result or a null intent is answered with null.
                pickResult.onSuccess(null);
                return true;
            }
        }
        return true;
    }

    /**
     * Runs on every activity detach. It unregisters from activity results first, so a late result
     * cannot reach state that is being cleared.
     */
    public final void release() {
        ActivityPluginBinding activityPluginBinding = this.binding;
        if (activityPluginBinding != null) {
            ((ActivityBindingImpl) activityPluginBinding).onActivityResultListeners.remove(this);
        }
        this.binding = null;
        app.channel.NativeMethodHandler localTools = this.activityState;
        if (localTools != null) {
            // busy is set before the pending call is failed. shutdown lets queued work finish but
            // refuses new tasks.
            localTools.busy = true;
            DocumentRequest documentRequest = (DocumentRequest) localTools.pendingRequest;
            if (documentRequest != null) {
                documentRequest.result.onError("closed", "Activity closed", null);
            }
            localTools.pendingRequest = null;
            ((Activity) localTools.host).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ((ExecutorService) localTools.executor).shutdown();
        }
        this.activityState = null;
        storage.CloudStore documents = this.documentState;
        if (documents != null) {
            // documents is marked disposed before its pending call is failed and its executor shut
            // down.
            documents.disposed = true;
            PendingResult pendingResult = documents.pendingRequest;
            if (pendingResult != null) {
                pendingResult.result.onError("closed", "页面已关闭，请重试", null);
            }
            documents.pendingRequest = null;
            documents.executor.shutdown();
        }
        this.documentState = null;
    }

    @Override // ActivityAware
    public final void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        Intrinsics.checkNotNullParameter(activityPluginBinding, "binding");
        this.binding = activityPluginBinding;
        ActivityBindingImpl activityBindingImpl = (ActivityBindingImpl) activityPluginBinding;
        Activity activity = activityBindingImpl.activity;
        Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
        app.channel.NativeMethodHandler activityState = new app.channel.NativeMethodHandler();
        activityState.host = activity;
        // A single thread runs tools work one task at a time, in submission order.
        activityState.executor = Executors.newSingleThreadExecutor();
        this.activityState = activityState;
        this.documentState = new storage.CloudStore(activity);
        // Registered only after both states exist, so results never arrive before their handlers
        // are set.
        activityBindingImpl.onActivityResultListeners.add(this);
    }

    @Override // FlutterPlugin
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        // Bound to the main looper, so anything posted through it runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Context context = flutterPluginBinding.applicationContext;
        Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
        this.api = new RelayChannelHandler(context, new ForwardingFunction(1, handler));
        BinaryMessenger binaryMessenger = flutterPluginBinding.binaryMessenger;
        MethodChannel methodChannel = new MethodChannel(binaryMessenger, "org.example.wenku8/legacy_api");
        this.apiChannel = methodChannel;
        methodChannel.setMethodCallHandler(this.api);
        MethodChannel toolsMethodChannel = new MethodChannel(binaryMessenger, "org.example.wenku8/local_tools");
        this.toolsChannel = toolsMethodChannel;
        // These handlers look up the plugin's state on each call rather than holding it.
        toolsMethodChannel.setMethodCallHandler(new ForwardingCallHandler(this, 0));
        MethodChannel documentsMethodChannel = new MethodChannel(binaryMessenger, "org.example.wenku8/book_documents");
        this.documentsChannel = documentsMethodChannel;
        documentsMethodChannel.setMethodCallHandler(new ForwardingCallHandler(this, 1));
    }

    @Override // ActivityAware
    public final void onDetachedFromActivity() {
        release();
    }

    @Override // ActivityAware
    public final void onDetachedFromActivityForConfigChanges() {
        // Per-activity state is dropped across configuration changes and rebuilt on reattach.
        release();
    }

    @Override // FlutterPlugin
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        // release runs first so pending activity calls are failed before the channels lose their
        // handlers.
        release();
        MethodChannel methodChannel = this.apiChannel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        MethodChannel toolsMethodChannel = this.toolsChannel;
        if (toolsMethodChannel != null) {
            toolsMethodChannel.setMethodCallHandler(null);
        }
        MethodChannel documentsMethodChannel = this.documentsChannel;
        if (documentsMethodChannel != null) {
            documentsMethodChannel.setMethodCallHandler(null);
        }
        RelayChannelHandler relayChannelHandler = this.api;
        if (relayChannelHandler != null) {
            // shutdown lets tasks already queued finish but rejects new submissions.
            relayChannelHandler.requestExecutor.shutdown();
            relayChannelHandler.accountExecutor.shutdown();
            relayChannelHandler.illustrationExecutor.shutdown();
        }
        this.api = null;
    }

    @Override // ActivityAware
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        Intrinsics.checkNotNullParameter(activityPluginBinding, "binding");
        onAttachedToActivity(activityPluginBinding);
    }
}
