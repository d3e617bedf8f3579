package monitor;

import android.content.Context;

public abstract class Checks {
    /**
     * True for a null context or when GlobalFlags.enabled is false.
     */
    public static boolean isDisabled(Context context) {
        return context == null || !GlobalFlags.enabled;
    }
}
