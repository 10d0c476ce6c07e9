/*
 * Holds the id, output file and channel result of one file synthesis in progress. Equality
 * compares all three fields, and the hash combines them in the usual base-31 way.
 */
package app.bridge;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.plugin.common.MethodChannel;

public final class SynthesisJob {
    public final String id;
    public final File file;
    public final MethodChannel.Result result;

    public SynthesisJob(String id, File file, MethodChannel.Result result) {
        this.id = id;
        this.file = file;
        this.result = result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SynthesisJob)) {
            return false;
        }
        SynthesisJob job = (SynthesisJob) obj;
        if (!Intrinsics.areEqual(this.id, job.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.file, job.file)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.result, job.result)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computed as (id*31 + file)*31 + result. For example, hashes 1, 2 and 3 give (31+2)*31+3
        // = 1026. All three fields must be non-null here, unlike in equals.
        return this.result.hashCode() + ((this.file.hashCode() + (this.id.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Job(id=" + this.id + ", file=" + this.file + ", result=" + this.result + ')';
    }
}
