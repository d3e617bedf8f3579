/*
 * Callback contract for Activity lifecycle events, plus two app-level events, entering the
 * background and exit, which take no Activity.
 */
package monitor;

import android.app.Activity;

/**
 * Activity生命周期
 */
public interface LifecycleCallbacks {

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onEnterBackground();

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onExit();

    void onActivitySaveInstanceState(Activity activity);
}
