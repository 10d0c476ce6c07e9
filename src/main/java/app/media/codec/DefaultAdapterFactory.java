/*
 * Chooses between the asynchronous and synchronous MediaCodec adapter factories based on API level
 * and a device feature, and separately checks downloaded update packages under cache/updates.
 * validateUpdatePackage enforces the path layout, package name, expected version, a higher version
 * code and a matching signer set. prepareUpdate calls it, copies a loose package into a fresh
 * package- subdirectory and validates the copy again. Every failure surfaces as an exception
 * carrying a user-facing message.
 */
package app.media.codec;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import kotlin.collections.ArraysKt;
import kotlin.io.FilesKt;
import sync.AsyncAdapterFactory;
import sync.SyncAdapterFactory;
import kotlin.text.StringsKt;
import app.bridge.VerifiedUpdate;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.Util;

/**
 * 负责：选择编解码器适配器；校验更新安装包并准备缓存副本。
 */
public final class DefaultAdapterFactory implements AdapterFactory {
  public final Context context;
  public DefaultAdapterFactory(Context context, int variant) { this.context = context; }

  /** 选择适配器：API 31 及以上，或 API 28 及以上的 Amazon 电视设备用异步适配器，否则用同步适配器。 */
  @Override public CodecAdapter createAdapter(AdapterConfiguration configuration) throws IOException {
    // Async is chosen on API 31 and above, or on API 28 to 30 when the tv_screen feature is
    // present; for example, API 30 without the feature falls through to the synchronous factory.
    if (Util.SDK_INT >= Build.VERSION_CODES.M && (Util.SDK_INT >= Build.VERSION_CODES.S || (context != null &&
        Util.SDK_INT >= Build.VERSION_CODES.P && context.getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen")))) {
      int trackType = MimeTypes.getTrackType(configuration.format.sampleMimeType);
      Log.d("DMCodecAdapterFactory",
          "Creating an asynchronous MediaCodec adapter for track type " + Util.getTrackTypeString(trackType));
      return new AsyncAdapterFactory(trackType).createAdapter(configuration);
    }
    return new SyncAdapterFactory(6).createAdapter(configuration);
  }

  /** 包的版本号（API 28 以下使用 versionCode）。 */
  public static long getVersionCode(PackageInfo packageInfo) {
    // From API 28 the long code also includes versionCodeMajor in its high 32 bits, while older
    // APIs only have the int versionCode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return packageInfo.getLongVersionCode();
    }
    return packageInfo.versionCode;
  }

  /** 若安装包直接位于缓存目录，则复制到新的 package- 子目录后再次校验；否则直接返回校验结果。 */
  public VerifiedUpdate prepareUpdate(String filePath, String expectedVersionName, Long expectedVersionCode) {
    VerifiedUpdate providedUpdate = validateUpdatePackage(filePath, expectedVersionName, expectedVersionCode);
    File providedFile = providedUpdate.file;
    // A package already inside a package- subdirectory is returned as validated; only a file
    // sitting directly in the cache directory is copied.
    if (!Objects.equals(providedFile.getParentFile(), getUpdateCacheDir())) return providedUpdate;

    // A random UUID gives each copy its own directory, so mkdir fails only on a collision or an
    // I/O problem.
    File packageDir = new File(getUpdateCacheDir(), "package-" + UUID.randomUUID());
    if (!packageDir.mkdir()) {
      throw new IllegalStateException("无法准备安装包，请重新下载");
    }
    try {
      File apkFile = new File(packageDir, "update.apk");
      // Overwrite is false, which is fine because the directory was just created empty.
      FilesKt.copyTo(providedFile, apkFile, false, 8192);
      String path = apkFile.getPath();
      // The copy is re-validated, so the returned VerifiedUpdate points at the file inside the
      // package- directory.
      return validateUpdatePackage(path, expectedVersionName, expectedVersionCode);
    } catch (Exception e) {
      // Any failure removes the partially prepared directory before the original exception
      // propagates.
      FilesKt.deleteRecursively(packageDir);
      throw e;
    }
  }

  /** 安装包缓存目录（cache/updates 的规范路径）。 */
  public File getUpdateCacheDir() {
    try {
      // The path is canonical so that Objects.equals comparisons against canonicalized input paths
      // in validateUpdatePackage match.
      return new File(context.getCacheDir(), "updates").getCanonicalFile();
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /** 验证安装包：路径合法、包名/版本/签名一致且版本更高，返回 VerifiedUpdate。 */
  public VerifiedUpdate validateUpdatePackage(String filePath, String expectedVersionName, Long expectedVersionCode) {
    try {
      // Canonicalizing resolves ".." and symlinks before the parent checks.
      File file = new File(filePath).getCanonicalFile();
      File parent = file.getParentFile();
      boolean isPackageDir = parent != null && Objects.equals(parent.getParentFile(), getUpdateCacheDir()) &&
          StringsKt.startsWith(parent.getName(), "package-", false);
      if (!Objects.equals(parent, getUpdateCacheDir()) && !isPackageDir || !Objects.equals(file.getName(), "update.apk") || !file.isFile()) {
        throw new IllegalArgumentException("安装包路径无效，请重新下载");
      }

      // 解析目标包信息
      PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(
          file.getPath(),
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
      // A null result means the archive could not be parsed.
      if (packageInfo == null) {
        throw new IllegalArgumentException("安装包不完整，请重新下载");
      }

      // 读取当前包信息
      PackageInfo currentPackageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(),
              Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);

      // 包名必须一致
      if (!Objects.equals(packageInfo.packageName, context.getPackageName())) {
        throw new IllegalArgumentException("安装包不属于本应用，请重新下载");
      }

      // 版本须与所选更新一致且高于已安装版本
      long versionCode = getVersionCode(packageInfo);
      // A null expected version code skips the code check, but the name must still match; for
      // example, expected 42 against an archive code of 41 is rejected.
      if (!Objects.equals(packageInfo.versionName, expectedVersionName) ||
          (expectedVersionCode != null && versionCode != expectedVersionCode)) {
        throw new IllegalArgumentException(
            ("安装包为 " + packageInfo.versionName + "（" + versionCode + "），与所选更新不符，请重新下载").toString());
      }
      // The version code must be strictly higher, so reinstalling the installed code 42 with a
      // package at code 42 is rejected.
      if (versionCode <= getVersionCode(currentPackageInfo)) {
        throw new IllegalArgumentException(
            ("安装包为 " + packageInfo.versionName + "（" + versionCode + "），本机已安装 " +
                currentPackageInfo.versionName + "（" + getVersionCode(currentPackageInfo) + "），请重新检查更新")
                .toString());
      }

      // 验证签名链一致（支持 SigningInfo / 老版本）
      boolean validSignature;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        SigningInfo currentSigningInfo = currentPackageInfo.signingInfo;
        if (currentSigningInfo == null) throw new IllegalArgumentException("无法读取当前签名");
        SigningInfo signingInfo = packageInfo.signingInfo;
        if (signingInfo == null) throw new IllegalArgumentException("安装包缺少有效签名");
        // With a single signer on both sides, the installed signer only has to appear in the new
        // package's certificate history, which accepts a rotated key; if the installed app does
        // not report exactly one signer, null is looked up instead.
        if (!currentSigningInfo.hasMultipleSigners() && !signingInfo.hasMultipleSigners()) {
          Signature[] history = signingInfo.getSigningCertificateHistory();
          if (history == null) history = new Signature[0];
          Signature[] current = currentSigningInfo.getApkContentsSigners();
          Signature currentSignature = (current.length == 1) ? current[0] : null;
          validSignature = ArraysKt.contains(history, currentSignature);
        } else {
          // With multiple signers on either side, the two signer sets must be identical; order and
          // duplicates are ignored.
          Signature[] cur = currentSigningInfo.getApkContentsSigners();
          Set<Signature> currentSigners = ArraysKt.toSet(cur);
          Signature[] newSigners = signingInfo.getApkContentsSigners();
          validSignature = currentSigners.equals(ArraysKt.toSet(newSigners));
        }
      } else {
        // Before API 28, both arrays default to empty; two empty sets would compare equal, hence
        // the extra non-empty check on the package.
        Signature[] curSigs = currentPackageInfo.signatures;
        if (curSigs == null) curSigs = new Signature[0];
        Signature[] nxtSigs = packageInfo.signatures;
        if (nxtSigs == null) nxtSigs = new Signature[0];
        // 安装包没有签名时同样视为不一致
        validSignature = ArraysKt.toSet(curSigs).equals(ArraysKt.toSet(nxtSigs)) &&
            packageInfo.signatures != null && packageInfo.signatures.length != 0;
      }
      if (!validSignature) {
        throw new IllegalArgumentException("安装包签名与当前版本不一致，无法覆盖升级，请重新下载");
      }

      // Returns the canonical file together with the expected name and the archive's version code.
      return new VerifiedUpdate(file, expectedVersionName, versionCode);
    } catch (Throwable t) {
      // Every throwable, including checked ones from getCanonicalFile or getPackageInfo,
      // propagates unchanged and unwrapped.
      throw rethrow(t);
    }
  }

  /** 不声明受检异常地重新抛出。 */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so the original throwable is thrown as is; T is inferred
    // as RuntimeException at the call sites, and the return type lets them write "throw
    // rethrow(t)".
    throw (T) thrown;
  }

}
