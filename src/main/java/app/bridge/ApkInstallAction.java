/*
 * Opens the system package installer for a verified update file, using the given Activity. On
 * Android O and later it first checks canRequestPackageInstalls and answers "permission" without
 * launching anything when that is not allowed. Otherwise it builds a content Uri for the file
 * under the "<package>.updates" FileProvider authority by matching its canonical path against the
 * provider's configured roots. It then starts an ACTION_VIEW intent with read permission and
 * answers "opened".
 */
package app.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import io.flutter.plugin.common.MethodChannel;

public final class ApkInstallAction implements Function1 {
    public final VerifiedUpdate apkFile;
    public final MethodChannel.Result result;
    public final InstallerPlugin service;

    public ApkInstallAction(InstallerPlugin installerPlugin, MethodChannel.Result resultHandler, VerifiedUpdate verifiedUpdate) {
        this.service = installerPlugin;
        this.result = resultHandler;
        this.apkFile = verifiedUpdate;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        Activity activity = (Activity) obj;
        Intrinsics.checkNotNullParameter(activity, "page");
        Map.Entry entry = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = service.context;
            if (context == null) {
                // An uninitialized context throws out of invoke, and result is left unanswered
                // here.
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                result.onSuccess("permission");
                return Unit.INSTANCE;
            }
        }
        app.media.codec.DefaultAdapterFactory defaultAdapterFactory = service.packages;
        if (defaultAdapterFactory == null) {
            Intrinsics.throwUninitializedPropertyAccessException("packages");
            throw null;
        }
        Context packagesContext = defaultAdapterFactory.context;
        String authority = packagesContext.getPackageName() + ".updates";
        File file = this.apkFile.file;
        // Reads the root directories configured for this authority in the provider's path
        // metadata.
        FileProvider.SimplePathStrategy pathStrategy = FileProvider.getPathStrategy(packagesContext, authority);
        String canonicalPath;
        try {
            // The canonical path resolves symlinks and "..", so the root match compares real
            // locations.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        // Picks the most specific configured root that contains the file.
        for (Map.Entry candidate : (Set<Map.Entry>) pathStrategy.mRoots.entrySet()) {
            String path = ((File) candidate.getValue()).getPath();
            if (FileProvider.SimplePathStrategy.belongsToRoot(canonicalPath, path)
                    && (entry == null || path.length() > ((File) entry.getValue()).getPath().length())) {
                entry = candidate;
            }
        }
        if (entry == null) {
            // A file outside every configured root throws out of invoke without answering result.
            throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
        }
        String rootPath = ((File) entry.getValue()).getPath();
        // Example: with root "/data/x/files/updates" and file "/data/x/files/updates/app.apk", the
        // relative path is "app.apk". A root that ends in "/" needs no extra character skipped.
        String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length()) : canonicalPath.substring(rootPath.length() + 1);
        // The root's key is fully encoded, while the relative path keeps "/" unencoded so
        // subdirectories stay path segments.
        Uri contentUri = new Uri.Builder().scheme("content").authority(pathStrategy.mAuthority).encodedPath(Uri.encode((String) entry.getKey()) + '/' + Uri.encode(relativePath, "/")).build();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        intent.setClipData(ClipData.newRawUri("APK", contentUri));
        // The ClipData carries the same Uri so the grant reaches the installer.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        // The result is answered only after startActivity returns. If that call throws, the result
        // is not answered here.
        result.onSuccess("opened");
        return Unit.INSTANCE;
    }
}
