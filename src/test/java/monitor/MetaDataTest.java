/*
 * Checks which values MetaData accepts, and its copy and JSON output. Each accepted put or add is
 * expected to raise version by one, while a refused call leaves it unchanged. So the final version
 * equals the number of accepted calls: 5, 60 and 101 in the three tests.
 */
package monitor;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetaDataTest {
    @Test
    public void putsCopyAndJson() throws Exception {
        MetaData meta = new MetaData();
        assertTrue(meta.putDouble("d1", 1.5));
        // Keys are checked: d1 is accepted for a double but x is refused, and below a null key is
        // refused for a string.
        assertFalse(meta.putDouble("x", 2));
        // The stored value is trimmed, as the a10 check on the copy's JSON shows.
        assertTrue(meta.putString("a10", "  v "));
        assertFalse(meta.putString(null, "v"));
        assertTrue(meta.putUserData("user", "u"));
        assertTrue(meta.addStringToList("b1", "s"));
        assertTrue(meta.addToList("a11", "t"));
        assertEquals(5, meta.version);

        // The copy must not share lists with meta: the later addition to meta's a11 is absent from
        // the copy.
        MetaData copy = meta.copy();
        meta.addToList("a11", "only in meta");
        JSONObject json = copy.toJson();
        assertEquals(1.5, json.getDouble("d1"), 0);
        assertEquals("v", json.getString("a10"));
        assertEquals("[\"s\"]", json.getJSONArray("b1").toString());
        assertEquals("{\"a11\":[\"t\"]}", copy.listsToJson().toString());
        assertEquals("{\"user\":\"u\"}", copy.userDataToJson().toString());
        // An empty MetaData gives null rather than an empty JSON object.
        assertNull(new MetaData().toJson());
        assertNull(new MetaData().listsToJson());
    }

    @Test
    public void listsRefuseBadDuplicateUnknownAndOverflowingValues() {
        MetaData meta = new MetaData();
        // A 1025-character value is expected to be refused, as are null and the empty string.
        String tooLong = String.join("", Collections.nCopies(1025, "x"));
        for (String key : Arrays.asList("b2", "a12")) {
            boolean listOnly = key.equals("b2");
            for (String bad : new String[]{null, "", tooLong}) {
                assertFalse(listOnly ? meta.addStringToList(key, bad) : meta.addToList(key, bad));
            }
            // Thirty distinct values fill each list. Then v0 is refused as a duplicate and v30 as
            // one past the thirty entries.
            for (int i = 0; i < 30; i++) {
                assertTrue(listOnly ? meta.addStringToList(key, "v" + i) : meta.addToList(key, "v" + i));
            }
            assertFalse(listOnly ? meta.addStringToList(key, "v0") : meta.addToList(key, "v0"));
            assertFalse(listOnly ? meta.addStringToList(key, "v30") : meta.addToList(key, "v30"));
        }
        // Each method keeps to its own keys: b2 takes values only through addStringToList, and a12
        // only through addToList.
        assertFalse(meta.addStringToList("a12", "v"));
        assertFalse(meta.addToList("b2", "v"));
        // 60 is 30 accepted values for each of the two keys; none of the refusals changed the
        // version.
        assertEquals(60, meta.version);
    }

    @Test
    public void userDataKeepsItsKeyAndCountLimits() {
        MetaData meta = new MetaData();
        assertFalse(meta.putUserData("", "v"));
        // A 200-character key is refused and a 199-character one accepted. That key plus k1 to k99
        // makes 100 entries, the count at which k100 is refused.
        assertFalse(meta.putUserData(String.join("", Collections.nCopies(200, "k")), "v"));
        assertTrue(meta.putUserData(String.join("", Collections.nCopies(199, "k")), "v"));
        for (int i = 1; i < 100; i++) {
            assertTrue(meta.putUserData("k" + i, "v"));
        }
        assertFalse(meta.putUserData("k100", "v"));
        // Replacing an existing key's value is still allowed at 100 entries. It keeps the size at
        // 100 and counts as a change, so the version is 1 + 99 + 1 = 101.
        assertTrue(meta.putUserData("k1", "changed"));
        assertEquals(100, meta.userData.entries.size());
        assertEquals(101, meta.version);
    }
}
