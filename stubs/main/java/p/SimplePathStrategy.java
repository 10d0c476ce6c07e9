package p;

import java.util.HashMap;

/** Stand-in for androidx FileProvider's SimplePathStrategy: the configured roots of one authority. */
public final class SimplePathStrategy {
    public final String mAuthority;
    public final HashMap mRoots = new HashMap();

    public SimplePathStrategy(String authority) {
        this.mAuthority = authority;
    }

    /** Whether path lies in the root folder rootPath, or is it. */
    public static boolean belongsToRoot(String path, String rootPath) {
        String root = rootPath.endsWith("/") ? rootPath : rootPath + "/";
        return path.equals(rootPath) || path.startsWith(root);
    }
}
