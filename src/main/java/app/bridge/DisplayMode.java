/*
 * Holds one display mode as an immutable value: its id, pixel size and refresh rate, with equality
 * and hashing over all four fields.
 */
package app.bridge;

public final class DisplayMode {
    public final int height;
    public final float refreshRate;
    public final int width;
    public final int modeId;

    public DisplayMode(int modeId, int width, int height, float refreshRate) {
        this.modeId = modeId;
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DisplayMode)) {
            return false;
        }
        DisplayMode that = (DisplayMode) other;
        if (this.modeId != that.modeId) {
            return false;
        }
        if (this.width == that.width && this.height == that.height) {
            // Float.compare makes a NaN rate equal to itself and 0.0 unequal to -0.0.
            return Float.compare(this.refreshRate, that.refreshRate) == 0;
        }
        return false;
    }

    public final int hashCode() {
        // Standard 31-multiplier chain: modeId 1, width 2, height 3 gives ((1*31+2)*31+3)*31 =
        // 31806, plus the rate's hash.
        return Float.hashCode(this.refreshRate) + ((Integer.hashCode(this.height) + ((Integer.hashCode(this.width) + (Integer.hashCode(this.modeId) * 31)) * 31)) * 31);
    }

    /**
     * For example: Mode(id=1, width=1080, height=2400, rate=120.0).
     */
    public final String toString() {
        int id = this.modeId;
        float rate = this.refreshRate;
        StringBuilder sb = new StringBuilder("Mode(id=");
        sb.append(id);
        sb.append(", width=");
        sb.append(width);
        sb.append(", height=");
        sb.append(height);
        sb.append(", rate=");
        sb.append(rate);
        sb.append(")");
        return sb.toString();
    }
}
