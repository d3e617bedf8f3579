package monitor;

import java.util.List;
import java.util.Set;

/**
 * Builds MetaData from a key-value store.
 */
public abstract class UserMetaFactory {
    /**
     * Returns null for a null store or an empty key set. Otherwise it returns a MetaData, even if
     * no key matches. For each key the first matching branch wins, and unmatched keys are ignored.
     * No listener is set, so loading triggers no saves.
     */
    public static MetaData fromStore(ReadableStore store) {
        if (store == null) {
            return null;
        }

        Set keys = store.keys();
        if (keys == null || keys.isEmpty()) {
            return null;
        }

        MetaData metaData = new MetaData();
        for (Object obj : keys) {
            String key = (String) obj;

            if (KeyUtils.contains(MetaKeys.doubleKeys, key)) {
                double value = store.getDouble(key);
                metaData.putDouble(key, value);
            }
            else if (KeyUtils.contains(MetaKeys.stringKeys, key)) {

                String defValue = "";
                String value = store.getString(key, defValue);
                metaData.putString(key, value);
            }
            else if (KeyUtils.contains(MetaKeys.listOnlyKeys, key)) {
                List value = store.getList(key);
                if (value != null && !value.isEmpty()) {
                    for (Object obj2 : value) {
                        String item = (String) obj2;
                        metaData.addStringToList(key, item);
                    }
                }
            }
            else if (KeyUtils.contains(MetaData.listKeys, key)) {
                List value = store.getList(key);
                if (value != null && !value.isEmpty()) {
                    for (Object obj2 : value) {
                        String item = (String) obj2;
                        metaData.addToList(key, item);
                    }
                }
            } else if (key.startsWith("user_data_")) {
                String dbValue = store.getString(key, "");

                String value = dbValue;
                // Strips the prefix that putUserData adds when it reports.
                String k = key.substring("user_data_".length());
                metaData.putUserData(k, value);
            }

        }
        return metaData;
    }

    private static volatile MetaData cachedInstance = null;

    /**
     * Unlike instances built by fromStore, this shared instance gets a listener, so its changes
     * are reported and saved.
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
