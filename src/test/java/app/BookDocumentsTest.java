/*
 * Drives the book_documents channel through a document provider backed by a temporary folder,
 * which holds a.txt and c.pdf at the start of each test. The pick helper posts a picker method,
 * checks that it launched under request code 8020, feeds back the chosen uris and waits up to 20
 * seconds for the reply. The call helper sends the other methods. The tests cover book staging,
 * choosing the sync document, the upload conflict check with its recovery copies, the limits on
 * deletion and text decoding.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.DartSide;
import host.FolderProvider;

public class BookDocumentsTest extends AppTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    File docs;
    File staging;

    @Before
    public void serveDocuments() throws Exception {
        docs = temp.getRoot();
        FolderProvider.register(docs);
        // The same folder CloudStore stages imports in, so tests can place files there directly.
        staging = new File(dart.activity.getFilesDir(), "book-imports");
        write(new File(docs, "a.txt"), "a book");
        write(new File(docs, "c.pdf"), "not a book");
    }

    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(Object path) throws Exception {
        return new String(Files.readAllBytes(new File((String) path).toPath()), StandardCharsets.UTF_8);
    }

    static Uri doc(String name) {
        // Document ids take the root prefix with the slash percent-encoded; for example a.txt
        // becomes root%2Fa.txt.
        return Uri.parse("content://host.documents/document/root%2F" + name);
    }

    DartSide.Reply pick(String method, Uri... uris) {
        DartSide.Reply reply = dart.post("book_documents", method, null);
        assertEquals(8020, dart.picker().requestCode);
        dart.pick(uris);
        return dart.await(reply, Duration.ofSeconds(20), () -> false);
    }

    DartSide.Reply call(String method, Object arguments) {
        return dart.call("book_documents", method, arguments);
    }

    @Test
    public void picksStageBooksAndGiveOtherFilesAnError() throws Exception {
        // A multi-pick answers one entry per uri: a staged path for the text file and an error for
        // the pdf. A single pick of a non-book fails the whole call instead.
        List<?> picked = (List<?>) pick("pickBooks", doc("a.txt"), doc("c.pdf")).value;
        assertEquals("a book", read(((Map<?, ?>) picked.get(0)).get("path")));
        assertEquals("请选择 TXT 或 EPUB 文件", ((Map<?, ?>) picked.get(1)).get("error"));
        assertEquals("a book", read(((Map<?, ?>) pick("pickBook", doc("a.txt")).value).get("path")));
        assertEquals("document", pick("pickBook", doc("c.pdf")).code);
    }

    @Test
    public void theSyncDocumentNeedsWriteSupportAndBothGrants() throws Exception {
        // An empty file made read-only lacks write support, so choosing it as the sync document
        // fails.
        write(new File(docs, "locked.sync"), "");
        new File(docs, "locked.sync").setWritable(false);
        assertEquals("document", pick("chooseSync", doc("locked.sync")).code);

        // The picker answer is delivered by hand with only a read grant, so the choice is refused
        // even though a.txt is writable, and no sync document is stored.
        DartSide.Reply readOnly = dart.post("book_documents", "chooseSync", null);
        shadowOf(dart.activity).receiveResult(dart.picker().intent, Activity.RESULT_OK,
                new Intent().setData(doc("a.txt")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertEquals("document", dart.await(readOnly, Duration.ofSeconds(20), () -> false).code);
        assertNull(call("syncState", null).value);

        // With both grants, a.txt is accepted as an existing document, so created is false.
        assertEquals(false, ((Map<?, ?>) pick("chooseSync", doc("a.txt")).value).get("created"));
        assertEquals("a.txt", ((Map<?, ?>) call("syncState", null).value).get("name"));
        assertEquals("a book", read(((Map<?, ?>) call("downloadSync", null).value).get("path")));
        // Forgetting clears the stored choice, so syncState answers null again.
        assertNull(call("forgetSync", null).code);
        assertNull(call("syncState", null).value);
    }

    @Test
    public void uploadRefusesAChangedCloudCopyAndConfirmsAGoodOne() throws Exception {
        // Creating a document under a new name reports created as true.
        assertEquals(true, ((Map<?, ?>) pick("createSync", doc("new.sync")).value).get("created"));
        Map<?, ?> download = (Map<?, ?>) call("downloadSync", null).value;
        // The download gives a working path and an output path. The merged text is written to
        // outputPath and uploaded with the downloaded copy's path as the expected state.
        write(new File((String) download.get("outputPath")), "merged v2");
        Map<String, Object> upload = new LinkedHashMap<>();
        upload.put("path", download.get("outputPath"));
        upload.put("expectedPath", download.get("path"));
        // Changing the cloud file after the download makes the upload refuse with the changed-file
        // message.
        write(new File(docs, "new.sync"), "changed elsewhere");
        assertEquals("云端文件已发生变化，请重新同步", call("uploadSync", upload).message);

        // A fresh download records the current cloud contents, so the same upload now succeeds and
        // writes merged v2 into the document.
        call("downloadSync", null);
        assertEquals(true, call("uploadSync", upload).value);
        assertEquals("merged v2", read(new File(docs, "new.sync").getPath()));
        assertEquals(false, ((Map<?, ?>) call("syncState", null).value).get("created"));
        // The recovery copies hold the cloud contents from before the upload and the uploaded
        // contents; any other which value fails.
        assertEquals("changed elsewhere", read(call("recoveryCopy", Collections.singletonMap("which", "before")).value));
        assertEquals("merged v2", read(call("recoveryCopy", Collections.singletonMap("which", "next")).value));
        assertEquals("document", call("recoveryCopy", Collections.singletonMap("which", "other")).code);
    }

    @Test
    public void deleteImportsRemovesOnlyStagedImports() {
        String path = (String) ((Map<?, ?>) ((List<?>) pick("pickBooks", doc("a.txt")).value).get(0)).get("path");
        // A null code means the delete succeeded, and the staged file is gone.
        assertNull(call("deleteImports", Collections.singletonMap("paths", Arrays.asList(path))).code);
        assertFalse(new File(path).exists());
        String notImport = new File(staging, "notes.txt").getPath();
        // A name in the staging folder that no pick produced is still refused with the
        // invalid-path message.
        assertEquals("文件路径无效", call("deleteImports", Collections.singletonMap("paths", Arrays.asList(notImport))).message);
    }

    @Test
    public void readTextFindsTheEncoding() throws Exception {
        // The same character in three encodings: UTF-16LE with a byte-order mark, UTF-8 and
        // GB18030. Each must decode back to the same text.
        byte[] utf16 = "\uFEFF书".getBytes(StandardCharsets.UTF_16LE);
        Files.write(new File(staging, "a").toPath(), utf16);
        Files.write(new File(staging, "b").toPath(), "书".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(staging, "c").toPath(), "书".getBytes(Charset.forName("GB18030")));
        for (String name : new String[] {"a", "b", "c"}) {
            assertEquals("书", call("readText", Collections.singletonMap("path", new File(staging, name).getPath())).value);
        }
        // A path outside the staging folder is refused with the same message that fileAt uses.
        assertEquals("文件路径无效", call("readText", Collections.singletonMap("path", new File(docs, "a.txt").getPath())).message);
    }
}
