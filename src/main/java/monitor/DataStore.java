package monitor;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The saved metadata, over LaunchTracker's shared preferences: empty while those are null.
 * Doubles are kept as their long bits, lists as JSON arrays.
 */
public final class DataStore implements ReadableStore {
    /**
     * Changes that apply has not written yet.
     */
    private final ConcurrentHashMap pending = new ConcurrentHashMap();

    @Override
    public Set keys() {
        SharedPreferences prefs = LaunchTracker.getSharedPrefs();
        return prefs == null ? Collections.emptySet() : prefs.getAll().keySet();
    }

    @Override
    public double getDouble(String key) {
        SharedPreferences prefs = LaunchTracker.getSharedPrefs();
        return prefs == null ? 0 : Double.longBitsToDouble(prefs.getLong(key, 0));
    }

    @Override
    public String getString(String key, String defValue) {
        SharedPreferences prefs = LaunchTracker.getSharedPrefs();
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }

    @Override
    public List getList(String key) {
        String json = getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List list = new ArrayList(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Keeps a Double, a String or a List (as a JSON array) for the next apply.
     */
    public void put(String key, Object value) {
        pending.put(key, value instanceof List ? new JSONArray((List) value).toString() : value);
    }

    /**
     * Writes the pending changes; they wait while there are no shared preferences.
     */
    public void apply() {
        SharedPreferences prefs = LaunchTracker.getSharedPrefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        Iterator iterator = pending.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Double) {
                editor.putLong(key, Double.doubleToRawLongBits((Double) value));
            } else {
                editor.putString(key, (String) value);
            }
            pending.remove(key, value);
        }
        editor.apply();
    }
}
