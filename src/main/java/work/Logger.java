package work;

public final class Logger {
    private static final String TAG_PREFIX = "WM-";
    // Android log tags may be at most 23 characters long.
    private static final int MAX_TAG_LENGTH = 23;

    private Logger() {
    }

    /**
     * Prefixes the tag so that all work logs can be filtered together.
     */
    public static String tagWithPrefix(String tag) {
        String prefixed = TAG_PREFIX + tag;
        return prefixed.length() > MAX_TAG_LENGTH ? prefixed.substring(0, MAX_TAG_LENGTH) : prefixed;
    }
}
