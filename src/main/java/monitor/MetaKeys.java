package monitor;

/**
 * The fixed keys of MetaData. All are distinct and none is one of MetaData.listKeys.
 */
public interface MetaKeys {
    String[] doubleKeys = new String[]{"d1", "d2", "d3"};
    /**
     * The longest string key has three characters.
     */
    String[] stringKeys = new String[]{"a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9", "a10"};
    /**
     * Lists filled through MetaData.addStringToList.
     */
    String[] listOnlyKeys = new String[]{"b1", "b2", "b3"};
}
