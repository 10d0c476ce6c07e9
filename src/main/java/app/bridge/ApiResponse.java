/*
 * Pairs a response body with the list of raw cookie header strings that SessionCookies.withCookies
 * parses.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.Arrays;

public final class ApiResponse {
    public final byte[] body;
    public final ArrayList cookies;

    public ApiResponse(byte[] body, ArrayList cookies) {
        this.body = body;
        this.cookies = cookies;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Bodies are compared by content with Arrays.equals, not by array identity. hashCode
            // uses Arrays.hashCode to match.
            return (obj instanceof ApiResponse) && Arrays.equals(this.body, ((ApiResponse) obj).body) && this.cookies.equals(((ApiResponse) obj).cookies);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.cookies.hashCode() + (Arrays.hashCode(this.body) * 31);
    }

    @Override
    public final String toString() {
        // Prints every byte of the body, so a large response yields a very long string.
        return "Response(bytes=" + Arrays.toString(this.body) + ", cookies=" + this.cookies + ")";
    }
}
