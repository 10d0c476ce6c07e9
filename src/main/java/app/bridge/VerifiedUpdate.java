/*
 * Holds a file together with its version string and build number. Equality compares all three
 * fields, and the hash combines them in the usual base-31 way.
 */
package app.bridge;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class VerifiedUpdate {
    public final File file;
    public final String version;
    public final long build;

    public VerifiedUpdate(File file, String version, long build) {
        this.file = file;
        this.version = version;
        this.build = build;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VerifiedUpdate)) {
            return false;
        }
        VerifiedUpdate verifiedUpdate = (VerifiedUpdate) obj;
        if (!Intrinsics.areEqual(this.file, verifiedUpdate.file)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.version, verifiedUpdate.version)) {
            return false;
        }
        if (this.build != verifiedUpdate.build) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computed as (file*31 + version)*31 + Long.hashCode(build). For example, hashes 1 and 2
        // with build 3 give (31+2)*31+3 = 1026.
        return Long.hashCode(this.build) + ((this.version.hashCode() + (this.file.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "VerifiedUpdate(file=" + this.file + ", version=" + this.version + ", build=" + this.build + ')';
    }
}
