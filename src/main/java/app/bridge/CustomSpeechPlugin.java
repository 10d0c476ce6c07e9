package app.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;

import java.security.Key;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import app.tasks.TaskRunnable;

/**
 * Serves the custom-speech channel. Every call is queued on one background thread whatever its
 * method name, so calls run one at a time in arrival order.
 */
public final class CustomSpeechPlugin implements K1.b_2, O1.n_2 {
    public B1.a_2 channel;
    public Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final String storeKey;

    public CustomSpeechPlugin() {
        // This is the keystore alias. Changing it makes getOrCreateKey generate a new key rather
        // than reuse the stored one.
        this.storeKey = "wenku8.custom-speech.v1";
    }

    @Override
    public final void F(A0.d_2 call, N1.l_2 result) {
        h2.h_2.e(call, "call");
        // No method name is checked here, unlike the cloud-sources plugin.
        this.executor.execute(new TaskRunnable(this, call, result, 7));
    }

    /**
     * Returns the AES key under storeKey and creates one for GCM without padding if missing. An
     * entry that is not a SecretKey counts as absent.
     */
    public final SecretKey getOrCreateKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Key key = keyStore.getKey(this.storeKey, null);
            SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
            if (secretKey == null) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                // purpose 3: encrypt and decrypt
                keyGenerator.init(new KeyGenParameterSpec.Builder(this.storeKey, 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
                SecretKey generateKey = keyGenerator.generateKey();
                h2.h_2.d(generateKey, "generateKey(...)");
                return generateKey;
            }
            return secretKey;
        } catch (Throwable error) {
            // Keystore failures propagate as the original checked exception.
            throw sneakyThrow(error);
        }
    }

    @Override
    public final void onAttachedToEngine(K1.a_2 binding) {
        h2.h_2.e(binding, "binding");
        Context applicationContext = binding.a;
        h2.h_2.d(applicationContext, "getApplicationContext(...)");
        this.context = applicationContext;
        B1.a_2 methodChannel = new B1.a_2(binding.c, "org.example.wenku8/custom_speech");
        methodChannel.s(this);
        this.channel = methodChannel;
    }

    @Override
    public final void onDetachedFromEngine(K1.a_2 binding) {
        h2.h_2.e(binding, "binding");
        B1.a_2 methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.s(null);
        }
        this.channel = null;
        // The executor cannot be restarted, so later calls on this instance are rejected.
        this.executor.shutdown();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
