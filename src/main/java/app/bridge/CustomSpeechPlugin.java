/*
 * Hands every call on its Flutter method channel to one background thread, and supplies an AES/GCM
 * key held in the Android keystore under its own alias. Attaching stores the application context
 * and registers this object as the channel's handler. Detaching removes the handler and shuts the
 * executor down. Unlike the cloud sources plugin, it filters no method names here: each call is
 * wrapped in a TaskRunnable of kind 7 with this plugin, the call and its result. Calls run
 * strictly one at a time in arrival order.
 */
package app.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import app.tasks.TaskRunnable;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class CustomSpeechPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;
    public Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keystore alias. It differs from the cloud sources alias, so the two plugins hold separate
     * keys.
     */
    public final String storeKey;

    public CustomSpeechPlugin() {
        this.storeKey = "wenku8.custom-speech.v1";
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        // Every method, known or not, is queued, and nothing here answers notImplemented.
        this.executor.execute(new TaskRunnable(this, call, result, 7));
    }

    public final SecretKey getOrCreateKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded with a null parameter before getKey can see its entries.
            keyStore.load(null);
            Key key = keyStore.getKey(this.storeKey, null);
            // Both a missing alias and a non-secret entry give null, and so lead to generating a
            // key.
            SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
            if (secretKey == null) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                // purpose 3: encrypt and decrypt
                keyGenerator.init(new KeyGenParameterSpec.Builder(this.storeKey, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
                SecretKey generateKey = keyGenerator.generateKey();
                Intrinsics.checkNotNullExpressionValue(generateKey, "generateKey(...)");
                return generateKey;
            }
            return secretKey;
        } catch (Throwable error) {
            // Rethrows keystore or generator failures unwrapped; the throw keyword only satisfies
            // the compiler.
            throw sneakyThrow(error);
        }
    }

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Context applicationContext = binding.applicationContext;
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.context = applicationContext;
        MethodChannel methodChannel = new MethodChannel(binding.binaryMessenger, "org.example.wenku8/custom_speech");
        methodChannel.setMethodCallHandler(this);
        this.channel = methodChannel;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        this.channel = null;
        // Queued tasks still finish, but no new task is accepted afterwards.
        this.executor.shutdown();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
