/*
 * Runs one of four cloud-sync or import jobs, chosen by mode, as a Kotlin Function0 whose return
 * value is the job's result. Mode 0 deletes staged import files. Mode 1 writes a new sync file to
 * the saved document URI, checking the cloud copy before the write and reading it back after. Mode
 * 2 copies a kept recovery file into the working directory. Mode 3 reads a staged text file and
 * decodes it. Every failure leaves invoke through rethrow with its original exception type.
 */
package app.bridge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import storage.CloudStore;
import kotlin.io.ByteStreamsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * For modes 0 to 3 the request is the method call and the subject the cloud store;
 * any other mode sends the subject to the request's result handler.
 */
public record CloudSyncTask(int mode, Object request, Object subject) implements Function0 {

    /**
     * Takes the store first and the call second but stores them as subject and request, so new
     * CloudSyncTask(helper, call, m) and new CloudSyncTask(m, call, helper) build the same record.
     */
    public CloudSyncTask(CloudStore helper, MethodCall call, int mode) {
        this(mode, call, helper);
    }

    @Override
    public Object invoke() {
        try {
            switch (mode) {
                case 0: {
                    MethodCall call = (MethodCall) request;
                    CloudStore helper = (CloudStore) subject;
                    // A missing paths argument deletes nothing and returns null. The loop stops at
                    // the first bad or undeletable path, and deletions made before that point stay
                    // done.
                    List<String> paths = (List<String>) call.argument("paths");
                    for (String path : paths == null ? Collections.<String>emptyList() : paths) {
                        File source = helper.fileAt(path);
                        // Only names of the form import-*.source may be deleted, the pattern
                        // File.createTempFile gives the files PickBookTask stages; any other file
                        // resolved by fileAt is refused before delete.
                        if (!source.getName().startsWith("import-") ||
                                !source.getName().endsWith(".source")) {
                            throw new IllegalArgumentException("文件路径无效");
                        }
                        if (!source.delete()) {
                            throw new IllegalStateException("清理临时文件失败");
                        }
                    }
                    return null;
                }
                case 1: {
                    MethodCall call = (MethodCall) request;
                    CloudStore helper = (CloudStore) subject;
                    SharedPreferences prefs = helper.prefs;
                    // The target is the document URI that PickBookTask persists under sync_uri;
                    // without it there is nothing to write to.
                    String uri = prefs.getString("sync_uri", null);
                    Uri target = uri == null ? null : Uri.parse(uri);
                    if (target == null) throw new IllegalStateException("请先选择云同步文件");
                    Activity activity = helper.activity;
                    File dir = helper.dir;
                    if (!helper.canWrite(target)) {
                        throw new IllegalArgumentException("所选云文档不支持写入，请换一个文件");
                    }
                    // Missing path arguments fall back to an empty string before fileAt resolves
                    // them.
                    File next = helper.fileAt((String) call.argument("path") == null
                            ? "" : (String) call.argument("path"));
                    File before = helper.fileAt((String) call.argument("expectedPath") == null
                            ? "" : (String) call.argument("expectedPath"));
                    // Accepts 1 to 268,435,456 bytes (256 MiB): an empty file fails the first test
                    // and 256 MiB plus one byte fails the second.
                    if (next.length() < 1 || next.length() >= 256 * 1024 * 1024 + 1) {
                        throw new IllegalArgumentException("同步文件过大");
                    }
                    // The cloud document is downloaded again and must match the file the caller
                    // expects it to hold, so a change made elsewhere since the last download
                    // aborts the write instead of being overwritten.
                    File current = new File(dir, "cloud-check.wenku8sync");
                    helper.copyFromUri(target, current, 256 * 1024 * 1024);
                    if (!CloudStore.sameContent(before, current)) {
                        throw new IllegalStateException("云端文件已发生变化，请重新同步");
                    }
                    // Recovery copies go under the app's files directory, not helper.dir, and are
                    // written before the cloud document is touched, so the old and new content
                    // both survive a failed or partial write; mode 2 reads them back.
                    File recovery = new File(activity.getFilesDir(), "sync-recovery");
                    recovery.mkdirs();
                    FilesKt.copyTo(before, new File(recovery, "cloud-before.wenku8sync"), true, 8192);
                    FilesKt.copyTo(next, new File(recovery, "cloud-next.wenku8sync"), true, 8192);
                    // Mode rwt opens the document for reading and writing and truncates it, so a
                    // shorter new file leaves no tail of the old content; try-with-resources
                    // closes the stream before the descriptor.
                    try (var descriptor = activity.getContentResolver().openFileDescriptor(target, "rwt")) {
                        if (descriptor == null) {
                            throw new IllegalStateException("无法写入云端文件，恢复副本已保留");
                        }
                        try (var stream = new FileOutputStream(descriptor.getFileDescriptor());
                             var source = new FileInputStream(next)) {
                            ByteStreamsKt.copyTo(source, stream, 8192);
                            stream.flush();
                        }
                    }
                    // The document is downloaded once more and compared with the file just sent,
                    // catching a provider that accepted the stream but stored something else.
                    File after = new File(dir, "cloud-after.wenku8sync");
                    helper.copyFromUri(target, after, 256 * 1024 * 1024);
                    if (!CloudStore.sameContent(next, after)) {
                        throw new IllegalStateException("云端写入未完整确认，恢复副本已保留");
                    }
                    // commit writes synchronously and returns whether it succeeded, so a failed
                    // preference write throws instead of passing silently; this clears the created
                    // flag that PickBookTask sets for createSync.
                    if (!prefs.edit().putBoolean("sync_new", false).commit()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    return true;
                }
                case 2: {
                    MethodCall call = (MethodCall) request;
                    CloudStore helper = (CloudStore) subject;
                    // which must be before or next; a null or any other value fails contains and
                    // throws, which also keeps the argument from steering the file name elsewhere.
                    String which = (String) call.argument("which");
                    if (!Arrays.asList("before", "next").contains(which)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    File stored = new File(helper.activity.getFilesDir(),
                            "sync-recovery/cloud-" + which + ".wenku8sync");
                    // When no recovery copy exists the reply is null, not an error.
                    if (!stored.isFile()) return null;
                    // The working copy is overwritten each time and its path returned, leaving the
                    // recovery file itself untouched.
                    File copy = new File(helper.dir, "recovery.wenku8sync");
                    FilesKt.copyTo(stored, copy, true, 8192);
                    return copy.getPath();
                }
                case 3: {
                    MethodCall call = (MethodCall) request;
                    CloudStore helper = (CloudStore) subject;
                    String value = (String) call.argument("path") == null
                            ? "" : (String) call.argument("path");
                    // Canonical forms resolve .. segments and symbolic links before the location
                    // test, so a path cannot look as if it sits in an allowed directory while
                    // pointing elsewhere.
                    File file = new File(value).getCanonicalFile();
                    File cache = new File(helper.activity.getCacheDir(), "cloud-book-import")
                            .getCanonicalFile();
                    // Accepted files sit directly in helper.dir or anywhere under
                    // cache/cloud-book-import; the separator appended to the cache path stops a
                    // sibling such as cloud-book-import2 from passing the prefix test. isFile is
                    // tested first, so getParentFile is reached only for an existing file.
                    if (!file.isFile() || !(
                            file.getParentFile().equals(helper.dir.getCanonicalFile()) ||
                                    file.getPath().startsWith(cache.getPath() + File.separator)
                    )) {
                        throw new IllegalArgumentException("文件路径无效");
                    }
                    // 40 MiB is 41,943,040 bytes; the size is checked before readBytes loads the
                    // whole file into memory.
                    if (file.length() > 40 * 1024 * 1024) {
                        throw new IllegalArgumentException("单本 TXT 不能超过 40 MiB");
                    }
                    byte[] bytes = FilesKt.readBytes(file);
                    String choice = (String) call.argument("encoding");
                    if (choice == null) {
                        choice = "auto";
                    }
                    // "auto" picks the charset from the byte order mark, then UTF-8, else GB18030
                    Charset charset;
                    // An explicit encoding name goes straight to Charset.forName, which throws for
                    // an unknown or unsupported name.
                    if (!choice.equals("auto")) {
                        charset = Charset.forName(choice);
                    } else if (bytes.length >= 2 && bytes[0] == -1 && bytes[1] == -2) {
                        charset = StandardCharsets.UTF_16LE;
                    } else if (bytes.length >= 2 && bytes[0] == -2 && bytes[1] == -1) {
                        charset = StandardCharsets.UTF_16BE;
                    } else {
                        // The trial UTF-8 decode only tests validity and its result is discarded;
                        // malformed input is reported, so for example a lone 0xB0 byte throws and
                        // selects GB18030.
                        try {
                            charset = StandardCharsets.UTF_8;
                            charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                                    .decode(ByteBuffer.wrap(bytes));
                        } catch (Exception error) {
                            charset = Charset.forName("GB18030");
                        }
                    }
                    // REPORT on both kinds of error makes a wrong charset fail with a
                    // CharacterCodingException instead of yielding replacement characters.
                    var decoder = charset.newDecoder()
                            .onMalformedInput(CodingErrorAction.REPORT)
                            .onUnmappableCharacter(CodingErrorAction.REPORT);
                    String text = decoder.decode(ByteBuffer.wrap(bytes)).toString();
                    // A leading U+FEFF is dropped: a UTF-8 byte order mark, or the UTF-16 one that
                    // the LE and BE decoders keep as a character, would otherwise start the text.
                    return text.startsWith("\uFEFF") ? text.substring(1) : text;
                }
                default:
                    ((MethodChannel.Result) request).onSuccess(subject);
                    // Unit.INSTANCE is what a Kotlin Function0 returns when there is no value.
                    return Unit.INSTANCE;
            }
        } catch (Throwable error) {
            // Catching Throwable also covers checked exceptions such as IOException from
            // getCanonicalFile and CharacterCodingException from decode; rethrow hands each one on
            // unwrapped.
            throw rethrow(error);
        }
    }

    /** Rethrows a checked exception unchanged, since execute() cannot declare it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
