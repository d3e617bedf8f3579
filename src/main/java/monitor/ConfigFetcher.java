/*
 * A single shared instance, on each fetch, builds MetaData from InstanceHolder's store and passes
 * it, with the given process name, to the UserMeta last set as listener.
 */
package monitor;

/**
 * Loads the saved metadata and hands it to its listener.
 */
public final class ConfigFetcher {
    private static final ConfigFetcher instance = new ConfigFetcher();
    private volatile UserMeta listener;

    private ConfigFetcher() {
    }

    public static ConfigFetcher getInstance() {
        return instance;
    }

    public void setListener(UserMeta userMeta) {
        listener = userMeta;
    }

    public void fetch(String processName) {
        MetaData metaData = UserMetaFactory.fromStore(InstanceHolder.getStore());
        // The volatile field is read once, so a concurrent setListener cannot clear it between the
        // null check and the call; with no listener the loaded data is dropped.
        UserMeta userMeta = listener;
        if (userMeta != null) {
            userMeta.onFetched(processName, metaData);
        }
    }
}
