/*
 * Runs on a background thread to validate or prepare an update package, then hands the outcome to
 * the main thread through service.mainHandler. Method "inspect" calls validateUpdatePackage and
 * any other method calls prepareUpdate, both with the same name, version and build id. Success
 * posts an events.NetworkTask carrying the VerifiedUpdate. Any Exception, including the one thrown
 * for an uninitialized packages field, posts an app.tasks.TaskRunnable carrying that exception.
 */
package app.bridge;

import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class PackageInspectTask implements Runnable {
    public final MethodCall call;
    public final Long buildId;
    public final MethodChannel.Result result;
    public final InstallerPlugin service;
    public final String packageName;
    public final String packageVersion;

    public PackageInspectTask(MethodCall methodCall, InstallerPlugin installerPlugin, String packageName, String packageVersion, Long buildId, MethodChannel.Result resultHandler) {
        this.call = methodCall;
        this.service = installerPlugin;
        this.packageName = packageName;
        this.packageVersion = packageVersion;
        this.buildId = buildId;
        this.result = resultHandler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Read before the try so that the failure path can post through the same handler.
        Handler handler = service.mainHandler;
        try {
            boolean isInspect = Intrinsics.areEqual(call.method, "inspect");
            VerifiedUpdate update;
            if (isInspect) {
                app.media.codec.DefaultAdapterFactory defaultAdapterFactory = service.packages;
                if (defaultAdapterFactory == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("packages");
                    throw null;
                }
                update = defaultAdapterFactory.validateUpdatePackage(packageName, packageVersion, buildId);
            } else {
                app.media.codec.DefaultAdapterFactory defaultAdapterFactory = service.packages;
                if (defaultAdapterFactory == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("packages");
                    throw null;
                }
                update = defaultAdapterFactory.prepareUpdate(packageName, packageVersion, buildId);
            }
            // The result is never answered on this thread; both outcomes are posted to the
            // handler.
            handler.post(new events.NetworkTask(service, call, result, update, 1));
        } catch (Exception e) {
            handler.post(new app.tasks.TaskRunnable(service, result, e, 2));
        }
    }
}
