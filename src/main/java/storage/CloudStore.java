/*
 * Handles the book_documents channel for one activity. Picker methods launch a system document
 * picker, keep the caller's result in pendingRequest and return at once. Each other known method
 * is wrapped in a task object and passed to runForResult, so file work runs on one background
 * thread in submission order. Path checking, capped copying, name lookup and byte comparison are
 * helpers for those tasks.
 */
package storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bridge.CloudSyncTask;
import app.bridge.PendingResult;
import app.bridge.SyncStateTask;
import app.tasks.TaskRunnable;
import kotlin.jvm.functions.Function0;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Serves the book documents channel for one activity: pickers for books and for the sync
 * document, and file work on a single background thread. Imports are staged in dir.
 */
public final class CloudStore implements MethodChannel.MethodCallHandler {
    public final Activity activity;
    public final SharedPreferences prefs;
    public final File dir;
    /**
     * A single thread, so queued tasks never overlap and run in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Non-null while a launched picker awaits its answer; it doubles as the busy flag for new
     * picker calls.
     */
    public PendingResult pendingRequest;
    /** Set when the activity goes away; late results are then dropped. */
    public volatile boolean disposed;

    public CloudStore(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("book_documents", Context.MODE_PRIVATE);
        // The staging folder lives in the app's private files dir; mkdirs leaves an existing
        // folder alone, and its result is not checked.
        this.dir = new File(activity.getFilesDir(), "book-imports");
        dir.mkdirs();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A null method name becomes empty and so reaches notImplemented.
        String method = call.method == null ? "" : call.method;
        switch (method) {
            case "pickBook":
            case "pickBooks":
            case "createSync":
            case "chooseSync": {
                // One picker at a time; its result comes back under request code 8020.
                if (pendingRequest != null) {
                    result.onError("busy", "已有文件操作正在进行", null);
                    return;
                }
                // createSync and chooseSync ask for an octet-stream document with read, write and
                // persistable grants. The book picks filter for plain text and EPUB, and allow
                // multiple selection only for pickBooks.
                boolean sync = method.endsWith("Sync");
                // Only createSync makes a new document; the other three open an existing one.
                Intent intent = new Intent(method.equals("createSync") ? Intent.ACTION_CREATE_DOCUMENT : Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(sync ? "application/octet-stream" : "*/*");
                if (sync) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                } else {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"text/plain", "application/epub+zip"});
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, method.equals("pickBooks"));
                }
                // The result is stored before launching and cleared if launching throws, so a
                // failed launch leaves the channel free for the next picker.
                pendingRequest = new PendingResult(method, result);
                try {
                    activity.startActivityForResult(intent, 8020);
                } catch (Exception e) {
                    pendingRequest = null;
                    result.onError("picker", "无法打开文件选择器", null);
                }
                return;
            }
            // The remaining methods are told apart by task class and its kind number; all of them
            // run on the executor.
            case "syncState":
                runForResult(result, new SyncStateTask(this, 0));
                return;
            case "downloadSync":
                runForResult(result, new SyncStateTask(this, 1));
                return;
            case "forgetSync":
                runForResult(result, new SyncStateTask(this, 2));
                return;
            case "deleteImports":
                runForResult(result, new CloudSyncTask(this, call, 0));
                return;
            case "uploadSync":
                runForResult(result, new CloudSyncTask(this, call, 1));
                return;
            case "recoveryCopy":
                runForResult(result, new CloudSyncTask(this, call, 2));
                return;
            case "readText":
                runForResult(result, new CloudSyncTask(this, call, 3));
                return;
            default:
                result.notImplemented();
        }
    }

    /** Runs work on the executor and answers its value, or its failure as "document", on the UI thread. */
    public void runForResult(MethodChannel.Result result, Function0 work) {
        executor.execute(new TaskRunnable(work, this, result, 4));
    }

    /** A file directly in dir. */
    public File fileAt(String path) {
        // Canonicalizing resolves dot segments and links, so a path counts only if its real parent
        // is the canonical staging dir. For example dir/../dir/a.txt passes, while dir/sub/a.txt
        // and dir itself do not. An empty path is refused, and an I/O failure ends in the same
        // exception as a rejection.
        try {
            File file = new File(path).getCanonicalFile();
            if (!path.isEmpty() && dir.getCanonicalFile().equals(file.getParentFile())) {
                return file;
            }
        } catch (IOException ignored) {
        }
        throw new IllegalArgumentException("文件路径无效");
    }

    /** Whether the document provider says the document supports writing. */
    public boolean canWrite(Uri uri) {
        // A null cursor, no row, a missing write flag or any exception all give false.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[] {DocumentsContract.Document.COLUMN_FLAGS}, null, null, null)) {
            return cursor != null && cursor.moveToFirst()
                    && (cursor.getInt(0) & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Copies the document into file, failing once it grows past limit bytes. */
    public void copyFromUri(Uri uri, File file, long limit) {
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
            // openInputStream may return null; that case gets the same message as an unreadable
            // file.
            if (input == null) {
                throw new IllegalStateException("无法读取所选文件");
            }
            try (OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                // The total is checked before each chunk is written. With a limit of 10000, a
                // second read of 8192 after a first of 8192 makes 16384 and fails before that
                // chunk is written.
                for (int count; (count = input.read(buffer)) >= 0; ) {
                    total += count;
                    if (total > limit) {
                        throw new IllegalArgumentException("文件过大");
                    }
                    output.write(buffer, 0, count);
                }
            }
        } catch (IOException e) {
            // On failure the partly written file is removed. I/O errors are rewrapped as
            // IllegalStateException, while runtime errors such as the size error pass through
            // unchanged.
            file.delete();
            throw new IllegalStateException("无法读取所选文件", e);
        } catch (RuntimeException e) {
            file.delete();
            throw e;
        }
    }

    /** The document's display name, else the last segment of its uri. */
    public String displayName(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Falls back when there is no cursor, no row or a null name; an exception from the
            // query is not caught here.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        String name = uri.getLastPathSegment();
        // The decoded last segment can still hold slashes: a document id such as root%2Fa.txt
        // decodes to root/a.txt, so only a.txt is kept. A uri with no segment gives an empty name.
        return name == null ? "" : name.substring(name.lastIndexOf('/') + 1);
    }

    /** Whether both files hold the same bytes. */
    public static boolean sameContent(File a, File b) {
        // Missing files or different lengths settle the answer without reading any bytes.
        if (!a.isFile() || !b.isFile() || a.length() != b.length()) {
            return false;
        }
        try (InputStream x = new FileInputStream(a); InputStream y = new FileInputStream(b)) {
            byte[] left = new byte[8192];
            byte[] right = new byte[8192];
            // Each chunk read from a is matched by exactly as many bytes from b through
            // readNBytes, because the two streams may return different chunk sizes. Since the
            // lengths are equal, b has no extra bytes once a ends.
            for (int count; (count = x.read(left)) > 0; ) {
                if (y.readNBytes(right, 0, count) != count || !Arrays.equals(left, 0, count, right, 0, count)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
