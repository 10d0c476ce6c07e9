package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningDetails;
import android.content.pm.SigningInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * Makes update packages for runs and tests, as a release would: a minimal APK of a package and
 * version, packaged with Debian's aapt and signed with Debian's apksigner (a JAR signature, the one
 * that ArchiveSignatures reads) by a key made here with the JDK's keytool. The installed app's own
 * certificate is the device's part, set through Robolectric's package manager.
 */
public final class UpdatePackages {
    public final File dir;

    public UpdatePackages(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** The key store of a signer, made on first use. */
    public File signer(String name) throws IOException, InterruptedException {
        File store = new File(dir, name + ".p12");
        if (!store.exists()) {
            run("keytool", "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
                    "-alias", "key", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + name);
        }
        return store;
    }

    /** The signer's certificate, as a package manager reports it. */
    public byte[] certificate(String name) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(signer(name))) {
            store.load(in, "secret".toCharArray());
        }
        Certificate certificate = store.getCertificate("key");
        return certificate.getEncoded();
    }

    /** Makes the installed app look signed by the signer, as the device would report it. */
    public void signInstalledApp(Context context, String signerName) throws Exception {
        Signature signature = new Signature(certificate(signerName));
        PackageInfo installed = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        installed.signatures = new Signature[] {signature};
        installed.signingInfo = new SigningInfo(new SigningDetails(new Signature[] {signature}, SigningDetails.SignatureSchemeVersion.JAR));
    }

    /** Writes a signed APK of the package and version to target. */
    public File make(File target, String packageName, String versionName, long versionCode, String signerName) throws Exception {
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName
                + "\"><uses-sdk android:minSdkVersion=\"24\"/><application/></manifest>\n");
        File unsigned = new File(dir, "unsigned.apk");
        run("aapt", "package", "-f", "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", unsigned.getPath());
        target.getParentFile().mkdirs();
        run("apksigner", "sign", "--v1-signing-enabled", "true", "--v2-signing-enabled", "false", "--v3-signing-enabled", "false", "--v4-signing-enabled", "false", "--ks", signer(signerName).getPath(), "--ks-pass", "pass:secret", "--out", target.getPath(), unsigned.getPath());
        return target;
    }

    static void run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed: " + output);
        }
    }
}
