/*
 * Forwards calls from a method channel to per-activity state held by WenkuPlugin: kind 0 goes to
 * activityState and any other kind goes to documentState. The state is read on every call, so once
 * release has cleared it, calls get a NO_ACTIVITY error instead of reaching a torn-down handler.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ForwardingCallHandler implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final WenkuPlugin plugin;

    public ForwardingCallHandler(WenkuPlugin wenkuPlugin, int kind) {
        this.kind = kind;
        this.plugin = wenkuPlugin;
    }

    @Override // MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result resultHandler) {
        // kind is fixed at construction. WenkuPlugin passes 0 for the tools channel and 1 for the
        // documents channel.
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(methodCall, "call");
                app.channel.NativeMethodHandler localTools = this.plugin.activityState;
                if (localTools != null) {
                    localTools.onMethodCall(methodCall, resultHandler);
                } else {
                    resultHandler.onError("NO_ACTIVITY", "This action needs the app page", null);
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(methodCall, "call");
                storage.CloudStore documents = this.plugin.documentState;
                if (documents != null) {
                    documents.onMethodCall(methodCall, resultHandler);
                } else {
                    resultHandler.onError("NO_ACTIVITY", "请在文库页面执行文件操作", null);
                }
                return;
        }
    }
}
