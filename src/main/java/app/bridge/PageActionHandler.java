/*
 * Groups three callbacks that each receive an object and answer a channel result; kind selects the
 * callback and how target is cast. Kind 0 opens this app's unknown-sources settings screen on
 * Android O and later. Kind 1 opens a checked release page URL taken from the call arguments. Any
 * other kind passes a TextToSpeech engine to SystemSpeechPlugin's executor.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.text.StringsKt;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class PageActionHandler implements Function1 {
    public final int kind;
    public final Object target;
    public final MethodChannel.Result result;

    public PageActionHandler(Object obj, MethodChannel.Result resultHandler, int kind) {
        this.kind = kind;
        this.target = obj;
        this.result = resultHandler;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                InstallerPlugin installerPlugin = (InstallerPlugin) this.target;
                Activity activity = (Activity) obj;
                Intrinsics.checkNotNullParameter(activity, "page");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Context context = installerPlugin.context;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    // The package: Uri scopes the settings screen to this app rather than the
                    // global list.
                    Uri packageUri = Uri.parse("package:" + context.getPackageName());
                    activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageUri));
                }
                // Below Android O no screen opens, but the result still succeeds with null.
                result.onSuccess(null);
                break;
            case 1:
                MethodCall methodCall = (MethodCall) this.target;
                Activity page = (Activity) obj;
                Intrinsics.checkNotNullParameter(page, "page");
                Object arguments = methodCall.arguments;
                // Arguments that are not a String become an empty string, which then fails the
                // scheme check.
                String url = arguments instanceof String ? (String) arguments : null;
                Uri releaseUri = Uri.parse(url == null ? "" : url);
                // Only GitHub release pages over https may be opened.
                if (!Intrinsics.areEqual(releaseUri.getScheme(), "https") || !Intrinsics.areEqual(releaseUri.getHost(), "github.com") || releaseUri.getUserInfo() != null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                String path = releaseUri.getPath();
                if (path == null) {
                    path = "";
                }
                // The path must contain "/releases/" with both slashes and in that case, so a path
                // ending in "/releases" fails. Failed checks throw out of invoke without answering
                // result.
                if (!StringsKt.contains(path, "/releases/", false)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                page.startActivity(new Intent("android.intent.action.VIEW", releaseUri));
                result.onSuccess(null);
                break;
            default:
                SystemSpeechPlugin systemSpeechPlugin = (SystemSpeechPlugin) this.target;
                TextToSpeech textToSpeech = (TextToSpeech) obj;
                Intrinsics.checkNotNullParameter(textToSpeech, "tts");
                // The plugin's current engineGeneration is captured now and handed to the task
                // together with the engine; the task answers result.
                systemSpeechPlugin.executor.execute(new TtsCallbackTask(textToSpeech, systemSpeechPlugin, systemSpeechPlugin.engineGeneration, result));
                break;
        }
        return Unit.INSTANCE;
    }
}
