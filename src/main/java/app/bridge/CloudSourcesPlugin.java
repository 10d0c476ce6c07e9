/*
 * Runs a Flutter method channel's read and write calls on one background thread, and supplies an
 * AES key held in the Android keystore. Attaching to the engine stores the application context and
 * registers this object as the channel's handler. Detaching removes the handler and shuts the
 * executor down. Each accepted call is wrapped in a TaskRunnable of kind 6, which is given this
 * plugin, the call and its result. Because the executor has a single thread, queued reads and
 * writes run one after another in the order they arrived.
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

public final class CloudSourcesPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;
    /**
     * Keystore alias that getOrCreateKey looks up and, if it is absent, creates. Changing it makes
     * the next call generate a fresh key instead of finding the existing one.
     */
    public final String storeKey;
    public Context context;
    /**
     * A single worker thread, so read and write tasks never overlap. It is created with the
     * instance and shut down on detach.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CloudSourcesPlugin() {
        this.storeKey = "wenku8.cloud-sources.v1";
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Throws at once when call is null, before anything is queued.
        Intrinsics.checkNotNullParameter(call, "call");
        String method = call.method;
        // Only read and write go to the executor. Any other method gets notImplemented() at once on the
        // calling thread.
        if (Intrinsics.areEqual(method, "read") || Intrinsics.areEqual(method, "write")) {
            this.executor.execute(new TaskRunnable(this, call, result, 6));
            return;
        }
        result.notImplemented();
    }

    public final SecretKey getOrCreateKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance must be loaded, with a null parameter, before its
            // entries can be read.
            keyStore.load(null);
            Key key = keyStore.getKey(this.storeKey, null);
            // A missing alias gives null, and an entry that is not a secret key is treated the
            // same way, so both fall through to key generation.
            SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
            if (secretKey == null) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                // purpose 3: encrypt and decrypt
                keyGenerator.init(new KeyGenParameterSpec.Builder(this.storeKey, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
                // The generated key is stored in the keystore under storeKey, so the next call
                // finds it instead of generating another.
                SecretKey generateKey = keyGenerator.generateKey();
                Intrinsics.checkNotNullExpressionValue(generateKey, "generateKey(...)");
                return generateKey;
            }
            return secretKey;
        } catch (Throwable error) {
            // sneakyThrow never returns. The throw keyword here only tells the compiler that the
            // method ends, while keystore and generator failures reach the caller unwrapped.
            throw sneakyThrow(error);
        }
    }

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Context applicationContext = binding.applicationContext;
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.context = applicationContext;
        MethodChannel methodChannel = new MethodChannel(binding.binaryMessenger, "org.example.wenku8/cloud_sources");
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
        // After shutdown, tasks already queued still run, but the executor accepts no new ones.
        this.executor.shutdown();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
