/*
 * Ties a Future to a cancellable continuation by registering a CancelFutureOnCancel handler for
 * its cancellation.
 */
package app.coroutine;

import kotlinx.coroutines.CancellableContinuation;
import java.util.concurrent.Future;

abstract class FutureCancellationKt {
    public static final void cancelFutureOnCompletion(CancellableContinuation cancellableContinuation, Future future) {
        cancellableContinuation.invokeOnCancellation(new CancelFutureOnCancel(future));
    }
}
