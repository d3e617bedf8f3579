/*
 * Public entry points for job helpers. Each method forwards its arguments unchanged to
 * JobInternalKt or FutureCancellationKt, so all behaviour lives there. As a result, attachChild
 * and createChildHandle yield the same ChildHandleNode-based handle.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

public abstract class JobKt {
    public static final ChildHandle attachChild(Job job) {
        return JobInternalKt.createChildHandle(job);
    }

    /**
     * Default-argument form: bit 0 of mask set means the job was omitted and null is used.
     */
    public static ChildHandle attachChild$default(Job job, int mask, Object marker) {
        return JobInternalKt.createChildHandle$default(job, mask, marker);
    }

    public static final void cancelJob(CoroutineContext coroutineContext, CancellationException cancellationException) {
        // Only the Job stored in the context is cancelled; a context without a Job is left
        // untouched.
        JobInternalKt.cancelJob(coroutineContext, cancellationException);
    }

    public static final void cancelFutureOnCompletion(CancellableContinuation cancellableContinuation, Future future) {
        FutureCancellationKt.cancelFutureOnCompletion(cancellableContinuation, future);
    }

    public static final DisposableHandle registerDisposable(Job job, DisposableHandle disposableHandle) {
        return JobInternalKt.registerDisposable(job, disposableHandle);
    }

    public static final void ensureActive(Job job) {
        // Throws the job's own cancellation exception when the job is not active, and otherwise
        // returns silently.
        JobInternalKt.ensureActive(job);
    }

    public static final void ensureActiveInContext(CoroutineContext coroutineContext) {
        // When a Job is present, this reaches JobInternalKt.ensureActiveInContext, which calls
        // back into ensureActive here.
        JobInternalKt.ensureActiveInContext(coroutineContext);
    }
}
