/*
 * Runs the work that follows a document picker, branching on the pending call's method name.
 * pickBooks stages each selected TXT or EPUB into helper.dir and reports, for each file, its name
 * with either a path or an error. pickBook stages one file to a fixed path. Any other method
 * treats uri as the sync document: it checks write support and the granted flags, persists the
 * permission and the URI, and returns a description of the document.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.functions.Function0;
import storage.CloudStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

public record PickBookTask(PendingResult pending, LinkedHashSet<Uri> uris, CloudStore helper, Uri uri, Intent intent) implements Function0 {
    @Override
    public Object invoke() {
        // Each URI gets its own entry, in the set's order; a failure for one file is recorded and
        // the loop goes on.
        if ("pickBooks".equals(pending.method)) {
            ArrayList<Map<String, Object>> result = new ArrayList<>(uris.size());
            for (Uri selected : uris) {
                File staged = null;
                // This placeholder name is kept if displayName throws.
                String name = "所选文件";
                try {
                    name = helper.displayName(selected);
                    String lower = name.toLowerCase(Locale.ROOT);
                    if (!lower.endsWith(".txt") && !lower.endsWith(".epub")) {
                        throw new IllegalArgumentException("请选择 TXT 或 EPUB 文件");
                    }
                    // Names come out as import-<random>.source, the pattern CloudSyncTask mode 0
                    // accepts for deletion.
                    staged = File.createTempFile("import-", ".source", helper.dir);
                    // EPUB files may be up to 256 MiB (268,435,456 bytes) and TXT files up to 40
                    // MiB (41,943,040 bytes).
                    long limit = name.toLowerCase(Locale.ROOT).endsWith(".epub") ? 256 : 40;
                    helper.copyFromUri(selected, staged, limit * 1024 * 1024);
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("name", name);
                    entry.put("path", staged.getPath());
                    result.add(entry);
                } catch (Exception error) {
                    // A partly written staging file is deleted, so a failed import leaves nothing
                    // behind.
                    if (staged != null) staged.delete();
                    String message = error.getMessage() == null ? "无法读取所选文件" : error.getMessage();
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("name", name);
                    entry.put("error", message);
                    result.add(entry);
                }
            }
            return result;
        }
        if ("pickBook".equals(pending.method)) {
            String name = helper.displayName(uri);
            String lower = name.toLowerCase(Locale.ROOT);
            if (!lower.endsWith(".txt") && !lower.endsWith(".epub")) {
                throw new IllegalArgumentException("请选择 TXT 或 EPUB 文件");
            }
            // The single-file path is fixed, so each pickBook overwrites the previous staged file;
            // exceptions here propagate instead of becoming entries.
            File staged = new File(helper.dir, "import-source");
            long limit = name.toLowerCase(Locale.ROOT).endsWith(".epub") ? 256 : 40;
            helper.copyFromUri(uri, staged, limit * 1024 * 1024);
            Map<String, Object> picked = new LinkedHashMap<>();
            picked.put("name", name);
            picked.put("path", staged.getPath());
            return picked;
        }
        if (!helper.canWrite(uri)) {
            throw new IllegalArgumentException("此云文档不支持写入，请选择可编辑的同步文件");
        }
        // Only the read and write grant bits are kept, the flags takePersistableUriPermission
        // accepts, and both must be present.
        int flags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if ((flags & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 ||
                (flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0) {
            throw new IllegalArgumentException("云端未授予读写权限，请重新选择");
        }
        helper.activity.getContentResolver().takePersistableUriPermission(uri, flags);
        // commit is synchronous and its boolean is checked; sync_new is true only for createSync,
        // and SyncStateTask later reports it as created.
        if (!helper.prefs.edit().putString("sync_uri", uri.toString())
                .putBoolean("sync_new", "createSync".equals(pending.method)).commit()) {
            throw new IllegalStateException("Check failed.");
        }
        String name = helper.displayName(uri);
        String authority = uri.getAuthority() == null ? "" : uri.getAuthority();
        Map<String, Object> chosen = new LinkedHashMap<>();
        chosen.put("name", name);
        chosen.put("authority", authority);
        chosen.put("created", "createSync".equals(pending.method));
        return chosen;
    }
}
