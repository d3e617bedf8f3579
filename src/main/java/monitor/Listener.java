package monitor;

import java.util.List;

/**
 * Told of each change to a MetaData; save ends each change.
 */
public interface Listener {
    void onDoubleSet(String key, double value);

    void onStringSet(String key, String value);

    void onListChanged(String key, List list);

    void save();
}
