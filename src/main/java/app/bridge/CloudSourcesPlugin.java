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
 * Serves the cloud-sources channel. Accepted calls run on a single background thread, so they run
 * one at a time in arrival order.
 */
public final class CloudSourcesPlugin implements K1.b_2, O1.n_2 {
    public B1.a_2 channel;
    public final String storeKey;
    public Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CloudSourcesPlugin() {
        // This is the keystore alias. If it changes, getOrCreateKey generates a new key instead of
        // reusing the one stored under the old alias.
        this.storeKey = "wenku8.cloud-sources.v1";
    }

    @Override
    public final void F(A0.d_2 call, N1.l_2 result) {
        h2.h_2.e(call, "call");
        String method = (String) call.l;
        // Only read and write go to the executor. Any other method gets b() at once on the calling
        // thread.
        if (h2.h_2.a(method, "read") || h2.h_2.a(method, "write")) {
            this.executor.execute(new TaskRunnable(this, call, result, 6));
            return;
        }
        result.b();
    }

    /**
     * Returns the AES key stored under storeKey and generates one for GCM without padding on first
     * use. An entry that is not a SecretKey counts as absent, so a new key is generated.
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
            // Keystore failures reach the caller as the original checked exception, not wrapped.
            throw sneakyThrow(error);
        }
    }

    @Override
    public final void onAttachedToEngine(K1.a_2 binding) {
        h2.h_2.e(binding, "binding");
        Context applicationContext = binding.a;
        h2.h_2.d(applicationContext, "getApplicationContext(...)");
        this.context = applicationContext;
        B1.a_2 methodChannel = new B1.a_2(binding.c, "org.example.wenku8/cloud_sources");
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
        // After shutdown the executor rejects new tasks, so this instance cannot process further
        // calls.
        this.executor.shutdown();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
