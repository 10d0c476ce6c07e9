/*
 * Serves one folder through document-provider uris and columns, but answers only single-document
 * and child-listing queries and file opens; it offers no roots, recent or search queries, and its
 * insert, update and delete calls throw rather than changing any file.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the system's document provider, for runs and tests: serves one folder as documents
 * and trees, with the document provider's uris and columns, reading and writing in the modes
 * Android accepts. The folder's own id is "root", a file's id is "root/" and its path in the folder; a
 * file that can't be written is offered without write support.
 */
public final class FolderProvider extends ContentProvider {
    public static final String AUTHORITY = "host.documents";
    static File folder;

    /** Serves folder under AUTHORITY. */
    public static void register(File folder) {
        FolderProvider.folder = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(FolderProvider.class).create(info);
    }

    static File file(String documentId) throws FileNotFoundException {
        if (!documentId.equals("root") && !documentId.startsWith("root/") || documentId.contains("..")) {
            throw new FileNotFoundException(documentId);
        }
        return new File(folder, documentId.substring(4));
    }

    static void addRow(MatrixCursor cursor, String documentId) throws FileNotFoundException {
        File file = file(documentId);
        String name = file.getName();
        String type = file.isDirectory() ? Document.MIME_TYPE_DIR : name.endsWith(".txt") ? "text/plain"
                : name.endsWith(".json") ? "application/json" : name.endsWith(".epub") ? "application/epub+zip"
                : "application/octet-stream";
        int flags = file.isDirectory() || readOnly(file) ? 0 : Document.FLAG_SUPPORTS_WRITE;
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, name)
                .add(Document.COLUMN_MIME_TYPE, type)
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, file.length());
    }

    /** A file without its owner's write permission, whoever runs this. */
    static boolean readOnly(File file) {
        try {
            return file.exists() && !Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE);
        } catch (IOException e) {
            return true;
        }
    }

    static String[] columns(String[] projection) {
        return projection != null ? projection : new String[] {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The document a document, tree or child-listing uri names; within its tree for a tree uri. */
    static String documentId(Uri uri) {
        List<String> path = uri.getPathSegments();
        String documentId = path.get(0).equals("tree") ? path.get(3) : path.get(1);
        if (path.get(0).equals("tree") && !documentId.equals(path.get(1)) && !documentId.startsWith(path.get(1) + "/")) {
            throw new SecurityException(documentId + " is not in tree " + path.get(1));
        }
        return documentId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, its arguments and sortOrder are ignored here; children always come back
        // sorted by name.
        MatrixCursor cursor = new MatrixCursor(columns(projection));
        try {
            String documentId = documentId(uri);
            if (!uri.getLastPathSegment().equals("children")) {
                addRow(cursor, documentId);
                return cursor;
            }
            String[] names = file(documentId).list();
            if (names == null) {
                return null;
            }
            Arrays.sort(names);
            for (String name : names) {
                addRow(cursor, documentId + "/" + name);
            }
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(documentId(uri));
        if (!mode.equals("r") && readOnly(file)) {
            throw new FileNotFoundException("Read-only: " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // This stub always answers null, whereas a documents provider answers the named document's
        // MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
