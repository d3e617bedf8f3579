/*
 * Checks launch tracking in the monitor package. This covers the shared MetaData from
 * UserMetaFactory and its persistence in the InstanceHolder store, how initConfig merges saved
 * values into the user meta, the enabled check, the launch time, and the order of the report keys.
 * setContext gives AppContext the Robolectric application before each test, so the store and
 * shared preferences have an application.
 */
package monitor;

import static org.junit.Assert.*;

import java.time.Duration;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LaunchTrackerTest {
    @Before
    public void setContext() {
        AppContext.set(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sharedMetaDataIsSavedAndReadBack() throws Exception {
        MetaData shared = UserMetaFactory.getInstance();
        assertSame(shared, UserMetaFactory.getInstance());
        // Values put into the shared instance are expected to reach the store without an explicit
        // save. fromStore rebuilds them, and user data also shows in shared preferences under a
        // user_data_ prefix.
        shared.putDouble("d2", 0.1);
        shared.putString("a2", " name ");
        shared.addStringToList("b3", "saved");
        shared.addToList("a13", "kept");
        shared.putUserData("level", "7");

        MetaData back = UserMetaFactory.fromStore(InstanceHolder.getStore());
        assertSame(InstanceHolder.getStore(), InstanceHolder.getStore());
        assertTrue(LaunchTracker.getSharedPrefs().contains("user_data_level"));
        JSONObject json = back.toJson();
        assertEquals(0.1, json.getDouble("d2"), 0);
        // The value was put as " name " and is expected back trimmed.
        assertEquals("name", json.getString("a2"));
        assertEquals("[\"saved\"]", json.getJSONArray("b3").toString());
        // Values added with addToList come out in listsToJson, while b3, added with
        // addStringToList, comes out in toJson.
        assertEquals("{\"a13\":[\"kept\"]}", back.listsToJson().toString());
        assertEquals("{\"level\":\"7\"}", back.userDataToJson().toString());
    }

    @Test
    public void initConfigLoadsSavedMetaIntoUserMeta() {
        DataStore store = InstanceHolder.getStore();
        // Writes straight into the store and applies it before initConfig, which is expected to
        // merge the value, together with the process name, into the user meta.
        store.put("a3", "from launch");
        store.apply();
        LaunchTracker.initConfig("test");
        String userMeta = LaunchTracker.getUserMeta().toString();
        assertTrue(userMeta, userMeta.contains(Env.getProcessName()));
        assertTrue(userMeta, userMeta.contains("from launch"));
    }

    @Test
    public void enabledNeedsContextAndGlobalFlag() {
        assertTrue(LaunchTracker.isEnabled());
        // A null context counts as disabled. The flag is restored in finally, so a failing
        // assertion does not leave tracking off for later tests.
        assertTrue(Checks.isDisabled(null));
        GlobalFlags.enabled = false;
        try {
            assertFalse(LaunchTracker.isEnabled());
        } finally {
            GlobalFlags.enabled = true;
        }
    }

    @Test
    public void launchTimeIsMarkedOnce() {
        long launched = LaunchTracker.getLaunchTimeMillis();
        // Marking the launch again must not move the launch time. Advancing Robolectric's clock by
        // 1500 ms must add exactly 1500 to the time since launch.
        LaunchTracker.markAppLaunch();
        long before = LaunchTracker.getSinceLaunchMillis();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        assertEquals(launched, LaunchTracker.getLaunchTimeMillis());
        assertEquals(before + 1500, LaunchTracker.getSinceLaunchMillis());
    }

    @Test
    public void reportKeysKeepTheirOrder() {
        assertEquals(Arrays.asList("drop_frame", "report_data", "error_keys", "frame_stats", "link_data"),
            ReportKeys.getReportKeys());
    }
}
