package monitor;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * String entries with a limit on the key length and on the number of keys.
 */
public final class LimitedStore {
    public final ConcurrentHashMap entries = new ConcurrentHashMap();
    private final int maxKeyLength;
    private final int maxCount;

    public LimitedStore(int maxKeyLength, int maxCount) {
        this.maxKeyLength = maxKeyLength;
        this.maxCount = maxCount;
    }

    /**
     * Stores nothing and returns false for an empty key, a key of maxKeyLength characters or more,
     * or a new key once maxCount entries are held.
     */
    public synchronized boolean putValue(String key, String value) {
        if (key == null || key.isEmpty() || key.length() >= maxKeyLength) {
            return false;
        }
        if (!entries.containsKey(key) && entries.size() >= maxCount) {
            return false;
        }
        entries.put(key, value);
        return true;
    }

    public synchronized void copyFrom(LimitedStore other) {
        entries.putAll(other.entries);
    }

    public JSONObject toJson() {
        return new JSONObject(entries);
    }
}
