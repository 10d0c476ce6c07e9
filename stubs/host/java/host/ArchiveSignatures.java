/*
 * Reads an archive's v1 JAR signature with the JDK's verifying JarFile, for Robolectric, where the
 * platform reads it with native code.
 */
package host;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningDetails;
import android.content.pm.parsing.result.ParseInput;
import android.content.pm.parsing.result.ParseResult;
import android.util.apk.ApkSignatureVerifier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in for one reading that Android under Robolectric can't do: an archive's JAR (v1)
 * signature, which the platform reads with native code. This shadow of ApkSignatureVerifier reads
 * and verifies it with the JDK's JarFile instead; the rest of the platform's parsing, and every
 * check of the app, stays as it is.
 */
@Implements(value = ApkSignatureVerifier.class, isInAndroidSdk = false)
public class ArchiveSignatures {
    @Implementation
    protected static ParseResult<ApkSignatureVerifier.SigningDetailsWithDigests> verifyV1Signature(ParseInput input, String apkPath, boolean verifyFull) {
        // verifyFull is ignored here: every file entry outside META-INF is read and must carry the
        // same signers. The platform, without verifyFull, checks only AndroidManifest.xml.
        try (JarFile jar = new JarFile(apkPath, true)) {
            Certificate[] signers = null;
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    in.readAllBytes();
                }
                Certificate[] certificates = entry.getCertificates();
                if (certificates == null || signers != null && !Arrays.equals(signers, certificates)) {
                    return input.error(PackageManager.INSTALL_PARSE_FAILED_NO_CERTIFICATES, apkPath + " has an entry signed otherwise: " + entry.getName());
                }
                signers = certificates;
            }
            if (signers == null) {
                return input.error(PackageManager.INSTALL_PARSE_FAILED_NO_CERTIFICATES, apkPath + " has no signed entries");
            }
            Signature[] signatures = new Signature[signers.length];
            for (int i = 0; i < signers.length; i++) {
                signatures[i] = new Signature(signers[i].getEncoded());
            }
            SigningDetails details = new SigningDetails(signatures, SigningDetails.SignatureSchemeVersion.JAR);
            return input.success(ReflectionHelpers.callConstructor(ApkSignatureVerifier.SigningDetailsWithDigests.class,
                    ClassParameter.from(SigningDetails.class, details), ClassParameter.from(Map.class, null)));
        } catch (Exception e) {
            return input.error(PackageManager.INSTALL_PARSE_FAILED_NO_CERTIFICATES, "Failed to collect certificates from " + apkPath, e);
        }
    }
}
