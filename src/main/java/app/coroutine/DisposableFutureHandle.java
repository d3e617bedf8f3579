/*
 * Adapts a Future to DisposableHandle: dispose calls cancel(false), so a task that is already
 * running is not interrupted.
 */
package app.coroutine;

import java.util.concurrent.Future;

final class DisposableFutureHandle implements DisposableHandle {
    private final Future future;

    public DisposableFutureHandle(Future future) {
        this.future = future;
    }

    @Override
    public void dispose() {
        future.cancel(false);
    }

    @Override
    public String toString() {
        return "DisposableFutureHandle[" + this.future + ']';
    }
}
