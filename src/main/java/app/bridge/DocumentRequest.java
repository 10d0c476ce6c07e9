/*
 * Holds a Flutter method result that has not been answered yet, with an optional export path and a
 * legacy flag, as a value compared on all three.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;
import io.flutter.plugin.common.MethodChannel;

public final class DocumentRequest {
    public final boolean legacy;
    public final String exportPath;
    public final MethodChannel.Result result;

    public DocumentRequest(MethodChannel.Result result, String exportPath, boolean legacy) {
        this.result = result;
        this.exportPath = exportPath;
        this.legacy = legacy;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DocumentRequest) {
                DocumentRequest that = (DocumentRequest) other;
                // result must be non-null, since its own equals is called, while exportPath may be
                // null.
                if (!this.result.equals(that.result) || !Intrinsics.areEqual(this.exportPath, that.exportPath) || this.legacy != that.legacy) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = this.result.hashCode() * 31;
        // A null exportPath hashes as 0. Boolean.hashCode gives 1231 for true and 1237 for false.
        return Boolean.hashCode(this.legacy) + ((hashCode + (exportPath == null ? 0 : exportPath.hashCode())) * 31);
    }

    public final String toString() {
        return "Pending(result=" + this.result + ", export=" + this.exportPath + ", legacy=" + this.legacy + ")";
    }
}
