package monitor;

import android.content.Context;

/**
 * The application context that the library's caller hands in.
 */
public abstract class AppContext {
    private static volatile Context context;

    /**
     * @return null until set is called
     */
    public static Context get() {
        return context;
    }

    public static void set(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
