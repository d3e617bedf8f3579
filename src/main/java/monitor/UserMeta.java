package monitor;

/**
 * This launch's user meta: the process name it was fetched for and the MetaData loaded for it.
 */
public final class UserMeta {
    UserMeta() {
    }

    private volatile String processName;
    private volatile MetaData metaData;

    /**
     * Called by ConfigFetcher with what it loaded; the MetaData is null when nothing was saved.
     */
    void onFetched(String processName, MetaData metaData) {
        this.processName = processName;
        this.metaData = metaData;
    }

    @Override
    public String toString() {
        MetaData data = metaData;
        return "UserMeta{processName=" + processName + ", metaData=" + (data == null ? null : data.toJson()) + '}';
    }
}
