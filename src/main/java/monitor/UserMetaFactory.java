/*
 * Turns a key-value store into MetaData by routing each key to the matching setter, and lazily
 * provides one process-wide MetaData wired to a saving listener. Objects built by fromStore have
 * no listener, so loading them writes nothing back.
 */
package monitor;

import java.util.List;
import java.util.Set;

/**
 * Builds MetaData from a key-value store.
 */
public abstract class UserMetaFactory {
    public static MetaData fromStore(ReadableStore store) {
        // Returns null for a missing store or a store without keys, never an empty MetaData.
        if (store == null) {
            return null;
        }

        Set keys = store.keys();
        if (keys == null || keys.isEmpty()) {
            return null;
        }

        MetaData metaData = new MetaData();
        // Each key is tried against the double, string, listOnlyKeys and listKeys sets in that
        // order, then against the user_data_ prefix; any other key is ignored, and each setter
        // still applies its own limits.
        for (Object obj : keys) {
            String key = (String) obj;

            if (KeyUtils.contains(MetaKeys.doubleKeys, key)) {
                double value = store.getDouble(key);
                metaData.putDouble(key, value);
            }
            else if (KeyUtils.contains(MetaKeys.stringKeys, key)) {
                // A missing string becomes the empty string before normalization.
                String value = store.getString(key, "");
                metaData.putString(key, value);
            }
            else if (KeyUtils.contains(MetaKeys.listOnlyKeys, key)) {
                List value = store.getList(key);
                if (value != null && !value.isEmpty()) {
                    for (Object item : value) {
                        metaData.addStringToList(key, (String) item);
                    }
                }
            }
            else if (KeyUtils.contains(MetaData.listKeys, key)) {
                List value = store.getList(key);
                if (value != null && !value.isEmpty()) {
                    for (Object item : value) {
                        metaData.addToList(key, (String) item);
                    }
                }
            } else if (key.startsWith("user_data_")) {
                String value = store.getString(key, "");
                // Strips the prefix that putUserData adds when forwarding, so user_data_foo is
                // restored as user data under foo.
                metaData.putUserData(key.substring("user_data_".length()), value);
            }

        }
        return metaData;
    }

    private static volatile MetaData cachedInstance = null;

    /**
     * Double-checked locking on the volatile field creates only one instance. Its listener is
     * attached before the field is assigned, so other threads never see it without one.
     */
    public static MetaData getInstance() {
        if (cachedInstance == null) {
            synchronized (UserMetaFactory.class) {
                if (cachedInstance == null) {
                    MetaData metaData = new MetaData();
                    metaData.listener = ConfigRegistry.Holder.getInstance().createListener();
                    cachedInstance = metaData;
                }
            }
        }
        return cachedInstance;
    }
}
