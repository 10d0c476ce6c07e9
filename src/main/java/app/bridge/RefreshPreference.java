/*
 * Stores a preferred refresh rate and display mode id as an immutable value compared on both
 * fields.
 */
package app.bridge;

public final class RefreshPreference {
    public final float rate;
    public final int modeId;

    public RefreshPreference(float rate, int modeId) {
        this.modeId = modeId;
        this.rate = rate;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RefreshPreference)) {
            return false;
        }
        RefreshPreference that = (RefreshPreference) other;
        if (this.modeId != that.modeId) {
            return false;
        }
        // Float.compare makes a NaN rate equal to itself and 0.0 unequal to -0.0.
        return Float.compare(this.rate, that.rate) == 0;
    }

    public final int hashCode() {
        // For example, modeId 2 and rate 0.0 give 2*31 + 0 = 62.
        return Float.hashCode(this.rate) + (Integer.hashCode(this.modeId) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Preference(modeId=");
        sb.append(modeId);
        sb.append(", rate=");
        sb.append(rate);
        sb.append(")");
        return sb.toString();
    }
}
