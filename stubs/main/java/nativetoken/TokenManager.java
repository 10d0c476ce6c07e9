package nativetoken;

/**
 * Stand-in for the native token library, whose logic is hidden: it answers the version it is
 * given.
 */
public final class TokenManager {
    private TokenManager() {
    }

    public static String getMagicVersionCpp(String version) {
        return version;
    }
}
