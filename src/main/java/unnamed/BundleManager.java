package unnamed;

// The hook a port uses to rename a resource or a JAD key; this suite keeps every name
public final class BundleManager {
    /**
     * Returns every path unchanged, so resources load under their own names.
     */
    public static String rewriteResource(String path) {
        return path;
    }

    public static String rewriteJadParam(String name) {
        return name;
    }
}
