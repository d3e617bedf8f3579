/*
 * Process-wide static state for monitoring: one UserMeta that receives fetched configuration, an
 * enable check, and the app launch moment recorded as both wall-clock and elapsed-realtime values.
 * markAppLaunch records only the first time it runs. getLaunchTimeMillis records on demand if
 * nothing has been recorded yet. getSinceLaunchMillis measures against the elapsed-realtime value,
 * so changes to the wall clock do not affect it.
 */
package monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Holds the user meta and the app launch time.
 */
public abstract class LaunchTracker {
    private static boolean initialized;
    private static final UserMeta userMeta = new UserMeta();
    private static boolean disabled = false;

    /**
     * Returns null until an application context is available.
     */
    public static SharedPreferences getSharedPrefs() {
        Context context = AppContext.get();
        if (context == null) {
            return null;
        }
        return PrefsHelper.getInstance()
            .getSharedPreferences(context, "BUGLY_COMMON_VALUES", true);
    }

    public static void initConfig(String source) {
        ConfigFetcher configFetcher = ConfigFetcher.getInstance();
        // The listener is set before fetch so that any result of the fetch is delivered to
        // userMeta.
        configFetcher.setListener(userMeta);
        configFetcher.fetch(Env.getProcessName());

        Logger.instance.d("RMonitor_meta", "init ConfigFetcher, from: " + source + ", userMeta: " + userMeta);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static UserMeta getUserMeta() {
        return userMeta;
    }

    public static boolean isEnabled() {
        // The external disable check is consulted first and overrides the local flag.
        if(Checks.isDisabled(AppContext.get())){
            return false;
        }
        return !disabled;
    }

    private static volatile long launchTimeMillis = 0;
    private static volatile long launchElapsedRealtime = 0;

    /**
     * Records the launch time once.
     */
    public static void markAppLaunch() {
        // Zero means nothing has been recorded yet; later calls keep the first pair of values.
        if (launchTimeMillis == 0) {
            launchTimeMillis = System.currentTimeMillis();
            launchElapsedRealtime = SystemClock.elapsedRealtime();
            Logger.instance.w("RMonitor_meta", "markAppLaunch");
        }
    }

    public static long getLaunchTimeMillis() {
        markAppLaunch();
        return launchTimeMillis;
    }

    /**
     * Does not record the launch itself. Returns 0 until markAppLaunch has run and clamps negative
     * results to 0; for example, marked at elapsed 5000 ms and read at 7500 ms, it gives 2500.
     */
    public static long getSinceLaunchMillis() {
        long sinceLaunchMillis = 0;
        if (launchElapsedRealtime != 0) {
            sinceLaunchMillis = SystemClock.elapsedRealtime() - launchElapsedRealtime;
        }
        return sinceLaunchMillis >= 0 ? sinceLaunchMillis : 0;
    }
}
