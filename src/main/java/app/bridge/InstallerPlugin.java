/*
 * Serves the app-update method channel. Version and ABI info is answered at once on the calling
 * thread. Package inspection and installation are queued on a single-thread executor, so they run
 * one after another. The two settings-page actions run through runOnActivity against the current
 * activity. The activity field follows the activity attach and detach callbacks and is null
 * between them, which runOnActivity reports as an error. Detaching from the engine removes the
 * handler and shuts down the executor.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.media.codec.DefaultAdapterFactory;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import io.flutter.embedding.engine.ActivityBindingImpl;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class InstallerPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * One worker thread: queued tasks run in submission order and never overlap. shutdownNow on
     * detach interrupts the running task and drops queued ones, and a shut-down executor cannot be
     * restarted for this instance.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Context context;
    public DefaultAdapterFactory packages;
    public MethodChannel channel;
    public Activity activity;
    public boolean attached = false;

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        context = binding.applicationContext;
        packages = new DefaultAdapterFactory(context, 1);
        attached = true;
        channel = new MethodChannel(
                binding.binaryMessenger,
                "org.example.reader/app_updates"
        );
        channel.setMethodCallHandler(this);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "info":
                try {
                    Context packageContext = packages.context;
                    // API 28 (P) and later ask for GET_SIGNING_CERTIFICATES; older releases ask
                    // for GET_SIGNATURES, the flag it replaced.
                    PackageInfo info = packageContext.getPackageManager().getPackageInfo(
                            packageContext.getPackageName(),
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                                    ? PackageManager.GET_SIGNING_CERTIFICATES
                                    : PackageManager.GET_SIGNATURES
                    );
                    String[] abis = Build.SUPPORTED_ABIS;
                    // Zero ABIs give an empty list, one a singleton list, and more a modifiable
                    // copy, so the reply holds a list in every case.
                    List<String> abiList = abis.length == 0
                            ? Collections.emptyList()
                            : abis.length == 1
                            ? Collections.singletonList(abis[0])
                            : new ArrayList<>(Arrays.asList(abis));
                    // LinkedHashMap keeps the reply keys in insertion order.
                    Map<String, Object> reply = new LinkedHashMap<>();
                    reply.put("package", context.getPackageName());
                    reply.put("version", info.versionName);
                    reply.put("build", DefaultAdapterFactory.getVersionCode(info));
                    reply.put("abis", abiList);
                    result.onSuccess(reply);
                } catch (Exception error) {
                    // Any failure, such as a package lookup error, is reported under code VERSION
                    // without the exception detail.
                    result.onError("VERSION", "无法读取当前应用版本", null);
                }
                break;
            case "inspect":
                // Missing path and version become empty strings. build stays null when absent;
                // otherwise Number.longValue accepts whichever integer type the channel decoded.
                executor.execute(new PackageInspectTask(
                        call,
                        this,
                        (String) call.argument("path") == null ? "" : (String) call.argument("path"),
                        (String) call.argument("version") == null ? "" : (String) call.argument("version"),
                        call.argument("build") != null
                                ? ((Number) call.argument("build")).longValue() : null,
                        result
                ));
                break;
            case "install":
                executor.execute(new PackageInspectTask(
                        call,
                        this,
                        (String) call.argument("path") == null ? "" : (String) call.argument("path"),
                        (String) call.argument("version") == null ? "" : (String) call.argument("version"),
                        call.argument("build") != null
                                ? ((Number) call.argument("build")).longValue() : null,
                        result
                ));
                break;
            case "allowInstalls":
                runOnActivity(result, new PageActionHandler(this, result, 0));
                break;
            case "openRelease":
                runOnActivity(result, new PageActionHandler(call, result, 1));
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Runs action on the calling thread with the current activity. A missing or finishing activity
     * replies NO_ACTIVITY without running it, and an exception from the action replies OPEN.
     */
    public final void runOnActivity(MethodChannel.Result result, Function1 action) {
        Activity target = activity;
        if (target == null || target.isFinishing()) {
            result.onError("NO_ACTIVITY", "请在应用内重试", null);
            return;
        }
        try {
            action.invoke(target);
        } catch (Exception error) {
            result.onError("OPEN", "系统页面无法打开，请重试", null);
        }
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        attached = false;
        // The handler is removed first, so no new call reaches the executor while it shuts down.
        channel.setMethodCallHandler(null);
        executor.shutdownNow();
    }

    @Override
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        // The binding is cast to ActivityBindingImpl to read its activity field directly.
        activity = ((ActivityBindingImpl) binding).activity;
    }

    @Override
    public final void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // After a configuration change the new activity is stored the same way as on first attach.
        onAttachedToActivity(binding);
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

}
