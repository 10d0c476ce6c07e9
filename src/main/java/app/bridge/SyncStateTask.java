/*
 * Reads, downloads or forgets the saved cloud sync document, chosen by mode. Mode 0 returns the
 * name, authority and created flag, or null when no document is saved. Mode 1 copies the document
 * into helper.dir and returns its path and size, with an output path beside it. Any other mode
 * releases the persisted permission and removes both preference keys.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.functions.Function0;
import storage.CloudStore;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public record SyncStateTask(CloudStore helper, int mode) implements Function0 {
    @Override
    public Object invoke() {
        switch (mode) {
            case 0 -> {
                String value = helper.prefs.getString("sync_uri", null);
                if (value == null) return null;
                Uri uri = Uri.parse(value);
                String name = helper.displayName(uri);
                String authority = Uri.parse(value).getAuthority() == null
                        ? "" : Uri.parse(value).getAuthority();
                Map<String, Object> state = new LinkedHashMap<>();
                state.put("name", name);
                state.put("authority", authority);
                state.put("created", helper.prefs.getBoolean("sync_new", false));
                return state;
            }
            case 1 -> {
                // The download overwrites cloud-before in helper.dir; outputPath names cloud-next
                // in the same directory, a file not created here.
                File source = new File(helper.dir, "cloud-before.wenku8sync");
                String value = helper.prefs.getString("sync_uri", null);
                Uri uri = value == null ? null : Uri.parse(value);
                if (uri == null) throw new IllegalStateException("请先选择云同步文件");
                // Passes the same 256 MiB (268,435,456-byte) limit that CloudSyncTask uses.
                helper.copyFromUri(uri, source, 256 * 1024 * 1024);
                Map<String, Object> download = new LinkedHashMap<>();
                download.put("path", source.getPath());
                download.put("size", source.length());
                download.put("outputPath", new File(helper.dir, "cloud-next.wenku8sync").getPath());
                return download;
            }
            default -> {
                String value = helper.prefs.getString("sync_uri", null);
                if (value != null) {
                    // Releasing can fail, for example when the permission is already gone; that is
                    // ignored so the preferences are still cleared.
                    try {
                        helper.activity.getContentResolver().releasePersistableUriPermission(
                                Uri.parse(value),
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        );
                    } catch (Exception ignored) {}
                }
                // commit runs synchronously and a false result throws, so a caller never sees
                // success while the old URI is still stored.
                if (!helper.prefs.edit().remove("sync_uri").remove("sync_new").commit()) {
                    throw new IllegalStateException("Check failed.");
                }
                return null;
            }
        }
    }
}
