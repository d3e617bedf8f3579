/*
 * A singleton, created when its nested Holder class is first used, hands out Listener objects that
 * turn MetaData changes into writes on InstanceHolder's store. Setting a value only puts it into
 * the store, and nothing reaches storage until save calls apply.
 */
package monitor;

import java.util.List;

/**
 * Saves the shared MetaData's changes into InstanceHolder's store.
 */
public final class ConfigRegistry {
    public static final class Holder {
        private static final ConfigRegistry instance = new ConfigRegistry();

        public static ConfigRegistry getInstance() {
            return instance;
        }
    }

    private ConfigRegistry() {
    }

    /**
     * Each change is written into the store, and save applies it.
     */
    public Listener createListener() {
        // Each call returns a new listener that keeps no state of its own and looks the store up
        // through InstanceHolder on every call.
        return new Listener() {
            @Override
            public void onDoubleSet(String key, double value) {
                InstanceHolder.getStore().put(key, value);
            }

            @Override
            public void onStringSet(String key, String value) {
                InstanceHolder.getStore().put(key, value);
            }

            @Override
            public void onListChanged(String key, List list) {
                // The list is passed on as it is; turning it into a stored form is left to the
                // store's put.
                InstanceHolder.getStore().put(key, list);
            }

            @Override
            public void save() {
                InstanceHolder.getStore().apply();
            }
        };
    }
}
