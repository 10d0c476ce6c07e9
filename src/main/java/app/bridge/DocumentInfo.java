/*
 * Describes one document entry (its id, display name, directory flag and modification time) as an
 * immutable value compared on all four fields.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class DocumentInfo {
    public final String documentId;
    public final String documentName;
    public final boolean isDirectory;
    public final long modifiedTime;

    public DocumentInfo(String documentId, String documentName, boolean isDirectory, long modifiedTime) {
        this.documentId = documentId;
        this.documentName = documentName;
        this.isDirectory = isDirectory;
        this.modifiedTime = modifiedTime;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof DocumentInfo) {
            DocumentInfo that = (DocumentInfo) other;
            // Intrinsics.areEqual tolerates null ids and names, so two entries with null names can
            // be equal.
            if (Intrinsics.areEqual(this.documentId, that.documentId) && Intrinsics.areEqual(this.documentName, that.documentName) && this.isDirectory == that.isDirectory && this.modifiedTime == that.modifiedTime) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Unlike equals, this calls hashCode on documentId and documentName directly, so both must
        // be non-null for the entry to be hashed.
        int hash = (Boolean.hashCode(this.isDirectory) + ((this.documentName.hashCode() + (this.documentId.hashCode() * 31)) * 31)) * 31;
        long modified = this.modifiedTime;
        // Folds the 64-bit time into 32 bits by XOR of its halves, as Long.hashCode does. For 2^32
        // + 5, the halves 1 and 5 give 4.
        return hash + ((int) ((modified >>> 32) ^ modified));
    }

    public final String toString() {
        String id = this.documentId;
        String name = this.documentName;
        boolean directory = this.isDirectory;
        long modified = this.modifiedTime;
        StringBuilder sb = new StringBuilder("Document(id=");
        sb.append(id);
        sb.append(", name=");
        sb.append(name);
        sb.append(", directory=");
        sb.append(directory);
        sb.append(", modified=");
        sb.append(modified);
        sb.append(")");
        return sb.toString();
    }
}
