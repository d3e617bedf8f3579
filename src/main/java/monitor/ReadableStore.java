package monitor;

import java.util.List;
import java.util.Set;

/**
 * Saved values that UserMetaFactory.fromStore reads back.
 */
public interface ReadableStore {
    Set keys();

    double getDouble(String key);

    String getString(String key, String defValue);

    /**
     * @return nullable
     */
    List getList(String key);
}
