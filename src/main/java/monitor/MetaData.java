/*
 * Keeps metadata in separately bounded stores: doubles and strings accepted only under MetaKeys
 * keys, user data limited by its own store, and two families of string lists keyed by listOnlyKeys
 * and listKeys. Each accepted write is forwarded to the optional listener, which is then told to
 * save, and the write also bumps version. copy produces a detached snapshot without the listener.
 * toJson, listsToJson and userDataToJson serialise parts of the state and return null when there
 * is nothing to write.
 */
package monitor;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metadata values stored under fixed keys: doubles, strings, string lists and user data.
 */
public final class MetaData implements MetaKeys {
    /**
     * Holds values for MetaKeys.doubleKeys only; putDouble discards any other key.
     */
    private final ConcurrentHashMap doubles = new ConcurrentHashMap(10);
    private final LimitedStore stringStore;
    public final LimitedStore userData;
    /**
     * Holds lists for MetaKeys.listOnlyKeys; arrayLists holds those for listKeys.
     */
    private final ConcurrentHashMap lists = new ConcurrentHashMap(10);

    protected MetaData() {
        String[] keyList = MetaKeys.stringKeys;
        int maxStrLen = 0;
        for (String s : keyList) {
            maxStrLen = Math.max(s.length(), maxStrLen);
        }
        // The first argument is one more than the longest string key, so keys of at most 3
        // characters give 4; the second is the number of string keys.
        stringStore = new LimitedStore(maxStrLen + 1, MetaKeys.stringKeys.length);
        // User data gets the fixed limits 200 and 100 instead of limits derived from the keys.
        userData = new LimitedStore(200, 100);
    }

    public static final String[] listKeys = new String[]{"a11", "a12", "a13"};
    private final ConcurrentHashMap arrayLists = new ConcurrentHashMap(listKeys.length);

    /**
     * Incremented by notifyChanged at the end of every accepted write; a copy starts again at 0.
     */
    public long version = 0;
    private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();

    /**
     * Package-visible so UserMetaFactory can attach it; while it is null, no change is forwarded
     * or saved.
     */
    Listener listener = null;

    /**
     * For a key outside doubleKeys, returns false and changes nothing; otherwise it stores the
     * value, forwards and saves it through the listener, and bumps version.
     */
    public boolean putDouble(String key, double value) {
        boolean contains = KeyUtils.contains(MetaKeys.doubleKeys, key);
        if (contains) {
            doubles.put(key, value);
        }
        if (contains) {
            // Reads the field once into a local, so the null check and the calls use the same
            // listener even if the field is reassigned meanwhile.
            Listener listener = this.listener;
            if (listener != null) {
                listener.onDoubleSet(key, value);
                listener.save();
            }
            notifyChanged();
        }
        return contains;
    }

    public boolean putString(String key, String value) {
        boolean contains = KeyUtils.contains(MetaKeys.stringKeys, key);
        if (contains) {
            // The normalized value, not the raw one, is both stored and forwarded to the listener.
            value = KeyUtils.normalize(value);
            stringStore.putValue(key, value);
        }
        if (contains) {
            setString(key, value);
        }
        return contains;
    }

    public boolean putUserData(String key, String value) {
        // The user data store itself decides acceptance. On success the value is forwarded under
        // the key prefixed with user_data_, the form that UserMetaFactory.fromStore strips off
        // again.
        boolean addOk = userData.putValue(key, value);
        if (addOk) {
            setString("user_data_" + key, value);
        }
        return addOk;
    }

    private static final int MAX_LIST_COUNT = 30;
    private static final int MAX_LIST_ITEM_LENGTH = 1024;// 超过1024忽略

    /**
     * Appends to a listOnlyKeys list. It rejects null, empty or over-1024-character values,
     * duplicates, and any value once the list holds 30 items; only real additions reach the
     * listener.
     */
    public boolean addStringToList(String key, String value) {
        if (isInvalidValue(value)) {
            return false;
        }
        boolean added = false;
        List list = null;
        boolean contains = KeyUtils.contains(MetaKeys.listOnlyKeys, key);
        if (contains) {
            list = getList(key);
            // With 30 items already present, even a new value is refused and false is returned.
            if (!list.contains(value) && list.size() < MAX_LIST_COUNT) {
                list.add(value);
                added = true;
            }
        }
        if (added) {
            notifyListChanged(key, list);
        }
        return added;
    }

    /**
     * Same rules as addStringToList, but for the listKeys lists a11, a12 and a13.
     */
    public boolean addToList(String key, String value) {
        if (TextUtils.isEmpty(value) || value.length() > MAX_LIST_ITEM_LENGTH) {
            return false;
        }

        List list = null;
        boolean added = false;

        if (KeyUtils.contains(listKeys, key)) {
            list = getList(key);
            if (!list.contains(value) && list.size() < MAX_LIST_COUNT) {
                list.add(value);
                added = true;
            }
        }

        if (added) {
            notifyListChanged(key, list);
        }

        return added;
    }

    private void notifyListChanged(String key, List arrayList) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onListChanged(key, arrayList);
            listener.save();
        }
        notifyChanged();
    }

    /**
     * Chooses the map by key family, checking listOnlyKeys first, and creates and registers an
     * empty list on first use. A key in neither family gets a fresh list that is not stored; both
     * callers check the key before calling.
     */
    private List getList(String key) {
        List arrayList = null;
        ConcurrentHashMap map = null;

        if (KeyUtils.contains(MetaKeys.listOnlyKeys, key)) {
            map = this.lists;
        } else if (KeyUtils.contains(listKeys, key)) {
            map = this.arrayLists;
        }

        if (map != null) {
            arrayList = (CopyOnWriteArrayList) map.get(key);
        }

        if (arrayList == null) {
            arrayList = new CopyOnWriteArrayList();
            if (map != null) {
                map.put(key, arrayList);
            }
        }
        return arrayList;
    }

    private static boolean isInvalidValue(String str) {
        return str == null || str.isEmpty() || str.length() > MAX_LIST_ITEM_LENGTH;
    }

    private void notifyChanged() {
        version += 1;
        try {
            for (Object listener : listeners) {
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Forwards the value with no key check and no storage, so any key passed here reaches the
     * listener as given.
     */
    public void setString(String key, String value) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onStringSet(key, value);
            listener.save();
        }
        notifyChanged();
    }

    @Override
    public final Object clone() {
        return copy();
    }

    /**
     * @return a copy of this metadata
     */
    public MetaData copy() {
        // The constructor leaves listener null, so the copy never forwards or saves its own
        // changes.
        MetaData copy = new MetaData();

        // Double values are immutable, so copying the map entries is enough.
        copy.doubles.putAll(doubles);

        copy.stringStore.copyFrom(stringStore);

        copy.userData.copyFrom(userData);

        // Each non-empty list is copied into a new list, so later additions on one side do not
        // show on the other.
        copyLists(lists, copy.lists);

        copyLists(arrayLists, copy.arrayLists);
        return copy;
    }

    private static void copyLists(ConcurrentHashMap src, ConcurrentHashMap target) {
        Iterator iterator = src.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            CopyOnWriteArrayList list = (CopyOnWriteArrayList) src.get(key);
            if (list == null || list.isEmpty()) {
                // empty lists are not copied
            } else {
                target.put(key, new CopyOnWriteArrayList(list));
            }
        }
    }

    /**
     * @return nullable
     */
    public JSONObject toJson() {
        // Writes strings first, then doubles, listOnlyKeys lists and listKeys lists into one
        // object created on demand, so a key present in two stores ends with the later value. User
        // data is not included. After a failure, whatever was built so far is returned, or null.
        JSONObject jsonObj = null;
        try {
            if (!stringStore.entries.isEmpty()) {
                jsonObj = stringStore.toJson();
            }

            if (!doubles.isEmpty()) {
                if (jsonObj == null) {
                    jsonObj = new JSONObject();
                }
                putDoubles(jsonObj);
            }

            if (!lists.isEmpty()) {
                if (jsonObj == null) {
                    jsonObj = new JSONObject();
                }
                putLists(jsonObj, lists);
            }

            if (!arrayLists.isEmpty()) {
                if (jsonObj == null) {
                    jsonObj = new JSONObject();
                }
                putLists(jsonObj, arrayLists);
            }

        } catch (Throwable e) {
        }
        return jsonObj;
    }

    /**
     * Covers listKeys lists only. Returns null when there are none, but an empty object when every
     * stored list is empty, because putLists then adds nothing.
     */
    public JSONObject listsToJson() {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            // 可空
            if(arrayLists != null && !arrayLists.isEmpty()){
                putLists(jsonObj, arrayLists);
            }else {
                jsonObj = null;
            }
        } catch (Throwable e) {
        }
        return jsonObj;
    }

    public JSONObject userDataToJson() {
        JSONObject jsonObj = null;
        try {
            // Returns whatever the user data store produces, or null if that throws.
            jsonObj = userData.toJson();
        } catch (Throwable e) {
        }
        return jsonObj;
    }

    /**
     * Unlike toJson, this also counts user data, so an object holding only user data is not empty
     * even though toJson returns null for it.
     */
    public boolean isEmpty() {
        return doubles.isEmpty()
            && stringStore.entries.isEmpty()
            && userData.entries.isEmpty()
            && lists.isEmpty()
            && arrayLists.isEmpty();
    }

    private void putDoubles(JSONObject jsonObj) throws JSONException {
        Iterator iterator = doubles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String k = (String) entry.getKey();
            Double v = (Double) entry.getValue();
            if (v == null) continue;
            jsonObj.put(k, v);
        }
    }

    private static void putLists(JSONObject jsonObj, ConcurrentHashMap src) throws JSONException {
        Iterator iterator = src.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            String k = (String) entry.getKey();
            CopyOnWriteArrayList v = (CopyOnWriteArrayList) entry.getValue();

            JSONArray jsonArr = toJsonArray(v);
            // Empty lists produce a null array, so their key is left out of the object.
            if(jsonArr != null){
                jsonObj.put(k, jsonArr);
            }
        }
    }

    private static JSONArray toJsonArray(List items) {
        if(items == null || items.isEmpty()){
            return null;
        }

        JSONArray jsonArr = new JSONArray();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            String item = (String) iterator.next();
            jsonArr.put(item);
        }
        return jsonArr;
    }
}
