/*
 * A shared instance opens named SharedPreferences through the given context, in multi-process mode
 * when asked and in private mode otherwise.
 */
package monitor;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
    private static final PrefsHelper instance = new PrefsHelper();

    private PrefsHelper() {
    }

    public static PrefsHelper getInstance() {
        return instance;
    }

    public SharedPreferences getSharedPreferences(Context context, String name, boolean multiProcess) {
        return context.getSharedPreferences(name, multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }
}
