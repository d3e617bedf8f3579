package app.coroutine;

import java.util.concurrent.Future;

/**
 * Cancel handler that cancels a future when the continuation is cancelled.
 */
final class CancelFutureOnCancel extends CancelHandler {
    private final Future future;

    public CancelFutureOnCancel(Future future) {
        this.future = future;
    }

    @Override
    public void onCancel(Throwable cause) {
        // false lets a task that is already running finish.
        future.cancel(false);
    }
}
