/*
 * A single shared instance passes debug and warning messages straight to Android's Log under the
 * caller's tag.
 */
package monitor;

import android.util.Log;

public final class Logger {
    public static final Logger instance = new Logger();

    private Logger() {
    }

    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    public void w(String tag, String message) {
        Log.w(tag, message);
    }
}
