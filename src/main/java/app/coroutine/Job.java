package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import java.util.concurrent.CancellationException;

/**
 * A cancellable piece of work, held in a coroutine context under Job.Key.
 */
public interface Job extends CoroutineContext.Element {
    CoroutineContext.Key Key = new CoroutineContext.Key() {
    };

    boolean isActive();

    /**
     * A null cause gets a CancellationException of the job's own.
     */
    void cancel(CancellationException cancellationException);

    /**
     * Throws IllegalStateException while the job is active.
     */
    CancellationException getCancellationException();

    /**
     * Runs the node once when the job is cancelled, or at once when it no longer is active.
     */
    DisposableHandle invokeOnCompletion(JobNode jobNode);
}
