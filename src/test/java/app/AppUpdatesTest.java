/*
 * Exercises the app_updates channel under Robolectric. Before each test the installed app is
 * signed with a release key; test packages are then built with chosen package names, versions,
 * builds and signers and sent to inspect and install. One helper builds the request map, and
 * another asserts that an inspect is rejected and returns its message. The tests cover the path
 * from inspect through the install-permission step to an opened installer, each rejection rule,
 * and which release links may open.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import host.DartSide;
import host.UpdatePackages;

public class AppUpdatesTest extends AppTest {
    UpdatePackages packages;
    File update;

    @Before
    public void signTheInstalledApp() throws Exception {
        packages = new UpdatePackages(new File(dart.activity.getCacheDir(), "keys"));
        packages.signInstalledApp(dart.activity, "release");
        // The default update path is in the cache updates folder; the rejection helper puts other
        // packages in sibling folders next to it.
        update = new File(dart.activity.getCacheDir(), "updates/update.apk");
    }

    Map<String, Object> request(File path, String version, long build) {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("path", path.getPath());
        request.put("version", version);
        request.put("build", build);
        return request;
    }

    DartSide.Reply call(String method, Object arguments) {
        return dart.call("app_updates", method, arguments);
    }

    /** Inspects a new package in its own folder, since the platform keeps what it read of a path. */
    String rejection(String packageName, String version, long build, String signer, String expectedVersion, long expectedBuild) throws Exception {
        // For example, version 2.1, build 2 and signer release give
        // updates/package-2.1-2-release/update.apk.
        return rejection(new File(update.getParentFile(), "package-" + version + "-" + build + "-" + signer + "/update.apk"),
                packageName, version, build, signer, expectedVersion, expectedBuild);
    }

    String rejection(File apk, String packageName, String version, long build, String signer, String expectedVersion, long expectedBuild) throws Exception {
        packages.make(apk, packageName, version, build, signer);
        DartSide.Reply reply = call("inspect", request(apk, expectedVersion, expectedBuild));
        assertEquals("APK_REJECTED", reply.code);
        return reply.message;
    }

    @Test
    public void aVerifiedUpdateIsInspectedAndHandedToTheInstaller() throws Exception {
        // The installed app reports build 1, so the versions and builds below are chosen relative
        // to it.
        Map<?, ?> info = (Map<?, ?>) call("info", null).value;
        assertEquals("org.example.reader", info.get("package"));
        assertEquals(1L, info.get("build"));

        packages.make(update, "org.example.reader", "2.0", 2, "release");
        assertEquals("{path=" + update.getCanonicalPath() + ", version=2.0, build=2}", call("inspect", request(update, "2.0", 2)).value.toString());
        // Without permission to request installs, install answers permission instead of starting
        // the installer.
        assertEquals("permission", call("install", request(update, "2.0", 2)).value);

        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("opened", call("install", request(update, "2.0", 2)).value);
        Intent installer = shadowOf(dart.activity).getNextStartedActivity();
        // The installer gets a content uri under the app's updates authority with a per-package
        // folder, not a file path, and carries a read grant.
        assertTrue(installer.getData().toString().matches("content://org\\.example\\.reader\\.updates/updates/package-[0-9a-f-]+/update\\.apk"));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A null code means success; the call opens the settings screen for unknown sources.
        assertEquals(null, call("allowInstalls", null).code);
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(dart.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void inspectRejectsAnythingButANewerReleaseOfThisApp() throws Exception {
        // An apk outside the updates folder is refused by its path, even though its contents match
        // the request.
        assertEquals("安装包路径无效，请重新下载", rejection(new File(dart.activity.getFilesDir(), "update.apk"), "org.example.reader", "2.0", 2, "release", "2.0", 2));
        assertEquals("安装包不属于本应用，请重新下载", rejection("org.example.other", "2.0", 2, "release", "2.0", 2));
        assertTrue(rejection("org.example.reader", "2.1", 2, "release", "2.0", 2).contains("与所选更新不符"));
        assertTrue(rejection("org.example.reader", "2.0", 3, "release", "2.0", 2).contains("与所选更新不符"));
        // Version 1.0 build 1 equals what is installed, so it is refused as already installed even
        // though the request names it.
        assertTrue(rejection("org.example.reader", "1.0", 1, "release", "1.0", 1).contains("本机已安装"));
        // The same package and version with a different signer cannot replace the installed app.
        assertEquals("安装包签名与当前版本不一致，无法覆盖升级，请重新下载", rejection("org.example.reader", "2.0", 2, "other", "2.0", 2));
    }

    @Test
    public void releasePagesOpenOnlyFromTheGithubReleasesOfAnAttachedPage() {
        assertEquals(null, call("openRelease", "https://github.com/owner/repo/releases/tag/v2").code);
        // A link on another host is refused with the OPEN code.
        assertEquals("OPEN", call("openRelease", "https://example.com/owner/repo/releases/tag/v2").code);
        // Once the engine is detached from the activity, even an allowed link fails with
        // NO_ACTIVITY.
        dart.activity.getFlutterEngine().detachFromActivity();
        assertEquals("NO_ACTIVITY", call("openRelease", "https://github.com/owner/repo/releases/tag/v2").code);
    }
}
