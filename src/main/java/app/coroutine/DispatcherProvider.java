/*
 * A singleton that holds fixed references to the kotlinx.coroutines default, IO and unconfined
 * dispatchers, read through static getters. The main dispatcher is not cached: each
 * getMainDispatcher call reads MainDispatcherLoader.dispatcher afresh. The unconfined dispatcher
 * has no getter.
 */
package app.coroutine;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.Unconfined;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import kotlinx.coroutines.scheduling.DefaultIoScheduler;
import kotlinx.coroutines.scheduling.DefaultScheduler;

public final class DispatcherProvider {
    /**
     * The getters are static, so INSTANCE carries no state of its own.
     */
    public static final DispatcherProvider INSTANCE = new DispatcherProvider();
    private static final CoroutineDispatcher defaultDispatcher = DefaultScheduler.INSTANCE;
    private static final CoroutineDispatcher unconfinedDispatcher = Unconfined.INSTANCE;
    private static final CoroutineDispatcher ioDispatcher = DefaultIoScheduler.INSTANCE;

    private DispatcherProvider() {
    }

    public static CoroutineDispatcher getDefaultDispatcher() {
        return defaultDispatcher;
    }

    public static CoroutineDispatcher getIoDispatcher() {
        return ioDispatcher;
    }

    public static MainCoroutineDispatcher getMainDispatcher() {
        return MainDispatcherLoader.dispatcher;
    }
}
