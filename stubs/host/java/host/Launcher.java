/*
 * Runs the app once inside a Robolectric test and plays a script against it line by line. After
 * each line it lets the app go idle and prints any pages the app opened. A call that opens a
 * picker stays unprinted until a later pick line answers that picker.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The README's start command, playing the host: starts app.MainActivity under Robolectric, reads
 * the script named on the command line and sends each line to the app as the Dart side would,
 * printing each reply and event as it comes.
 */
public final class Launcher {
    public static void main(String[] args) {
        // A system property, since the test runs in Robolectric's sandbox, with its own copy of this class.
        System.setProperty("launcher.script", args[0]);
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("launcher failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {TtsEngine.class, ArchiveSignatures.class, RealSigningInfo.class, RealSurfaceView.class})
    public static final class Run {
        @Test
        public void run() throws Exception {
            DartSide dart = new DartSide();
            // Calls waiting for a picker's answer, printed once answered.
            Map<String, DartSide.Reply> waiting = new LinkedHashMap<>();
            dart.onEvent = event -> System.out.println("event " + event);
            files = dart.activity.getFilesDir().getPath();
            cache = dart.activity.getCacheDir().getPath();
            RelayServer relay = null;
            for (String line : Files.readAllLines(Paths.get(System.getProperty("launcher.script")))) {
                if (relay != null) {
                    line = line.replace("$relay", relay.url(""));
                }
                line = line.replace("$files", files).replace("$cache", cache);
                String[] words = line.trim().split("\\s+", 4);
                switch (words[0]) {
                    case "":
                    case "#":
                        break;
                    case "call":
                        Object arguments = words.length > 3 ? Values.parse(words[3]) : null;
                        DartSide.Reply reply = dart.await(dart.post(words[1], words[2], arguments), LIMIT, () -> dart.picker() != null);
                        if (reply.done || dart.picker() == null) {
                            print(words[1] + " " + words[2], reply);
                        } else {
                            System.out.println(words[1] + " " + words[2] + " opened a picker");
                            waiting.put(words[1] + " " + words[2], reply);
                        }
                        break;
                    case "listen":
                    case "cancel":
                        print(words[0] + " " + words[1], dart.call(words[1], words[0], null));
                        break;
                    case "account":
                        // The remote API's stand-in, with this account, on loopback.
                        relay = new RelayServer(words[1], words[2]).use();
                        System.out.println("relay server at " + relay.url("/") + " for " + words[1]);
                        break;
                    case "write":
                        // What the Dart side writes, such as a merged sync file.
                        Files.write(Paths.get(words[1]), (words.length > 2 ? line.trim().split("\\s+", 3)[2] : "").getBytes(StandardCharsets.UTF_8));
                        System.out.println(shown("wrote " + words[1]));
                        break;
                    case "update":
                        // A release of this app's package, in the cache, signed by SIGNER (the installed app's signer by default).
                        UpdatePackages packages = new UpdatePackages(new java.io.File(dart.activity.getCacheDir(), "keys"));
                        packages.signInstalledApp(dart.activity, "release");
                        packages.make(new java.io.File(cache, "updates/update.apk"), dart.activity.getPackageName(), words[1],
                                Long.parseLong(words[2]), words.length > 3 ? words[3] : "release");
                        System.out.println("made $cache/updates/update.apk " + words[1] + " (" + words[2] + ")");
                        break;
                    case "grant":
                        // The user allows this app to install packages.
                        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
                        System.out.println("installs allowed");
                        break;
                    case "network":
                        Device.network(dart.activity, words[1]);
                        System.out.println("network " + words[1]);
                        break;
                    case "size":
                        java.io.File file = new java.io.File(words[1]);
                        System.out.println(shown("size " + words[1] + " -> " + (file.exists() ? file.length() + " bytes" : "missing")));
                        break;
                    case "docs":
                        // The document provider's stand-in, serving this folder.
                        FolderProvider.register(new java.io.File(words[1]).getAbsoluteFile());
                        System.out.println("documents of " + words[1] + " at content://" + FolderProvider.AUTHORITY);
                        break;
                    case "pick":
                        String[] uris = line.trim().split("\\s+");
                        Uri[] picked = new Uri[words[1].equals("cancel") ? 0 : uris.length - 1];
                        for (int i = 0; i < picked.length; i++) {
                            picked[i] = Uri.parse(uris[i + 1]);
                        }
                        boolean open = dart.pick(picked);
                        System.out.println(open ? "picked " + line.trim().substring(5) : "no picker is open");
                        waiting.forEach((call, waited) -> print(call, dart.await(waited, LIMIT, () -> false)));
                        waiting.clear();
                        break;
                    default:
                        if (!words[0].startsWith("#")) {
                            System.out.println("unknown line: " + line);
                        }
                }
                dart.idle();
                dart.picker();
                for (Intent page : dart.opened) {
                    System.out.println("opened " + page.getAction() + " " + page.getData() + (page.getData() == null ? "" : " " + page.getType()));
                }
                dart.opened.clear();
            }
            dart.finish();
            if (relay != null) {
                relay.close();
            }
        }
    }

    static final Duration LIMIT = Duration.ofSeconds(20);

    /** The app's files and cache folders, printed as $files and $cache. */
    static String files = "$files";
    static String cache = "$cache";

    /** The text with the app's folders written as $files and $cache. */
    static String shown(String text) {
        return text.replace(files, "$files").replace(cache, "$cache");
    }

    static void print(String call, DartSide.Reply reply) {
        System.out.println(shown(call + " -> " + (reply.done ? reply : "unanswered within " + LIMIT.getSeconds() + " s")));
    }
}
