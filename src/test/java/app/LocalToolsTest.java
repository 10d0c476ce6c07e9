/*
 * Exercises the local_tools document-picker flows against a TemporaryFolder served by
 * FolderProvider, which is registered before each test. pick posts a call, checks that it opened
 * the picker with request code 8019, answers with a document or tree URI (or an empty array to
 * cancel), and waits for the reply. The tests also cover sharing text, keep-screen-on, and the
 * rule that only one document operation may be open while the page exists.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import host.DartSide;
import host.FolderProvider;

public class LocalToolsTest extends AppTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    File docs;

    @Before
    public void serveDocuments() {
        docs = temp.getRoot();
        FolderProvider.register(docs);
    }

    /** Sends the call, answers its picker with uri (null cancels) and returns the reply. */
    DartSide.Reply pick(String method, Object arguments, String documentId, boolean tree) {
        DartSide.Reply reply = dart.post("local_tools", method, arguments);
        // Every picker opened by local_tools must use request code 8019.
        assertEquals(8019, dart.picker().requestCode);
        // Uri.encode also encodes the slash, so an id like root/backup.json stays a single path
        // segment after /document/ or /tree/.
        dart.pick(documentId == null ? new Uri[0] : tree ? new Uri[] {Uri.parse("content://host.documents/tree/" + Uri.encode(documentId))}
                : new Uri[] {Uri.parse("content://host.documents/document/" + Uri.encode(documentId))});
        return dart.await(reply, Duration.ofSeconds(20), () -> false);
    }

    static void write(File file, byte[] bytes) throws Exception {
        // Creates missing parent folders, such as old/saves/intro, before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    @Test
    public void exportWritesTheChosenDocumentAndImportReadsIt() throws Exception {
        Map<String, Object> backup = new LinkedHashMap<>();
        backup.put("text", "{\"books\": 3}");
        backup.put("name", "backup.json");
        // The id root/backup.json maps to backup.json in the temp folder, and the export writes
        // the text there byte for byte.
        assertEquals(true, pick("exportBackup", backup, "root/backup.json", false).value);
        assertEquals("{\"books\": 3}", new String(Files.readAllBytes(new File(docs, "backup.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("{\"books\": 3}", pick("importBackup", null, "root/backup.json", false).value);

        // A cancelled export answers false. A cancelled import completes with a null value rather
        // than an error code.
        assertEquals(false, pick("exportBackup", backup, null, false).value);
        DartSide.Reply cancelled = pick("importBackup", null, null, false);
        assertTrue(cancelled.done);
        assertNull(cancelled.value);
        // 4 MiB plus one byte is refused with code "document", so the import limit is at most 4
        // MiB.
        write(new File(docs, "big.json"), new byte[4 * 1024 * 1024 + 1]);
        assertEquals("document", pick("importBackup", null, "root/big.json", false).code);
    }

    @Test
    public void legacyDataIsReadFromTheSavesFolder() throws Exception {
        // Of the four files written under saves, only read_saves.wk8 and 12-volume.xml come back
        // as documents, in that order, and skippedFiles is 1.
        write(new File(docs, "old/saves/read_saves.wk8"), "{\"shelf\":[1]}".getBytes(StandardCharsets.UTF_8));
        write(new File(docs, "old/saves/search_history.wk8"), new byte[] {(byte) 0xff, (byte) 0xfe, (byte) 0xfa});
        write(new File(docs, "old/saves/intro/12-volume.xml"), "<v/>".getBytes(StandardCharsets.UTF_8));
        write(new File(docs, "old/saves/intro/012-volume.xml"), "<w/>".getBytes(StandardCharsets.UTF_8));
        Map<?, ?> legacy = (Map<?, ?>) pick("importLegacyData", null, "root/old", true).value;
        Map<?, ?> documents = (Map<?, ?>) legacy.get("documents");
        assertEquals(java.util.Arrays.asList("read_saves.wk8", "12-volume.xml"), new java.util.ArrayList<>(documents.keySet()));
        assertEquals("{\"shelf\":[1]}", ((Map<?, ?>) documents.get("read_saves.wk8")).get("text"));
        assertEquals(1, legacy.get("skippedFiles"));

        // A tree that holds only an unrelated file gives code "document".
        write(new File(docs, "empty/notes.txt"), new byte[] {1});
        assertEquals("document", pick("importLegacyData", null, "root/empty", true).code);
    }

    @Test
    public void shareTextAndKeepScreenOn() {
        // Blank text is refused with code "input". Non-blank text starts a chooser whose wrapped
        // intent carries the text in EXTRA_TEXT.
        assertEquals("input", dart.call("local_tools", "shareText", Collections.singletonMap("text", " ")).code);
        assertNull(dart.call("local_tools", "shareText", Collections.singletonMap("text", "a book")).code);
        Intent chooser = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals("a book", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // After true, the non-boolean "yes" leaves keep-screen-on reading false.
        dart.call("local_tools", "keepScreenOn", true);
        dart.call("local_tools", "keepScreenOn", "yes");
        assertEquals(false, dart.call("local_tools", "getKeepScreenOn", null).value);
    }

    @Test
    public void oneDocumentOperationAtATimeWhileThePageIsThere() {
        // The importBackup picker is left unanswered, so a second document call is refused as
        // "busy". Detaching the engine answers the open call with "closed", and new calls get
        // NO_ACTIVITY.
        DartSide.Reply open = dart.post("local_tools", "importBackup", null);
        assertEquals("busy", dart.call("local_tools", "importLegacyData", null).code);
        dart.activity.getFlutterEngine().detachFromActivity();
        assertEquals("closed", open.code);
        assertEquals("NO_ACTIVITY", dart.call("local_tools", "importBackup", null).code);
    }
}
