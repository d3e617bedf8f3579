package monitor;

public abstract class KeyUtils {
    /**
     * False for a null key.
     */
    public static boolean contains(String[] keys, String key) {
        if (key == null) {
            return false;
        }
        for (String k : keys) {
            if (key.equals(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null gives "", any other value is trimmed.
     */
    public static String normalize(String value) {
        return value == null ? "" : value.trim();
    }
}
