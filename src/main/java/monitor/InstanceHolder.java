/*
 * Singleton whose class holds one DataStore, created when the class loads and returned by every
 * getStore call.
 */
package monitor;

public final class InstanceHolder {
    public static final InstanceHolder INSTANCE = new InstanceHolder();

    private InstanceHolder(){}

    public static DataStore getStore() {
        return store;
    }

    private static DataStore store = new DataStore();
}
